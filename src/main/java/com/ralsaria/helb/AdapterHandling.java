/*
 * An activity that takes one application record through a chain of server checks, each sent as a
 * Volley POST of form fields built from the public fields. onCreate loads identity values from
 * encrypted preferences and the record from intent extras, then calls checkProductQualification.
 * On success, that method shows a terms dialog; agreeing calls fetchInstitutionUssd, and
 * confirming the institution leads to proceedToSubsequent. From there the user either goes
 * straight to Subsequent or picks MOBILE or BANK, which confirmPaymentOption routes to
 * validateProductPhone or validateProductBank. Replies are handled on the UI thread and ignored
 * once the activity is finishing or destroyed, and some NO answers are reported back through
 * submitActionRequest.
 */
package com.ralsaria.helb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.javiersantos.bottomdialogs.BottomDialog;
import com.ralsaria.helb.listviewfeed.app.AppController;
import com.ralsaria.helb.newfiles.MainActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.RequestManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

/**
 * Its fields are public and filled in onCreate. Each request reads them inside getParams, which
 * Volley calls when it builds the body, so the values sent are the ones held at send time.
 */
public class AdapterHandling extends AppCompatActivity {

    /**
     * Requests never read apiUrl, initialApiUrl or savedApiUrl; each one calls
     * appController.getApiUrl() again when its method runs.
     */
    public String apiUrl;
    /**
     * idNumber, gsfNumber, phoneNumber and androidId come from the encrypted preferences in
     * onCreate and go into the form fields of all five requests; they stay null if the preferences
     * object is null.
     */
    public String idNumber;
    public String gsfNumber;
    public String phoneNumber;
    /**
     * Set from the last element of the details array in fetchInstitutionUssd, then sent as the
     * institution field when the user answers NO there.
     */
    public String institutionName;
    public String androidId;
    public String savedApiUrl;
    public String indicator;
    /**
     * Found in onCreate after setContentView; showLoading and hideLoading dereference it, so
     * neither may run before that.
     */
    public AVLoadingIndicatorView loadingIndicator;
    /**
     * The value "yes" makes proceedToSubsequent skip the disbursement choice, as the loan type
     * "scholarship" does.
     */
    public String partnership;
    /**
     * termsTitle and termsText are set in onCreate only when the intent carries extras.
     */
    public String termsTitle;
    public String termsText;
    /**
     * recordId through academicYear are copied from the intent extras, sent as request fields and
     * passed on unchanged as extras to Subsequent.
     */
    public String recordId;
    public String applicantName;
    public String loanType;
    public String loanValue;
    public String idCre;
    public String productId;
    public String productCode;
    public String studentGrouping;
    public String academicYear;
    /**
     * Set by a tick in the disbursement dialog; confirmPaymentOption puts it into its message
     * text.
     */
    public String disbursementChannel;
    public String initialApiUrl;
    public AppController appController;

    /**
     * apiUrl, initialApiUrl and, later in onCreate, savedApiUrl all start from the
     * same AppController value.
     */
    public AdapterHandling() {
        // Runs at construction, before onCreate, so the base URL is whatever AppController holds
        // when the activity object is created.
        appController = AppController.getInstance();
        apiUrl = appController.getApiUrl();
        initialApiUrl = apiUrl;

    }

