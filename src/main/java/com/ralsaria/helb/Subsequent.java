/*
 * Shows a loan-product request screen, confirms the applicant's stored details in a dialog, and
 * posts the application to the server. onCreate reads the applicant's details from encrypted
 * preferences and the product's details from the launching intent into fields. The request button
 * shows the loading indicator and opens the confirmation dialog, and that dialog's submit button
 * runs a connectivity check that leads to submitApplication. submitApplication sends the stored
 * fields as form parameters, and the JSON reply decides the next screen: Account after "fail",
 * MainActivity after "success". The steps share state only through these fields, so onCreate must
 * have run before the dialog or the request reads them.
 */
package com.ralsaria.helb;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ralsaria.helb.listviewfeed.app.AppController;
import com.ralsaria.helb.newfiles.Account;
import com.ralsaria.helb.newfiles.MainActivity;
import com.wang.avi.AVLoadingIndicatorView;
import com.github.javiersantos.bottomdialogs.BottomDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import network.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.onemandan.materialtextview.MaterialTextView;

import app.ui.HelbDbHelper;
import app.ui.DebouncedClickListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

public class Subsequent extends AppCompatActivity {
    public String type;
    public String value;
    public String idcre;
    public String productId;
    public String productCode;
    public String studentGrouping;
    public String academicYear;
    public String disbursementOption;
    public String gsf;
    public AVLoadingIndicatorView avi;
    public String indicatorName;
    public HelbDbHelper dbHelper;
    public String loanAmount;
    public String androidId;
    public MaterialTextView fullNameView;
    public MaterialTextView emailView;
    public MaterialTextView phoneView;
    public MaterialTextView disbursementOptionView;
    public MaterialTextView serialNumberView;
    public MaterialTextView disbursementValueView;
    public MaterialTextView courseView;
    public MaterialTextView regNumberView;
    public MaterialTextView regYearView;
    public MaterialTextView mtvId11View;
    public MaterialTextView mtvId12View;
    public MaterialTextView mtvId13View;
    public MaterialTextView institutionView;
    public MaterialTextView awardView;
    public Button submitButton;
    public Button cancelButton;
    public String idNumber;
    public String phoneNumber;
    public TextView awardText;
    public String disbursementOptionValue;
    public String serialNumber;
    public String submitUrl;
    public String email;
    public String fullName;
    public String institutionName;
    public String courseDescription;
    public String regYear;
    public String regNumber;
    public String itemId;
    public String name;
    public long timestamp = 0;
    public String nameKey = "name";
    public String progressTag = "progressr";

    public AppController appController;

    /**
     * This runs during construction, before onCreate, so AppController's instance must already
     * exist when the activity is created; the same expression also fills appController.
     */
    public String apiUrl = (appController = AppController.getInstance()).getApiUrl();

    /**
     * The dialog's submit button uses this listener. Disabling the button first stops a second
     * press while checkConnectivity queues the request. reenable() then runs as soon as
     * checkConnectivity returns, which is before any server reply, because the request is only
     * queued.
     */
    public DebouncedClickListener submitListener = new DebouncedClickListener() {
        @Override
        public void onSafeClick(View v) {

            submitButton.setEnabled(false);

            checkConnectivity();
            reenable();
        }
    };

