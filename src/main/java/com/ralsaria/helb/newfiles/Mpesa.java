/*
 * Lets a user pay a loan amount from a phone number. On creation it reads stored identity values
 * from encrypted preferences, prefills the phone field and queues a POST whose reply fills in the
 * billed repayment line. Pressing PAY checks the amount and shows a confirmation dialog. OK
 * disables the button, shows the loader and queues the payment POST, while CANCEL starts
 * MainActivity. Both requests read the activity's fields in getParams, which Volley calls when it
 * builds the body, so amount and phone must be stored before the payment request is queued.
 * Replies end in a bottom dialog or an alert, and hideLoading turns the button back on.
 */
package com.ralsaria.helb.newfiles;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsaria.helb.R;
import com.ralsaria.helb.listviewfeed.app.AppController;
import com.github.javiersantos.bottomdialogs.BottomDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import network.RequestManager;

/**
 * Mpesa class handles the payment of loans using the Mpesa service.
 * It provides a user interface for entering payment details and makes network requests to
 * handle the payment processing.
 */
public class Mpesa extends AppCompatActivity implements View.OnClickListener {
    /**
     * Loaded from preferences in onCreate and sent in both request bodies, together with androidId
     * and gsf; all three stay null when the preferences object is null.
     */
    public String idNo;
    public String paymentUrl;
    public String androidId;
    public String gsf;
    /**
     * Fixed value sent as the version parameter of both requests.
     */
    String version="173";
    public String apiUrl;
    public TextView billedAmountView;
    public TextInputEditText phoneInput;
    public TextInputEditText amountInput;
    public TextInputLayout amountLayout;
    public Button payButton;
    public String indicator;
    /**
     * Set from the amount field on each PAY click and read later, when the payment request builds
     * its body.
     */
    public String amount;
    public String paymentNumber;
    /**
     * Starts as the stored number used to prefill the phone field. Each PAY click overwrites it
     * with the trimmed field text, and that is what the payment request sends.
     */
    public String phoneNumber;
    /**
     * Endpoint names are appended to this directly with no separator added, so it must already end
     * with whatever the paths need.
     */
    public String baseUrl;
    public AVLoadingIndicatorView loadingIndicator;
    /**
     * Field initialisers run before the constructor body, so this is set by the time the
     * constructor reads the API URL from it.
     */
    public AppController appController = AppController.getInstance();

    /**
     * Constructor for initializing the base URL from the API URL.
     */
    public Mpesa() {
        // Read once per activity instance, before onCreate runs.
        this.baseUrl = appController.getApiUrl();
    }



    @Override
    public void onClick(View view) {}