    /**
     * Checks the bank channel for the current product. Only call it after showLoading(), because
     * hideLoading() runs once the response parses or the request fails.
     */
    public void validateProductBank() {
        // The path is appended directly, with no separator added between it and the base URL.
        String URL = appController.getApiUrl() + "productbankvalidate";
        // The listener is a raw type, so the reply arrives as Object and is cast back to the
        // String that StringRequest delivers.
        Request postReq = new StringRequest(Request.Method.POST, URL, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                // If the callback is already on the UI thread, runOnUiThread runs the block at
                // once; otherwise it posts it there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replies that arrive after the user has left are dropped, so no dialog is
                        // built on a dead window.
                        if (!isFinishing() && !isDestroyed()) {
                            Log.d("FULL", "saved  Response: " + response.toString());
                            try {
                                JSONObject jObj = new JSONObject(response);
                                // Comes after the parse; a body that is not JSON hides the
                                // indicator through showRequestError in the catch below.
                                hideLoading();

                                // getString throws if "result" or "message" is absent. The catch
                                // below shows the request error instead.
                                String result = jObj.getString("result");
                                String message = jObj.getString("message");
                                Log.d("mpesapayment", "mpesa  jObj: " + result.toString());
                                // A result other than "fail" or "success" shows nothing; the
                                // indicator has already been hidden, so the screen is simply left
                                // as it was.
                                if (result.equals("fail")) {
                                    new BottomDialog.Builder(AdapterHandling.this)
                                            .setTitle(loanType + " Application")
                                            .setContent(message)
                                            .setPositiveText("OK")
                                            .setCancelable(false)
                                            .setIcon(R.drawable.helb)
                                            .setNegativeTextColorResource(R.color.colorAccent)
                                            .setPositiveBackgroundColorResource(R.color.colorPrimary)
                                            .setPositiveTextColorResource(android.R.color.white)
                                            .onPositive(new BottomDialog.ButtonCallback() {
                                                @Override
                                                public void onClick(BottomDialog dialog) {
                                                    Log.d("mpesapayment", "mpesa  here: " + result.toString());
                                                    // The rejected bank is reported with the institution
                                                    // field "none"; that request's reply is only logged.
                                                    submitActionRequest("wrongbank","none");
                                                    Log.d("mpesapayment", "mpesa  processed: " + result.toString());

                                                    dialog.dismiss();
                                                }
                                            }).show();
                                } else if (result.equals("success")) {
                                    // These two keys are needed only on success. If either is
                                    // missing, getString throws and the catch shows the request
                                    // error.
                                    String disbursementoption = jObj.getString("disbursementoption");
                                    String disbursementoptionvalue = jObj.getString("disbursementoptionvalue");
                                    new BottomDialog.Builder(AdapterHandling.this)
                                            .setTitle(loanType + " Application")
                                            .setContent(message)
                                            .setNegativeText("NO")
                                            .setPositiveText("YES")
                                            .setCancelable(false)
                                            .setIcon(R.drawable.helb)
                                            .setPositiveTextColorResource(R.color.white)
                                            .setNegativeTextColorResource(R.color.colorPrimary)
                                            .setPositiveBackgroundColorResource(R.color.white)
                                            .onPositive(new BottomDialog.ButtonCallback() {
                                                @Override
                                                public void onClick(BottomDialog dialog) {

                                                    // This path passes the disbursementoption pair
                                                    // returned by the server, which the direct path in
                                                    // proceedToSubsequent does not include.
                                                    Intent undergrads = new Intent(AdapterHandling.this, Subsequent.class);
                                                    Bundle b = new Bundle();
                                                    b.putString("id", String.valueOf(recordId));
                                                    b.putString("name", applicantName);
                                                    b.putString("disbursementoption", disbursementoption);
                                                    b.putString("disbursementoptionvalue", disbursementoptionvalue);
                                                    b.putString("type", loanType);
                                                    b.putString("value", loanValue);
                                                    b.putString("idcre", idCre);
                                                    b.putString("productid", productId);
                                                    b.putString("productcode", productCode);
                                                    b.putString("studentgrouping", studentGrouping);
                                                    b.putString("academicyear", academicYear);
                                                    b.putString("partnership", partnership);
                                                    // Add the bundle to the intent
                                                    undergrads.putExtras(b);

                                                    // This activity is not finished here, so it remains
                                                    // behind Subsequent.
                                                    undergrads.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(undergrads);
                                                }
                                            })
                                            .onNegative(new BottomDialog.ButtonCallback() {
                                                @Override
                                                public void onClick(BottomDialog dialog) {
                                                    // Declining the shown bank is reported the same way
                                                    // as the "fail" case: "wrongbank" with institution
                                                    // "none".
                                                    submitActionRequest("wrongbank","none");
                                                    dialog.dismiss();
                                                }
                                            }).show();


                                }
                            } catch (
                                    JSONException e) {
                                showRequestError();
                            }

                        }
                    }
                });
            }


        }, error -> {
            // Reached on network errors, server error codes and timeouts, once the retry policy
            // below has run out.
            showRequestError();
        }) {
            @Override
            public Map getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("idno", idNumber);
                params.put("gsf", gsfNumber);
                params.put("phone", phoneNumber);
                params.put("androidid", androidId);
                params.put("academicyear", academicYear);
                params.put("productid", productId);
                params.put("studentgrouping", studentGrouping);
                params.put("action", "productbankvalidate");
                params.put("name", applicantName);
                params.put("type", loanType);
                params.put("idcre", idCre);
                params.put("productcode", productCode);
                // All five requests in this class send the same appversion value.
                params.put("appversion", "173");
                return params;
            }
        };