    /**
     * The path depends on the active network. On Wi-Fi or mobile data the loader is shown and the
     * application is sent; on any other network type nothing happens. With no active network the
     * loader is hidden and a non-cancelable alert offers only Retry.
     */
    public void checkConnectivity() {
        final ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(this.CONNECTIVITY_SERVICE);
        final android.net.NetworkInfo activeNetwork = connMgr
                .getActiveNetworkInfo();


        if (activeNetwork != null && activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {

                showLoader();

                submitApplication();
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {

                showLoader();

                submitApplication();
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                showLoader();
                submitApplication();
            }
        } else {

            // The loader is hidden here because the request button already showed it before the
            // dialog opened.
            hideLoader();

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    Subsequent.this);
            alertDialog.setMessage("Internet Connection Required").setCancelable(false).setPositiveButton("Retry",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry restarts this screen by finishing it and launching the same
                            // intent, so onCreate reads the same extras again.
                            Intent intent = getIntent();

                            finish();
                            startActivity(intent);
                        }
                    });
            alertDialog.create().show();
        }
    }

    public void hideLoader() {
        avi.hide();
    }

    /**
     * Builds a Volley POST to submitUrl whose body is the form map from getParams, then hands it
     * to RequestManager's queue under the tag "subsend". The listener and error callbacks run
     * later, after this method has returned.
     */
    public void submitApplication() {

        Request postRequest = new StringRequest(Request.Method.POST, submitUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("subsendj", "subsequentsend  Response: " + response.toString());

                        JSONObject myResponse = null;

                        try {
                            // The reply must be a JSON object holding both a "result" and a
                            // "message" string. If either is missing or the body isn't JSON, the
                            // constructor or getString throws and the catch below only hides the
                            // loader.
                            myResponse = new JSONObject(response);
                            String result = myResponse.getString("result");
                            String message = myResponse.getString("message");

                            // The checks are case-sensitive, so only the exact strings "fail" and
                            // "success" lead to a dialog; any other result just hides the loader.
                            if (Objects.equals(result, "fail")) {

                                hideLoader();


                                new BottomDialog.Builder(Subsequent.this)
                                        .setTitle("Loan Application")
                                        .setContent(message)


                                        .setPositiveText("OK")

                                        .setCancelable(false)

                                        .setIcon(R.drawable.helb)

                                        .setPositiveBackgroundColorResource(R.color.colorPrimary)

                                        .setPositiveTextColorResource(android.R.color.white)

                                        .onPositive(new BottomDialog.ButtonCallback() {
                                            @Override
                                            public void onClick(BottomDialog dialog) {

                                                // Account is started and this activity finished, so
                                                // back from Account doesn't return to this form.
                                                openAccount();
                                            }
                                        })

                                        .show();


                            } else if (Objects.equals(result, "success")) {
                                // OK on this dialog starts MainActivity without finishing this
                                // activity.
                                new BottomDialog.Builder(Subsequent.this)
                                        .setTitle("Successful")
                                        .setContent(message)

                                        .setPositiveText("OK")

                                        .setCancelable(false)

                                        .setIcon(R.drawable.helb)

                                        .setPositiveBackgroundColorResource(R.color.colorPrimary)

                                        .setPositiveTextColorResource(android.R.color.white)

                                        .onPositive(new BottomDialog.ButtonCallback() {
                                            @Override
                                            public void onClick(BottomDialog dialog) {

                                                Intent intent = new Intent(Subsequent.this, MainActivity.class);
                                                startActivity(intent);
                                            }
                                        })

                                        .show();

                            } else {

                                hideLoader();

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();


                            hideLoader();

                        }

                    }
                },
                error -> {

                    hideLoader();

                    // Network errors and timeouts land here. The text is written onto whichever
                    // dialog button submitButton was bound to by the latest showSubmitDialog call.
                    submitButton.setText("System experiencing delays.Not submitted");
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                // Both "mobile" and "phone" carry phoneNumber, and "appversion" is fixed. A field
                // left null because its preference or intent extra was absent goes into the map as
                // null.
                Map<String, String> params = new HashMap<>();
                params.put("action", "productsubmit");
                params.put("mobile", phoneNumber);

                params.put("loanamount", loanAmount);

                params.put("idno", idNumber);


                params.put("androidid", androidId);

                params.put("appversion", "173");

                params.put("gsf", gsf);


                params.put("phone", phoneNumber);

                params.put("type", type);

                params.put("idcre", idcre);

                params.put("studentgrouping", studentGrouping);
                params.put("academicyear", academicYear);


                params.put("productcode", productCode);

                params.put("productid", productId);

                params.put("name", name);

                params.put("disbursementoption", disbursementOption);
                params.put("disbursementoptionvalue", disbursementOptionValue);
                params.put("serialnumber", serialNumber);

                return params;
            }
        };


        // Volley's DefaultRetryPolicy allows one retry and adds timeout × 1.0 to the timeout on
        // each retry. The first attempt therefore waits 60000 ms and the retry 120000 ms before
        // the error listener runs.
        int socketTime = 60000;
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(socketTime, 1, 1.0f);
        postRequest.setRetryPolicy(retryPolicy);
        RequestManager.getInstance(Subsequent.this.

                getApplicationContext()).

                addToRequestQueue(postRequest, "subsend");
    }

    /**
     * The parent call handles back first, then MainActivity is started explicitly. Back therefore
     * leads to MainActivity rather than to whatever screen launched this one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(Subsequent.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);

        // This is plain concatenation: no separator is added between apiUrl and "productsubmit".
        submitUrl = apiUrl + "productsubmit";
        // If encrypted preferences come back null, every applicant field stays null. Otherwise
        // each missing key falls back to "5", except "androidid", which falls back to "4".
        SharedPreferences sharedPrefs = AppController.getEncryptedPreferences(this);
        if (sharedPrefs != null) {

            idNumber = sharedPrefs.getString("idno", "5");
            gsf = sharedPrefs.getString("gsf", "5");
            phoneNumber = sharedPrefs.getString("phonenumber", "5");
            androidId = sharedPrefs.getString("androidid", "4");

            institutionName = sharedPrefs.getString("INSTITUTIONNAME", "5");

            courseDescription = sharedPrefs.getString("COURSEDESCRIPTION", "5");
            regYear = sharedPrefs.getString("reg_yr", "5");
            regNumber = sharedPrefs.getString("reg_no", "5");
            fullName = sharedPrefs.getString("fullname", "5");
            email = sharedPrefs.getString("email", "5");
            serialNumber = sharedPrefs.getString("serialnumber", "5");

        }



        // Product details come only from the launching intent. Without extras, type stays null and
        // the button text below becomes "Request null", since String.format prints null as "null".
        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            itemId = extras.getString("id");
            name = extras.getString("name");
            type = extras.getString("type");
            value = extras.getString("value");
            idcre = extras.getString("idcre");
            productId = extras.getString("productid");
            productCode = extras.getString("productcode");
            studentGrouping = extras.getString("studentgrouping");
            academicYear = extras.getString("academicyear");
            // Fall back to the product type when no disbursement option is passed
            disbursementOption = extras.getString("disbursementoption") != null ? extras.getString("disbursementoption") : type;
            // This uses the same fallback as disbursementOption: a missing
            // "disbursementoptionvalue" extra is replaced by the product type.
            disbursementOptionValue = extras.getString("disbursementoptionvalue") != null ? extras.getString("disbursementoptionvalue") : type;

        }
        dbHelper = new HelbDbHelper(this);
        awardText = (TextView) findViewById(R.id.dontext);
        Button requestButton =

                findViewById(R.id.editd);



        // The button and label text are both built from type; the dialog's award view repeats the
        // label wording.
        requestButton.setText(String.format("Request %s", type));
        awardText.setText(String.format("%s award based on previous  allocation", type));
        // The amount sent as "loanamount" is fixed here, not read from the extras.
        loanAmount = "40000";


        // The indicator name from the intent is applied to avi only when the request button is
        // pressed.
        indicatorName = getIntent().getStringExtra("indicator");

        avi = (AVLoadingIndicatorView)

                findViewById(R.id.avi);




        // The loader is shown before the dialog opens and stays visible behind it. It is hidden
        // again by the callbacks in checkConnectivity and submitApplication.
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                avi.setIndicator(indicatorName);

                showLoader();

                showSubmitDialog();

            }
        });


    }

    /**
     * Each call inflates a new dialog and rebinds the view fields to it, so submitButton and the
     * other views point at the most recently built dialog. Only the views below that get content
     * are filled from the fields set in onCreate. mtvId11View to mtvId13View are bound but given
     * no content.
     */
    public void showSubmitDialog() {
        final Dialog dialog = new Dialog(Subsequent.this);
        dialog.setTitle("");

        dialog.setContentView(R.layout.dialog_submit);

        fullNameView = (MaterialTextView) dialog.findViewById(R.id.mtv_id);
        disbursementOptionView = (MaterialTextView) dialog.findViewById(R.id.mtv_idt);
        emailView = (MaterialTextView) dialog.findViewById(R.id.mtv_id2);
        phoneView = (MaterialTextView) dialog.findViewById(R.id.mtv_id3);
        disbursementValueView = (MaterialTextView) dialog.findViewById(R.id.mtv_id5);
        institutionView = (MaterialTextView) dialog.findViewById(R.id.mtv_id6);
        serialNumberView = (MaterialTextView) dialog.findViewById(R.id.mtv_id7);
        courseView = (MaterialTextView) dialog.findViewById(R.id.mtv_id8);
        regNumberView = (MaterialTextView) dialog.findViewById(R.id.mtv_id9);
        regYearView = (MaterialTextView) dialog.findViewById(R.id.mtv_id10);
        mtvId11View = (MaterialTextView) dialog.findViewById(R.id.mtv_id11);
        mtvId12View = (MaterialTextView) dialog.findViewById(R.id.mtv_id12);
        mtvId13View = (MaterialTextView) dialog.findViewById(R.id.mtv_id13);
        awardView = (MaterialTextView) dialog.findViewById(R.id.mtv_id14);
        cancelButton = (Button) dialog.findViewById(R.id.idcancel);
        submitButton = (Button) dialog.findViewById(R.id.idsubmit);

        phoneView.setContentText(phoneNumber, MaterialTextView.ANIMATE_TYPE.NONE);

        disbursementValueView.setContentText(disbursementOptionValue, MaterialTextView.ANIMATE_TYPE.NONE);

        serialNumberView.setContentText(serialNumber, MaterialTextView.ANIMATE_TYPE.NONE);

        disbursementOptionView.setContentText(disbursementOption, MaterialTextView.ANIMATE_TYPE.NONE);

        awardView.setContentText(String.format("%s award based on previous  allocation", type), MaterialTextView.ANIMATE_TYPE.NONE);

        fullNameView.setContentText(fullName, MaterialTextView.ANIMATE_TYPE.NONE);
        emailView.setContentText(email, MaterialTextView.ANIMATE_TYPE.NONE);
        institutionView.setContentText(institutionName, MaterialTextView.ANIMATE_TYPE.NONE);
        courseView.setContentText(courseDescription, MaterialTextView.ANIMATE_TYPE.NONE);
        regNumberView.setContentText(regNumber, MaterialTextView.ANIMATE_TYPE.NONE);
        regYearView.setContentText(regYear, MaterialTextView.ANIMATE_TYPE.NONE);


        cancelButton.setOnClickListener(v -> {

            dialog.dismiss();

        });



        // The same listener instance, with its single debounce state, is shared by every dialog
        // this activity opens.
        submitButton.setOnClickListener(submitListener);




        dialog.show();
    }

    /**
     * avi is bound in onCreate, so showLoader and hideLoader must not run before onCreate has
     * completed.
     */
    public void showLoader() {
        avi.show();
    }

    /**
     * Calling finish() removes this screen from the back stack once Account is started.
     */
    public void openAccount() {
        Intent intent = new Intent(Subsequent.this, Account.class);
        startActivity(intent);
        finish();
    }
}
