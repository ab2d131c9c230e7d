/*
 * Shows three application types in an expandable grid. Tapping one saves a matching "type" string
 * to encrypted preferences, then opens the One screen and finishes this one. populateItems must
 * run before the adapter is built, because the adapter is given its two lists.
 */
package com.ralsaria.helb.newfiles;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.ImageTextAdapter;

import com.ralsaria.helb.ExpandableHeightGridView;
import com.ralsaria.helb.One;
import com.ralsaria.helb.R;
import com.ralsaria.helb.listviewfeed.app.AppController;

import java.util.ArrayList;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class Products extends AppCompatActivity {
    public ImageTextAdapter gridAdapter;
    public ExpandableHeightGridView gridView;
    public ArrayList icons;
    public ArrayList titles;
    public SharedPreferences preferences;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            // Uses the larger bottom inset: a keyboard at 800 px over a 48 px navigation bar gives
            // 800, and a hidden keyboard gives 48. Returning the insets unchanged lets child views
            // receive them too.
            int bottomInset = Math.max(insets.getInsets(WindowInsetsCompat.Type.ime()).bottom, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);

            // Pad the bottom by the larger of the two insets
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomInset);
            return insets;
        });
        // If this is null, every tap is ignored and the screen stays open.
        preferences= AppController.getEncryptedPreferences(this);
        populateItems();
        gridAdapter= new ImageTextAdapter(this,titles,icons);
        gridView= findViewById(R.id.gridView4);
        gridView.setExpanded(true);
        gridView.setAdapter(gridAdapter);
        // Store the selected application type and open the next screen
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the titles list, so case 0 is the combined application, 1
                // the loan and 2 the scholarship. Any other position does nothing.
                switch (position) {
                    case 0:
                        if(preferences!=null){
                            //save value to shared preferences
                            SharedPreferences.Editor editor=preferences.edit();
                            editor.putString("type","loan & Scholarship");
                            editor.apply();
                            startActivity(new Intent(Products.this, One.class));
                            finish();
                        }

                        break;
                    case 1:
                        if(preferences!=null){
                            //save value to shared preferences
                            SharedPreferences.Editor editor=preferences.edit();
                            editor.putString("type","loan");
                            editor.apply();
                            startActivity(new Intent(Products.this, One.class));
                            finish();

                        }

                        break;
                    case 2:
                        if(preferences!=null){
                            //save value to shared preferences
                            SharedPreferences.Editor editor=preferences.edit();
                            editor.putString("type","scholarship");
                            editor.apply();

                            startActivity(new Intent(Products.this, One.class));
                            finish();

                        }
                        break;
                }
            }
        });
    }
    /**
     * The two lists are parallel: titles at index i pairs with icons at index i and with case i in
     * the click handler. Reordering one means reordering all three.
     */
    public void populateItems() {
        titles= new ArrayList();
        titles.add("LOAN AND SCHOLARSHIP APPLICATION");
        titles.add("LOAN APPLICATION");
        titles.add("SCHOLARSHIP APPLICATION");
        icons= new ArrayList();
        icons.add(R.drawable.ic_send);
        icons.add(R.drawable.ic_paytuition);
        icons.add(R.drawable.ic_withdraw);
    }

}