    /**
     * Called when the activity is starting. Initializes UI components and loads data.
     *
     * @param savedInstanceState Bundle containing the previous state of the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Set the layout for this activity
        setContentView(R.layout.fragment_mpesa);

        // Retrieve user data from shared preferences
        SharedPreferences pref = AppController.getEncryptedPreferences(getApplicationContext());
        // Keys that are absent fall back to fixed default strings, not null. Only a null
        // preferences object leaves the fields null.
        if (pref != null) {
            idNo = pref.getString("idno", "5");
            gsf = pref.getString("gsf", "5");
            phoneNumber = pref.getString("phonenumber", "5");
            paymentNumber = pref.getString("paymentnumber", "5");
            androidId = pref.getString("androidid", "4");
        }

        // Retrieve the indicator from the intent
        indicator = getIntent().getStringExtra("indicator");

        // Initialize UI components
        amountLayout = findViewById(R.id.amntlayout);
        amountInput = findViewById(R.id.amount);
        phoneInput = findViewById(R.id.phoneNo);
        // Prefills the stored number; the user may edit it before paying, and the edited text
        // replaces phoneNumber on the click.
        phoneInput.setText(phoneNumber);
        loadingIndicator = findViewById(R.id.mpavi);

        // Load billing information
        loadBilledInfo();
        // The bill request above is only queued, and its reply is handled on the UI thread after
        // onCreate returns, so this view is assigned before the response handler uses it.
        billedAmountView = findViewById(R.id.billedAmount);

        // Set up the payment button
        payButton = findViewById(R.id.circularButton1);
        payButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            public void onClick(View v) {
                // requireNonNull throws if the field's Editable is null, rather than storing null.
                // Trimming makes input of only spaces count as empty.
                amount = Objects.requireNonNull(amountInput.getText()).toString().trim();
                phoneNumber = Objects.requireNonNull(phoneInput.getText()).toString().trim();
                // An empty amount only sets the layout error; no dialog or request follows.
                if (TextUtils.isEmpty(amount)) {
                    amountLayout.setError("amount cannot be empty.");
                } else {
                    // Show confirmation dialog
                    AlertDialog dialog = new AlertDialog.Builder(Mpesa.this)
                            .setTitle("PAY LOAN")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends the amount and phone number captured at this click. The
                                    // button stays off until the reply or error hides the loader.
                                    payButton.setEnabled(false);
                                    loadingIndicator.show();
                                    sendPayment();
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Leaves without paying by starting MainActivity; this
                                    // activity is not finished here and stays on the back stack.
                                    Intent intent = new
                                            Intent(Mpesa.this,MainActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setView(R.layout.dialog_layout)
                            .create();
                    // The custom view passed to setView is only attached once the dialog is shown,
                    // so the lookups below must come after show().
                    dialog.show();

                    ScrollView scrollView = dialog.findViewById(R.id.dialog_scroll_view);
                    TextView messageView = dialog.findViewById(R.id.dialog_message);
                    // %s inserts the trimmed text as typed, so a field holding " 1500 " appears as
                    // 1500 with no number formatting.
                    String message = String.format("Transfer ksh.%s to ACME", amount);
                    messageView.setText(message);
                    // Inter-word justification exists only from API 29 (Q); older devices keep the
                    // default alignment.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        messageView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                    }
                    // The font is loaded from assets on every confirmation; createFromAsset throws
                    // if the asset file is missing.
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "font/barlowmedium.ttf");
                    messageView.setTypeface(typeface);
                }
            }

        });
    }
    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Loads billing information from the server.
     */
    public void loadBilledInfo() {
        apiUrl=baseUrl;
        // Posts the identity fields to the billing endpoint. getParams reads them when the request
        // is sent, not when it is built.
        StringRequest RequestBill = new StringRequest(Request.Method.POST, apiUrl + "getBilledInfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            private void handleResponse(final String response) {
                runOnUiThread(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        // Check if activity is still valid
                        if (Mpesa.this.isFinishing() || Mpesa.this.isDestroyed()) {
                            return;
                        }

                        // Handle the response safely
                        if (response == null || response.trim().equals("[]") || response.trim().isEmpty()) {
                            // A null reply, a blank reply or an empty JSON array all show the
                            // unavailable text; a reply of " [] " is trimmed first and matches.
                            billedAmountView.setText(getResources().getString(R.string.billedAmount)+" data unavailable");
                            return;
                        }

                        try {
                            // The reply is parsed as a JSON array. Each element overwrites the
                            // same view, so only the last element's rate stays on screen.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // Safely get the string value, handle null case
                                String repaymentRate = jsonObject.optString("repaymentrate","0"); // Default to "0"
                                double repaymentRateValue = 0.0; // Default value for local scope
                                try {
                                    // Example: "1234.5" parses to 1234.5 and is shown as 1234.50;
                                    // "abc" fails to parse and is shown as 0.00, as is a missing
                                    // key through the "0" default. Locale.ENGLISH keeps a dot as
                                    // the decimal separator whatever the device locale.
                                    repaymentRateValue = Double.parseDouble(repaymentRate);
                                } catch (NumberFormatException e) {
                                    repaymentRateValue = 0.0; // Default value if parsing fails
                                }

                                // Format the value safely
                                String formattedRepaymentRate = String.format(Locale.ENGLISH, "%.2f", repaymentRateValue);

                                // Update UI
                                billedAmountView.setText(getResources().getString(R.string.billedAmount) + " " + formattedRepaymentRate+" "+getResources().getString(R.string.monthlyp));
                            }
                        } catch (JSONException e) {
                            // Malformed JSON, or an element that is not an object, is only
                            // printed, and the view keeps whatever text it already had.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            // A failed bill request leaves the billed line unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("idno", idNo);
                params.put("action", "getbilledMobiAX");
                params.put("androidid", androidId);
                params.put("gsf", gsf);
                params.put("version", version);

                return params;
            }
        };

        // The first attempt waits 60000 ms. On a timeout Volley adds 60000 × 1.0 to the timeout,
        // so the single retry waits 120000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(60000, 1, 1.0f);
        RequestBill.setRetryPolicy(policy);
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(RequestBill, "BILL");
    }
    /**
     * Sends a payment request to the server.
     */
    public void sendPayment() {
        // Sends amount, phone and the identity fields to the payment endpoint. The reply's message
        // and displaymessage keys become the dialog's title and body.
        paymentUrl = baseUrl + "safaricompoptst";

        StringRequest loanRequest = new StringRequest(Request.Method.POST, paymentUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            private void handleResponse(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Check if activity is still valid
                        if (Mpesa.this.isFinishing() || Mpesa.this.isDestroyed()) {
                            return;
                        }

                        try {
                            // Hiding first re-enables PAY before parsing, so the button returns
                            // whether the reply parses or not.
                            hideLoading();

                            // Parse the payment status
                            JSONObject jsonObj = new JSONObject(response);
                            // Missing keys fall back to generic text, so any JSON object, even {},
                            // produces a status dialog.
                            String messageTitle = jsonObj.optString("message", "Payment Status");
                            String messageBody = jsonObj.optString("displaymessage", "Request processed.");

                            // Show the payment status dialog
                            new BottomDialog.Builder(Mpesa.this)
                                    .setTitle(messageTitle)
                                    .setContent(messageBody)
                                    .setPositiveText("OK")
                                    .setCancelable(false)
                                    .setIcon(R.drawable.helb)
                                    .setPositiveTextColorResource(android.R.color.white)
                                    .setNegativeTextColorResource(android.R.color.white)
                                    .onPositive(new BottomDialog.ButtonCallback() {
                                        @Override
                                        public void onClick(BottomDialog dialog) {
                                            // OK only dismisses the dialog; the activity stays
                                            // open, so another payment can be made.
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();

                        } catch (JSONException e) {
                            hideLoading();
                            e.printStackTrace();
                            // A reply that is not a JSON object, such as plain text or an array,
                            // ends here.
                            showPaymentError("Failed to process server response");
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The button comes back even when the activity is closing; the alert is shown only
                // while it is still alive.
                hideLoading();
                if (!Mpesa.this.isFinishing() && !Mpesa.this.isDestroyed()) {
                    showPaymentError("Payment request failed. Please try again.");
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("amount", amount);
                params.put("idno", idNo);
                params.put("phone", phoneNumber);
                params.put("androidid", androidId);
                params.put("version", version);
                params.put("action", "safaricompop");
                params.put("gsf", gsf);
                return params;
            }
        };

        RetryPolicy policy = new DefaultRetryPolicy(60000, 1, 1.0f);
        loanRequest.setRetryPolicy(policy);
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(loanRequest, "exist");
    }

    /**
     * Hides the loading indicator and turns PAY back on.
     */
    public void hideLoading() {
        loadingIndicator.hide();
        payButton.setEnabled(true);
    }

    /**
     * Both callers reach this only after checking that the activity is neither finishing nor
     * destroyed.
     */
    public void showPaymentError(String message) {
        new AlertDialog.Builder(Mpesa.this)
                .setTitle("PAY LOAN")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
