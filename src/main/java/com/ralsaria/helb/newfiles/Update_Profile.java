/*
 * Drives a profile form: nine spinners are filled from fixed option arrays, each behind a "Select
 * …" prompt that is removed after the first pick. Each pick is written into a local field array by
 * index. Tapping the birth date field opens a date picker that writes the chosen date back as
 * text. The confirm button opens MainActivity, and the stored identifiers are read from encrypted
 * preferences at the end of onCreate.
 */
package com.ralsaria.helb.newfiles;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsaria.helb.R;
import com.ralsaria.helb.listviewfeed.app.AppController;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.Arrays;
import java.util.Calendar;

public class Update_Profile extends AppCompatActivity {

    public TextInputEditText birthDateField;
    public Button confirmButton;
    public static final String[] religionOptions = {"christianity", "hindu"};
    public static final String[] genderOptions = {"male", "female"};
    public static final String[] maritalOptions = {"single", "divorced","married"};
    public static final String[] disabilityOptions = {"yes", "no"};
    public static final String[] employedOptions = {"yes", "no"};
    public static final String[] studyLevelOptions = {"undergrad", "tvet"};
    public static final String[] countyOptions = {"nairobi", "migori"};
    public static final String[] constituencyOptions = {"embakasi", "kasarani"};
    public static final String[] wardOptions = {"karen", "kilimani"};
    /**
     * These are filled from encrypted preferences at the end of onCreate, with the literal
     * defaults used there when a key is missing.
     */
    public String phoneNumber, idNo,gsfId, serverUrl;
    public AppController appController;

    public String apiUrl = (appController = AppController.getInstance()).getApiUrl();
    public String baseUrl;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseUrl = apiUrl;
        setContentView(R.layout.update_activity_profile);
        birthDateField = findViewById(R.id.birthdate);
        confirmButton = findViewById(R.id.confirm);
        // serverUrl and baseUrl both hold the same API URL taken at construction.
        serverUrl = apiUrl;

        // spinners, options and fieldprompts are parallel arrays: index i ties a spinner to its
        // options and its prompt. Their order must match, with study level last in each even
        // though its option array is declared earlier.
        MaterialSpinner[] spinners = new MaterialSpinner[] {
                findViewById(R.id.religion),
                findViewById(R.id.gender),
                findViewById(R.id.marital),
                findViewById(R.id.disability),
                findViewById(R.id.employed),
                findViewById(R.id.county),
                findViewById(R.id.constituency),
                findViewById(R.id.ward),
                findViewById(R.id.studylevel)
        };

        String[][] options = new String[][] {
                religionOptions,
                genderOptions,
                maritalOptions,
                disabilityOptions,
                employedOptions,
                countyOptions,
                constituencyOptions,
                wardOptions,
                studyLevelOptions
        };

        // Holds the latest pick for each spinner at the same index; its fixed size of 9 must equal
        // the spinner count.
        String[]  field = new String[9];
        String[] fieldprompts = new String[] {
                "Religion",
                "Gender",
                "Marital",
                "Disability",
                "Employed",
                "County",
                "Constituency",
                "Ward",
                "Study Level"
        };



        for (int i = 0; i < spinners.length; i++) {
            MaterialSpinner spinner = spinners[i];

            String[] spinnerOptions = options[i];
            // An effectively final copy of i for the listener to capture, since the loop variable
            // itself changes.
            int n = i;

            // Prepend a prompt item; it is dropped once a real option is picked
            String[] itemswithPrompt = new String[spinnerOptions.length + 1];
            System.arraycopy(spinnerOptions, 0,itemswithPrompt, 1, spinnerOptions.length);
            itemswithPrompt[0] = "Select " + fieldprompts[i];
            spinner.setItems(itemswithPrompt);
            spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                    // This is true only while the prompt is still first. For gender, the list
                    // starts as ["Select Gender","male","female"]; picking female swaps in
                    // ["male","female"] and selects index 1, and field[1] becomes female.
                    if (spinner.getItems().get(0).equals("Select " + fieldprompts[n])) {
                        spinner.setItems(options[n]);
                        spinner.setSelectedIndex(Arrays.asList(options[n]).indexOf(item));

                    } field[n] = item;


                }
            });
        }


        for (int j = 0; j < spinners.length; j++) {

            MaterialSpinner spinner = spinners[j];
            // Each spinner reports the nothing-selected callback with a snackbar anchored on
            // itself.
            spinner.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
                @Override
                public void onNothingSelected(MaterialSpinner spinner) {
                    Snackbar.make(spinner, "Nothing selected", Snackbar.LENGTH_LONG).show();
                }


            });
        }


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity on top of this one without finishing it and without passing
                // any of the picks.
                Intent intent = new Intent(Update_Profile.this, MainActivity.class);
                startActivity(intent);
            }
        });

        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date from the default calendar.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(Update_Profile.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                                // DatePicker months are zero-based, hence the +1. Parts are not
                                // zero-padded, so month index 0 becomes "1", not "01".
                                String dateofbirth = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;
                                birthDateField.setText(dateofbirth);
                            }
                        }, year, month, day);

                datePickerDialog.show();
            }
        });



        // These values are read last, after all listeners are set, and none of the listeners above
        // use them.
        SharedPreferences sharedPreferences = AppController.getEncryptedPreferences(this);
        if (sharedPreferences != null) {
            idNo = sharedPreferences.getString("idno","5");
            gsfId = sharedPreferences.getString("gsf","5");
            phoneNumber = sharedPreferences.getString("phonenumber","5");
        }


    }



}
