/*
 * Shows two repayment choices as a grid of label-and-icon cells and opens the matching payment
 * screen when one is tapped. loadOptions fills the parallel label and icon lists before the
 * adapter is built from them, so both lists must exist by then. A label and its icon must be added
 * at the same index.
 */
package com.ralsaria.helb.newfiles;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsaria.helb.ExpandableHeightGridView;
import com.ralsaria.helb.R;

import java.util.ArrayList;

import app.ui.ImageTextAdapter;

public class RepayOption extends AppCompatActivity {
    // Declare member variables
    public ExpandableHeightGridView optionGrid;
    public ArrayList optionLabels;
    public ArrayList optionIcons;
    public ImageTextAdapter optionAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set layout
        setContentView(R.layout.activity_account);

        
        // Initialize and load options
        loadOptions();
        
        // Initialize and set up the adapter
        optionAdapter = new ImageTextAdapter(this, optionLabels, optionIcons);
        
        // Get reference to the GridView and set the adapter
        optionGrid = findViewById(R.id.gridView4);
        optionGrid.setExpanded(true);
        optionGrid.setAdapter(optionAdapter);
        // Position 0 opens Mpesa and position 1 opens MpesaOther, matching the order in
        // loadOptions; any other position does nothing, and both intents carry
        // FLAG_ACTIVITY_NEW_TASK.
        optionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Start Mpesa activity
                        Intent mpesaIntent = new Intent(RepayOption.this, Mpesa.class);
                        mpesaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mpesaIntent);
                        break;
                    case 1:
                        // Start MpesaOther activity
                        Intent mpesaOtherIntent = new Intent(RepayOption.this, MpesaOther.class);
                        mpesaOtherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mpesaOtherIntent);
                        break;
                }
            }

        });
    }
    
    /**
     * Replaces both lists on each call; reordering entries here also changes which screen the
     * click handler opens for each cell.
     */
    public void loadOptions() {
        optionLabels = new ArrayList<>();
        optionLabels.add("REPAY FOR SELF");
        optionLabels.add("REPAY FOR OTHER");
        
        optionIcons = new ArrayList<>();
        optionIcons.add(R.drawable.ic_send);
        optionIcons.add(R.drawable.ic_paytuition);
    }
}
