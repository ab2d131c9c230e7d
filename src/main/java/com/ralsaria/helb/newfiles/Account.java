/*
 * Account menu screen. initItems fills parallel label and icon lists, which the adapter shows in a
 * grid, and the tapped position picks the action. Positions 0 and 1 open Profile and Education and
 * close this screen. Position 2 erases the app's stored data and opens the sign-in screen.
 */
package com.ralsaria.helb.newfiles;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.ImageTextAdapter;

import com.ralsaria.helb.ExpandableHeightGridView;
import com.ralsaria.helb.R;

import java.util.ArrayList;

public class Account extends AppCompatActivity {
    public ArrayList<String>labels;
    public ArrayList<Integer>icons;
    public ExpandableHeightGridView gridView;
    public ImageTextAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        // Must run before the adapter is built, because the adapter receives these two lists.
        initItems();

        adapter=new ImageTextAdapter(this,labels,icons);
        gridView = findViewById(R.id.gridView4);
        gridView.setExpanded(true);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i;
                // Positions follow the order of labels in initItems, so reordering the labels
                // there changes which action each tile triggers.
                switch (position){

                    case 0:


                        i=new Intent(Account.this,Profile.class);


                        startActivity(i);
                        finish();
                        break;
                    case 1:

                        startActivity(new Intent(Account.this,Education.class));
                        finish();
                        break;

                    case 2:

                        ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Activity.ACTIVITY_SERVICE);
                        // Wipes all of the app's stored data, including every preferences file
                        // written by AppController, before the sign-in screen is started.
                        am.clearApplicationUserData();
                        startActivity(new Intent(Account.this,nwsignin.class));

                        break;

                    default:



                }


            }
        });
    }

    /**
     * Labels and icons are paired by index, so both lists need the same length and order: three
     * entries each here.
     */
    public void initItems(){

        labels=new ArrayList<>();
        labels.add("PERSONAL DETAILS");
        labels.add("INSTITUTION DETAILS");
        labels.add("LOG OUT");


        icons=new ArrayList<>();
        icons.add(R.drawable.ic_send);
        icons.add(R.drawable.ic_paytuition);

        icons.add(R.drawable.ic_logout);

    }


}
