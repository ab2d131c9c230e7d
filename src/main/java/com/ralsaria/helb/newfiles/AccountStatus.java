/*
 * Status menu that reuses the account layout and grid. The two tiles built by initItems lead to
 * the loan status and scholarship status screens, and each choice finishes this screen.
 */
package com.ralsaria.helb.newfiles;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.ImageTextAdapter;

import com.ralsaria.helb.ExpandableHeightGridView;
import com.ralsaria.helb.R;

import java.util.ArrayList;

public class AccountStatus extends AppCompatActivity {
    public ArrayList<String>labels;
    public ArrayList<Integer>icons;
    public ExpandableHeightGridView gridView;
    public ImageTextAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares activity_account with the Account screen, so that layout must provide gridView4.
        setContentView(R.layout.activity_account);

        initItems();

        adapter=new ImageTextAdapter(this,labels,icons);
        gridView = findViewById(R.id.gridView4);
        gridView.setExpanded(true);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions 0 and 1 exist, matching the two labels; any other position
                // reaches default and does nothing.
                switch (position){

                    case 0:

                        startActivity(new Intent(AccountStatus.this,LoanStatus.class));
                        finish();
                        break;
                    case 1:

                        startActivity(new Intent(AccountStatus.this,ScholarshipStatus.class));
                        finish();
                        break;



                    default:



                }


            }
        });
    }

    /**
     * Labels and icons are paired by index, so both lists need two entries in the same order.
     */
    public void initItems(){

        labels=new ArrayList<>();
        labels.add("LOAN APPLICATION STATUS");
        labels.add("SCHOLARSHIP APPLICATION  STATUS");



        icons=new ArrayList<>();
        icons.add(R.drawable.ic_send);
        icons.add(R.drawable.ic_paytuition);



    }


}