// Set custom retry policy

        postReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));

        // Queued under the tag "exist", which it shares with the phone, institution and report
        // requests; the qualification request uses "firstname".
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(postReq, "exist");

    }

    /**
     * Upper-cases only the first character, in the default locale, and leaves the rest as it is:
     * "loan & Scholarship" becomes "Loan & Scholarship". Null and empty input are returned
     * unchanged.
     */
    public String capitalizeFirst(String str) {
        return str == null || str.isEmpty() ? str : str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /**
     * Runs when the user taps I AGREE on the terms dialog. It asks the server for the institution
     * record, stores it in the encrypted preferences, and asks the user to confirm it.
     */
    public void fetchInstitutionUssd() {
        String URL = appController.getApiUrl() + "fetchinstitutionussd";

        Request postReq = new StringRequest(Request.Method.POST, URL, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !isDestroyed()) {
                            Log.d("FULL", "saved  Response: " + response.toString());
                            try {
                                JSONObject jObj = new JSONObject(response);
                                // As in validateProductBank, a body that is not JSON skips this
                                // line and reaches showRequestError, which hides the indicator
                                // instead.
                                hideLoading();

                                String result = jObj.getString("result");
                                String message = jObj.getString("message");
                                Log.d("mpesapayment", "mpesa  jObj: " + result.toString());
                                if (result.equals("fail")) {
                                    new BottomDialog.Builder(AdapterHandling.this)
                                            .setTitle(loanType + " Application")
                                            .setContent(message)
                                            .setPositiveText("OK")
                                            .setCancelable(false)
                                            .setIcon(R.drawable.helb)
                                            .setNegativeTextColorResource(R.color.colorAccent)
                                            .setPositiveBackgroundColorResource(R.color.colorPrimary)
                                            .setPositiveTextColorResource(android.R.color.white)
                                            .onPositive(new BottomDialog.ButtonCallback() {
                                                @Override
                                                public void onClick(BottomDialog dialog) {

                                                    submitActionRequest("wronginstitution","none");
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                } else if (result.equals("success")) {

                                    // The details value is read as a string and parsed again.
                                    // getString also returns the JSON text of a nested array, so
                                    // either form of details parses here.
                                    String details = jObj.getString("details");
                                    JSONArray jArray = new JSONArray(details);
                                    // Every element overwrites institutionName and the same four
                                    // preference keys, so the last element wins. An empty array
                                    // leaves both unchanged and still goes on to the confirmation
                                    // dialog.
                                    for (int i = 0; i < jArray.length(); i++) {
                                        // Create JSONObject
                                        JSONObject jsonObject = jArray.getJSONObject(i);

                                        institutionName = jsonObject.getString("InstitutionName");
                                        String courseDescription = jsonObject.getString("CourseDescription");
                                        // This local academicYear shadows the field, so the year
                                        // sent in later requests and extras is still the one from
                                        // the intent.
                                        String academicYear = jsonObject.getString("ACADEMICYEAR");
                                        String admissionNumber = jsonObject.getString("ADMISSIONNUMBER");
                                        Log.d("NAME", "saved  Response: " + admissionNumber.toString());
                                        // If the preferences object is null, nothing is saved, but
                                        // institutionName is still set and the dialog still
                                        // appears.
                                        SharedPreferences settings = AppController.getEncryptedPreferences(AdapterHandling.this);
                                        if (settings != null) {
                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.putString("INSTITUTIONNAME", institutionName);
                                            editor.putString("COURSEDESCRIPTION", courseDescription);
                                            editor.putString("reg_yr", academicYear);
                                            editor.putString("reg_no", admissionNumber);
                                            // apply writes to disk in the background; the
                                            // in-memory values can be read at once.
                                            editor.apply();
                                        }

                                    }

                                    new BottomDialog.Builder(AdapterHandling.this)
                                            .setTitle(loanType + " Application")
                                            .setContent(message)
                                            .setNegativeText("NO")
                                            .setPositiveText("YES")
                                            .setCancelable(false)
                                            .setIcon(R.drawable.helb)
                                            .setPositiveTextColorResource(R.color.white)
                                            .setNegativeTextColorResource(R.color.colorPrimary)
                                            .setPositiveBackgroundColorResource(R.color.white)
                                            .onPositive(new BottomDialog.ButtonCallback() {
                                                @Override
                                                public void onClick(BottomDialog dialog) {
                                                    // Confirming the institution moves on to the
                                                    // disbursement step, or straight to Subsequent.
                                                    proceedToSubsequent();
                                                }
                                            })
                                            .onNegative(new BottomDialog.ButtonCallback() {
                                                @Override
                                                public void onClick(BottomDialog dialog) {
                                                    // Declining reports the institution name shown,
                                                    // taken from the last array element.
                                                    submitActionRequest("wronginstitution",institutionName);
                                                    dialog.dismiss();
                                                }
                                            }).show();


                                }
                            } catch (
                                    JSONException e) {
                                showRequestError();
                            }

                        }
                    }
                });
            }


        }, error -> {
            showRequestError();
        }) {
            @Override
            public Map getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("idno", idNumber);
                params.put("gsf", gsfNumber);
                params.put("phone", phoneNumber);
                params.put("androidid", androidId);
                params.put("productcode", productCode);
                params.put("appversion", "173");
                params.put("action", "fetchinstitutionussd");
                return params;
            }
        };


        // Set custom retry policy

        postReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));

        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(postReq, "exist");

    }

    /**
     * Returns a builder, not a dialog: proceedToSubsequent adds the title and the Cancel button,
     * then shows it.
     */
    public final AlertDialog.Builder createDisbursementDialog() {
        AlertDialog.Builder disburseoptions = new AlertDialog.Builder(this);

        // Item positions matter: 0 is MOBILE and 1 is BANK, and the switch and the 1 - which below
        // depend on that order.
        String[] items = new String[]{"MOBILE", "BANK"};
        boolean[] checkedItems = new boolean[]{false, false}; // Initial checked state
        disburseoptions
                .setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Unticking does nothing, and ticking one item unticks the other.
                        if (!isChecked) {
                            return;
                        }
                        ((AlertDialog) dialog).getListView().setItemChecked(1 - which, false);
                        switch (which) {
                            case 0:
                                disbursementChannel = "MOBILE";
                                // Each tick opens the confirmation sheet over this list, which
                                // stays open underneath.
                                confirmPaymentOption(disbursementChannel);
                                break;
                            case 1:
                                disbursementChannel = "BANK";
                                confirmPaymentOption(disbursementChannel);
                                break;
                        }
                    }
                });

        return disburseoptions;
    }

    /**
     * Called from onCreate as the first request of the flow. A "success" reply stores the serial
     * number and opens the terms dialog, "fail" sends the user to Finlit, and any other result
     * shows an error that leads back to MainActivity.
     */
    public void checkProductQualification() {
        String URL = appController.getApiUrl() + "productifqualifiedussd";

        Request postReq = new StringRequest(Request.Method.POST, URL, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Check if the activity is still alive before updating UI
                        if (!isFinishing() && !isDestroyed()) {
                            try {
                                JSONObject json = new JSONObject(response);

                                String result = json.getString("result");
                                String message = json.getString("message");
                                // The result string is compared in full: "success" and "fail" are
                                // the only values given their own branches.
                                if (Objects.equals(result, "fail")) {

                                    new BottomDialog.Builder(AdapterHandling.this)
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
                                                    // Finlit is started without extras and without
                                                    // finishing this activity.
                                                    Intent resultIntent = new Intent(AdapterHandling.this, Finlit.class);

                                                    startActivity(resultIntent);
                                                }
                                            }).show();
                                } else if (Objects.equals(result, "success")) {

                                    // Stored under "serialnumber" before the terms appear, so it
                                    // is saved even if the user later declines.
                                    String serialNumber = json.getString("serialnumber");
                                    SharedPreferences settings = AppController.getEncryptedPreferences(AdapterHandling.this);
                                    if (settings != null) {
                                        SharedPreferences.Editor editor = settings.edit();
                                        editor.putString("serialnumber", serialNumber);
                                        editor.apply();
                                    }

                                    // The custom layout supplies the scroll view and message view
                                    // that are looked up after show.
                                    AlertDialog alertDialog = new AlertDialog.Builder(AdapterHandling.this)
                                            .setTitle(termsTitle)
                                            .setPositiveButton("I AGREE", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    fetchInstitutionUssd();
                                                }
                                            })
                                            .setNegativeButton("I DECLINE", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Declining opens MainActivity without reporting
                                                    // anything to the server.
                                                    Intent resultIntent = new Intent(AdapterHandling.this, MainActivity.class);
                                                    startActivity(resultIntent);
                                                }
                                            })
                                            .setView(R.layout.dialog_layout)
                                            .create();

                                    // show must come first, because the buttons and the custom
                                    // view are only created once the dialog is shown; looking them
                                    // up earlier would give null.
                                    alertDialog.show();

                                    // Initially disable the positive button
                                    Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    positiveButton.setEnabled(false);

                                    ScrollView scrollView = alertDialog.findViewById(R.id.dialog_scroll_view);
                                    TextView messageText = alertDialog.findViewById(R.id.dialog_message);

                                    // A null termsText, as when onCreate got no extras, falls back
                                    // to the scholarship string.
                                    messageText.setText(Html.fromHtml(termsText != null ? termsText : getString(R.string.scholarship)));
                                    // Inter-word justification exists only from Android 10 (API
                                    // 29); older versions keep the default alignment.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        messageText.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                                    }
                                    // createFromAsset throws if the asset path is not found, which
                                    // would fail inside this reply handler.
                                    Typeface typeface = Typeface.createFromAsset(getAssets(), "font/barlowmedium.ttf");
                                    messageText.setTypeface(typeface);

                                    // Enable the positive button once the terms are scrolled to the end
                                    scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                                        @Override
                                        public void onScrollChanged() {
                                            // With a child bottom of 1500, a height of 600 and
                                            // scrollY 900, 1500 <= 600 + 900 holds, so the button
                                            // is enabled. Nothing here disables it again.
                                            if (scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())) {
                                                positiveButton.setEnabled(true);
                                            }
                                        }
                                    });
                                    // Terms that fit without scrolling fire no scroll event, so
                                    // after the first layout the button is enabled if it can't scroll.
                                    scrollView.post(() -> positiveButton.setEnabled(!scrollView.canScrollVertically(1)));

                                } else {

                                    // Any result that is neither "fail" nor "success" lands here.
                                    new BottomDialog.Builder(AdapterHandling.this)

                                            .setTitle("Loan Application Error")
                                            .setContent(message)
                                            .setPositiveText("OK")
                                            .setCancelable(false)
                                            .setIcon(R.drawable.helb)
                                            .setPositiveBackgroundColorResource(R.color.colorPrimary)
                                            .setPositiveTextColorResource(android.R.color.white)
                                            .onPositive(new BottomDialog.ButtonCallback() {
                                                @Override
                                                public void onClick(BottomDialog dialog) {
                                                    Intent mainActivity = new Intent(AdapterHandling.this, MainActivity.class);
                                                    // FLAG_ACTIVITY_NEW_TASK is set on the MainActivity
                                                    // intent, and this activity is not finished.
                                                    mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(mainActivity);
                                                }
                                            })
                                            .show();
                                }

                            } catch (JSONException e) {
                                // A parse failure here is printed and shown, as in the validate
                                // methods.
                                e.printStackTrace();
                                // Any missing key in the reply, including serialnumber on success,
                                // leads here.
                                showRequestError();
                            }
                        }
                    }
                });
            }
        }, error -> {
            showRequestError();
        }) {
            @Override
            public Map getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("idno", idNumber);
                // Unlike the validate requests, this one sends no disbursement or institution
                // fields, only the identity and record fields.
                params.put("action", "productifqualifiedussd");
                params.put("androidid", androidId);
                params.put("appversion", "173");
                params.put("gsf", gsfNumber);
                params.put("type", loanType);
                params.put("idcre", idCre);
                params.put("studentgrouping", studentGrouping);
                params.put("academicyear", academicYear);
                params.put("productcode", productCode);
                params.put("productid", productId);
                params.put("phone", phoneNumber);
                params.put("name", applicantName);

                return params;
            }


        };

        // Set custom retry policy

        postReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));

        // The tag "firstname" separates this request from the ones tagged "exist".
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(postReq, "firstname");

    }

    /**
     * Mirrors validateProductBank for the mobile channel. Here the "fail" OK button and the NO
     * button only dismiss the sheet, without reporting to the server.
     */
    public void validateProductPhone() {
        String URL = appController.getApiUrl() + "productphonevalidate";
        Request postReq = new StringRequest(Request.Method.POST, URL, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !isDestroyed()) {
                            Log.d("FULL", "saved  Response: " + response.toString());
                            try {
                                JSONObject jObj = new JSONObject(response);
                                hideLoading();

                                String result = jObj.getString("result");
                                String message = jObj.getString("message");
                                Log.d("mpesapayment", "mpesa  jObj: " + result.toString());
                                if (result.equals("fail")) {
                                    new BottomDialog.Builder(AdapterHandling.this)
                                            .setTitle(loanType + " Application")
                                            .setContent(message)
                                            .setPositiveText("OK")
                                            .setCancelable(false)
                                            .setIcon(R.drawable.helb)
                                            .setNegativeTextColorResource(R.color.colorAccent)
                                            .setPositiveBackgroundColorResource(R.color.colorPrimary)
                                            .setPositiveTextColorResource(android.R.color.white)
                                            .onPositive(new BottomDialog.ButtonCallback() {
                                                @Override
                                                public void onClick(BottomDialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                } else if (result.equals("success")) {
                                    // As in the bank check, both disbursement keys must be present
                                    // on success, or the catch shows the request error.
                                    String disbursementoption = jObj.getString("disbursementoption");
                                    String disbursementoptionvalue = jObj.getString("disbursementoptionvalue");
                                    new BottomDialog.Builder(AdapterHandling.this)
                                            .setTitle(loanType + " Application")
                                            .setContent(message)
                                            .setNegativeText("NO")
                                            .setPositiveText("YES")
                                            .setCancelable(false)
                                            .setIcon(R.drawable.helb)
                                            .setPositiveTextColorResource(R.color.white)
                                            .setNegativeTextColorResource(R.color.colorPrimary)
                                            .setPositiveBackgroundColorResource(R.color.white)
                                            .onPositive(new BottomDialog.ButtonCallback() {
                                                @Override
                                                public void onClick(BottomDialog dialog) {

                                                    // The extras match those of the bank path, including
                                                    // the disbursementoption pair returned by this
                                                    // reply.
                                                    Intent undergrads = new Intent(AdapterHandling.this, Subsequent.class);
                                                    Bundle b = new Bundle();
                                                    b.putString("id", String.valueOf(recordId));
                                                    b.putString("name", applicantName);
                                                    b.putString("disbursementoption", disbursementoption);
                                                    b.putString("disbursementoptionvalue", disbursementoptionvalue);
                                                    b.putString("type", loanType);
                                                    b.putString("value", loanValue);
                                                    b.putString("idcre", idCre);
                                                    b.putString("productid", productId);
                                                    b.putString("productcode", productCode);
                                                    b.putString("studentgrouping", studentGrouping);
                                                    b.putString("academicyear", academicYear);
                                                    b.putString("partnership", partnership);
                                                    // Add the bundle to the intent
                                                    undergrads.putExtras(b);

                                                    undergrads.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(undergrads);
                                                }
                                            })
                                            .onNegative(new BottomDialog.ButtonCallback() {
                                                @Override
                                                public void onClick(BottomDialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            }).show();


                                }
                            } catch (
                                    JSONException e) {
                                showRequestError();
                            }

                        }
                    }
                });
            }


        }, error -> {
            showRequestError();
        }) {
            @Override
            public Map getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("idno", idNumber);
                params.put("gsf", gsfNumber);
                params.put("phone", phoneNumber);
                params.put("academicyear", academicYear);
                params.put("productid", productId);
                params.put("studentgrouping", studentGrouping);
                params.put("name", applicantName);
                params.put("type", loanType);
                params.put("idcre", idCre);
                params.put("androidid", androidId);
                params.put("productcode", productCode);
                params.put("appversion", "173");
                params.put("action", "productphonevalidate");
                // The whole parameter map, identity fields included, is written to the debug log.
                Log.d("mpesapayment", "params  jObj: " + params.toString());

                return params;
            }
        };


        // Set custom retry policy

        postReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));

        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(postReq, "exist");

    }

    /**
     * The direct path and the disbursement dialog are the only two ways forward; the choice
     * depends on the exact loan type "scholarship" or a partnership value of "yes".
     */
    public void proceedToSubsequent() {
        //if scholarship ,skip
        if (Objects.equals(loanType, "scholarship") || Objects.equals(partnership, "yes")) {

            // The direct path sends no disbursementoption extras, since no channel was chosen.
            Intent undergrads = new Intent(AdapterHandling.this, Subsequent.class);
            Bundle b = new Bundle();
            b.putString("id", String.valueOf(recordId));
            b.putString("name", applicantName);
            b.putString("type", loanType);
            b.putString("value", loanValue);
            b.putString("idcre", idCre);
            b.putString("productid", productId);
            b.putString("productcode", productCode);
            b.putString("studentgrouping", studentGrouping);
            b.putString("academicyear", academicYear);
            b.putString("partnership", partnership);
            // Add the bundle to the intent
            undergrads.putExtras(b);

            undergrads.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(undergrads);
        } else {
            // Create the alert dialog builder
            AlertDialog.Builder disburseoptions = createDisbursementDialog();
            // Add the buttons
            disburseoptions.setNegativeButton("Cancel", null);
            disburseoptions.setTitle("select where to receive your loan : ");
            // Create and show the dialog
            disburseoptions.show();


        }
    }

    /**
     * Sends a report that the user rejected the shown bank or institution. The reply is only
     * logged and the error listener is empty, so a failed report stays silent, and no indicator is
     * shown or hidden.
     */
    public void submitActionRequest(String action, String institution) {
        // Construct the URL based on the action
        String URL = action.equals("wrongbank") ? appController.getApiUrl() + "wrongbank" : appController.getApiUrl() + action;
        Request postReq = new StringRequest(Request.Method.POST, URL, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This only logs, so unlike the other handlers it needs no lifecycle
                        // check.
                        Log.d("mpesapayment", "params  response: " + response.toString());
                    }
                });
            }
        }, error -> {
        }) {
            @Override
            public Map getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("idno", idNumber);
                params.put("gsf", gsfNumber);
                params.put("phone", phoneNumber);
                params.put("androidid", androidId);
                params.put("academicyear", academicYear);
                params.put("productid", productId);
                params.put("studentgrouping", studentGrouping);
                params.put("name", applicantName);
                params.put("type", loanType);
                params.put("idcre", idCre);
                // The bank path passes the literal "none"; the institution path passes the name
                // the user declined.
                params.put("institution", institution);
                params.put("action", action);
                params.put("productcode", productCode);
                params.put("appversion", "173");

                Log.d("mpesapayment", "params  jObj: " + params.toString());

                return params;
            }
        };

        // Set custom retry policy

        postReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));

        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(postReq, "exist");

    }

    /**
     * condition picks the request, while the message text reads the disbursementChannel field.
     * Both hold the same value when this is called from the disbursement dialog.
     */
    public void confirmPaymentOption(String condition) {
        new BottomDialog.Builder(this)
                .setTitle("loan payment option")
                .setContent("Are you sure you want to select " + disbursementChannel + " as your loan payment option .")
                .setPositiveText("Accept")
                .setNegativeText("Cancel")
                .setCancelable(false)
                .setIcon(R.drawable.helb)
                .setPositiveTextColorResource(android.R.color.white)
                .setNegativeTextColorResource(android.R.color.white)
                .onPositive(new BottomDialog.ButtonCallback() {
                    @Override
                    public void onClick(BottomDialog dialog) {

                        // Only "MOBILE" and "BANK" are acted on; any other condition leaves Accept
                        // without effect.
                        if (Objects.equals(condition, "MOBILE")) {
                            dialog.dismiss();
                            // The indicator is shown before the request so that the reply's
                            // hideLoading, or showRequestError, has something to hide.
                            showLoading();
                            validateProductPhone();
                        }
                        if (Objects.equals(condition, "BANK")) {
                            dialog.dismiss();
                            showLoading();
                            validateProductBank();
                        }

                    }
                }).onNegative(new BottomDialog.ButtonCallback() {
                    @Override
                    public void onClick(BottomDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    // Add these methods to handle loading animation
    public void showLoading() {
        loadingIndicator.show();
    }

    public void hideLoading() {
        loadingIndicator.hide();
    }

    /**
     * A request that failed or a reply that could not be read: hides the indicator and says so.
     * Dropped once the user has left, as the replies are.
     */
    public void showRequestError() {
        // The error listeners call this directly, outside the reply guard, so the same lifecycle
        // check is repeated here.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        hideLoading();
        new BottomDialog.Builder(this)
                .setTitle(loanType + " Application")
                .setContent("System experiencing delays, please try later")
                .setPositiveText("OK")
                .setCancelable(false)
                .setIcon(R.drawable.helb)
                .setPositiveBackgroundColorResource(R.color.colorPrimary)
                .setPositiveTextColorResource(android.R.color.white)
                .onPositive(new BottomDialog.ButtonCallback() {
                    @Override
                    public void onClick(BottomDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before findViewById, or loadingIndicator stays null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adapterhandler);

        // This may return null, in which case the identity fields stay null.
        SharedPreferences settings = AppController.getEncryptedPreferences(this);
        // Get the intent
        Intent recordIntent = getIntent();
        indicator = recordIntent.getStringExtra("indicator");

        // Initialize the loading indicator
        loadingIndicator = findViewById(R.id.avi);
        //if preference is not null
        if (settings != null) {
            // Each key falls back to the literal default shown when it is absent from the
            // preferences.
            idNumber = settings.getString("idno", "5");
            gsfNumber = settings.getString("gsf", "5");
            phoneNumber = settings.getString("phonenumber", "5");
            androidId = settings.getString("androidid", "4");
        }
        // Copies the value set in the constructor.
        savedApiUrl = apiUrl;

        // Retrieve the application record sent from the  previous activity
        Bundle b = getIntent().getExtras();
        // Without extras, every record field stays null and termsTitle and termsText are not set.
        if (b != null) {
            recordId = b.getString("id");
            applicantName = b.getString("name");
            loanType = b.getString("type");
            loanValue = b.getString("value");
            idCre = b.getString("idcre");
            productId = b.getString("productid");
            productCode = b.getString("productcode");
            studentGrouping = b.getString("studentgrouping");
            academicYear = b.getString("academicyear");
            partnership = b.getString("partnership");
            // Update termsTitle and termsText based on loanType
            termsTitle = capitalizeFirst(loanType) + " Terms & Conditions";
            if (loanType != null) {
                // The match is exact and case-sensitive: "Loan" or "scholarship " falls through to
                // the default and gets the loan terms.
                switch (loanType) {
                    case "scholarship":
                        termsText = getString(R.string.scholarship);
                        break;
                    case "loan":
                        termsText = getString(R.string.loan);
                        break;
                    case "loan & Scholarship":
                        termsText = getString(R.string.loanscholarship);
                        break;
                    default:
                        termsText = getString(R.string.loan); // Default to loan terms
                        break;
                }
            } else {
                termsText = getString(R.string.loan);
            }

        }

        // Runs each time onCreate runs, including when the activity is recreated, so the
        // qualification request is sent again each time.
        checkProductQualification();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key starts MainActivity, and super still handles the key, so normal back
        // handling follows.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent resultIntent = new Intent(this, MainActivity.class);
            startActivity(resultIntent);
        }
        return super.onKeyDown(keyCode, event);
    }
}
