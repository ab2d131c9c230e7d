/*
 * Pays a loan for an ID number the user types, rather than one read from preferences. PAY checks
 * the ID, queues a bill lookup for it, checks the amount and then posts a lookup request.
 * processResponse reads status and studentname from that reply: "yes" opens a confirmation naming
 * the student, and anything else shows an error. Confirming goes through routeConfirm and
 * confirmPayment to sendPaymentRequest, whose reply appears in a bottom dialog, while CANCEL
 * returns to MainActivity and finishes this activity. The amount, idNo and phone fields stored at
 * the click are shared by the requests' getParams and the dialog text, and every failure path ends
 * in handleError or showError.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import network.RequestManager;

/**
 * The anonymous listeners and runnables reach this activity's instance methods through the static
 * route methods below.
 */
public class MpesaOther extends AppCompatActivity implements View.OnClickListener {
    /**
     * Null until the first PAY click. Each click overwrites it with the trimmed ID field, even
     * when that is empty and the flow then stops.
     */
    public String idNo;
    public String paymentUrl;
    public String androidId;
    public String gsf;
    String version="173";
    public String apiUrl;
    public TextView billedAmountView;
    public TextInputEditText phoneInput;
    public TextInputEditText amountInput;
    public TextInputEditText nationalIdInput;
    public TextInputLayout amountLayout;
    public TextInputLayout idLayout;
    public Button payButton;
    public String indicator;
    /**
     * Set on each PAY click and read by both requests' getParams and by the confirmation message.
     */
    public String amount;
    public String paymentNumber;
    /**
     * Holds the stored number for prefilling, then the trimmed field text from each PAY click,
     * which the lookup and payment requests both send.
     */
    public String phone;
    public String baseUrl;
    public AVLoadingIndicatorView loadingIndicator;
    public AppController appController = AppController.getInstance();

    public MpesaOther() {
        // Field initialisers have already run, so appController is available here; the API URL is
        // read once per instance.
        this.baseUrl = appController.getApiUrl();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mpesaother);

        SharedPreferences pref = AppController.getEncryptedPreferences(getApplicationContext());
        // Unlike idNo, these come from preferences; they stay null when the preferences object is
        // null, and absent keys take fixed default strings.
        if (pref != null) {
            gsf = pref.getString("gsf", "5");
            phone = pref.getString("phonenumber", "5");
            paymentNumber = pref.getString("paymentnumber", "5");
            androidId = pref.getString("androidid", "4");
        }
        indicator = getIntent().getStringExtra("indicator");
        amountLayout = findViewById(R.id.amntlayout);
        idLayout = findViewById(R.id.idlayout);
        amountInput = findViewById(R.id.amount);
        nationalIdInput = findViewById(R.id.nationalid);
        phoneInput = findViewById(R.id.phoneNo);
        phoneInput.setText(phone);
        loadingIndicator = findViewById(R.id.mpavi);
        loadBilledInfo();
        // The bill reply is handled on the UI thread after onCreate returns, so this view is set
        // before that handler uses it.
        billedAmountView = findViewById(R.id.billedAmount);
        payButton = findViewById(R.id.circularButton1);
        payButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                amount = Objects.requireNonNull(amountInput.getText()).toString().trim();
                // The values are trimmed, so input of only spaces counts as empty. The ID is
                // checked first and returns, so with both fields empty only the ID error appears.
                idNo = Objects.requireNonNull(nationalIdInput.getText()).toString().trim();
                phone = Objects.requireNonNull(phoneInput.getText()).toString().trim();
                // An empty ID sends nothing: neither the bill reload nor the lookup below.
                if (TextUtils.isEmpty(idNo)) {
                    idLayout.setError("id number cannot be empty.");
                    return;
                }
                // The bill is looked up once an ID is typed; the request queued in onCreate has none.
                loadBilledInfo();
                // The bill reload above is queued even when the amount then fails this check, so
                // typing only an ID still refreshes the billed line.
                if (TextUtils.isEmpty(amount)) {
                    amountLayout.setError("amount cannot be empty.");
                } else {
                    // Starts the lookup step; the payment itself is only queued after the user
                    // confirms the dialog that a "yes" reply opens.
                    submitPayment();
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
     * Posts whatever idNo holds when the request is sent. Each PAY click with a non-empty ID
     * queues another one.
     */
    public void loadBilledInfo() {
        apiUrl=baseUrl;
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
                        if (MpesaOther.this.isFinishing() || MpesaOther.this.isDestroyed()) {
                            return;
                        }

                        // Handle the response safely
                        if (response == null || response.trim().equals("[]") || response.trim().isEmpty()) {
                            // A null reply, a blank reply or an empty array, even with surrounding
                            // spaces, shows the unavailable text and stops.
                            billedAmountView.setText(getResources().getString(R.string.billedAmount)+" data unavailable");
                            return;
                        }

                        try {
                            // Each array element overwrites the same view, so the last element's
                            // rate is the one left showing.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // Safely get the string value, handle null case
                                String repaymentRate = jsonObject.optString("repaymentrate","0"); // Default to "0"
                                double repaymentRateValue = 0.0; // Default value for local scope
                                try {
                                    // Example: "980" is shown as 980.00 and an unparsable "n/a" as
                                    // 0.00. Locale.ENGLISH fixes the dot as the decimal separator.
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
                            // Malformed JSON, or an element that is not an object, leaves the view
                            // as it was.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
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

        // A 60000 ms first attempt and one retry whose timeout grows by 60000 × 1.0 to 120000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(60000, 1, 1.0f);
        RequestBill.setRetryPolicy(policy);
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(RequestBill, "BILL");
    }
    public void submitPayment() {
        // Posts the typed values to a lookup endpoint. Its reply only decides whether the
        // confirmation dialog appears; no payment is sent here.
        String url = baseUrl + "kycaxloanee";
        StringRequest lookupRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            public void onResponse(String response) {
                // The reply is passed through routeResponse to processResponse once the activity
                // is known to still be alive.
                handleResponse(response);
            }
            private void handleResponse(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Check if activity is still valid
                        if (MpesaOther.this.isFinishing() || MpesaOther.this.isDestroyed()) {
                            return;
                        }
                        // Call the routing method to process response
                        MpesaOther.routeResponse(MpesaOther.this, response);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Handle errors on UI thread too
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (MpesaOther.this.isFinishing() || MpesaOther.this.isDestroyed()) {
                            return;
                        }
                        hideLoading();
                        MpesaOther.routeError(MpesaOther.this, error);
                    }
                });
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Only this request sets headers; Accept asks the server for a JSON reply.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Accept", "application/json");
                return headers;
            }
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("amount", amount);
                params.put("idno", idNo);
                params.put("phone", phone);
                params.put("androidid", androidId);
                params.put("version", version);
                params.put("action", "safaricompoptst");
                params.put("gsf", gsf);
                return params;
            }
        };
        // Same timing as the other requests: 60000 ms, then one retry at 120000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(60000, 1, 1.0f);
        lookupRequest.setRetryPolicy(policy);
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(lookupRequest, "exist");
    }

    /**
     * Each static route method forwards one call to the given activity and adds no logic of its
     * own.
     */
    public static void routeError(MpesaOther activity, VolleyError error) {
        activity.handleError(error);
    }

    /**
     * Routes success response to appropriate handler
     *
     * @param activity The activity instance
     * @param response JSON response string
     */
    public static void routeResponse(MpesaOther activity, String response) {
        activity.processResponse(response);
    }

    /**
     * Routes cancel action to open main activity
     *
     * @param activity The activity instance
     */
    public static void routeCancel(MpesaOther activity) {
        activity.openMainActivity();
    }

    /**
     * Routes the confirm action to send the payment request
     *
     * @param activity The activity instance
     */
    public static void routeConfirm(MpesaOther activity) {
        activity.confirmPayment();
    }

    /**
     * A reply that carries an HTTP status takes precedence over the error type. A 500 reply shows
     * "Server error: 500" even if it is a ServerError, so the ServerError branch applies only when
     * networkResponse is null.
     */
    public final void handleError(VolleyError error) {
        String errorMessage = "Network error occurred";

        if (error.networkResponse != null) {
            errorMessage = String.format("Server error: %d", error.networkResponse.statusCode);

            // Log the error body for debugging
            if (error.networkResponse.data != null) {
                try {
                    // The body is decoded as UTF-8 only for the log; the user sees just the status
                    // line.
                    String response = new String(error.networkResponse.data, "UTF-8");
                    android.util.Log.e("API_ERROR", "Error response: " + response);
                } catch (Exception e) {
                    android.util.Log.e("API_ERROR", "Could not parse error response");
                }
            }
        } else if (error instanceof TimeoutError) {
            errorMessage = "Request timed out. Please try again.";
        } else if (error instanceof NoConnectionError) {
            errorMessage = "No internet connection";
        } else if (error instanceof AuthFailureError) {
            errorMessage = "Authentication failed";
        } else if (error instanceof ServerError) {
            errorMessage = "Server error occurred";
        }

        // Every error is logged with its toString before the chosen message is shown.
        android.util.Log.e("API_ERROR", "Volley error: " + error.toString());
        showError(errorMessage);
    }


    /**
     * Processes the JSON response and shows appropriate confirmation or error dialog
     *
     * @param responseData The JSON response string from the API
     */
    private void processResponse(String responseData) {
        try {
            // Runs before any check, so the loader is hidden on every outcome of this method.
            hideLoading();

            // Validate response data
            if (TextUtils.isEmpty(responseData)) {
                // TextUtils.isEmpty treats null as empty, so a null reply also stops here before
                // JSON parsing.
                showError("Empty response from server");
                return;
            }

            JSONObject jsonObject = new JSONObject(responseData);

            // Check if required fields exist
            if (!jsonObject.has("status") || !jsonObject.has("studentname")) {
                showError("Invalid response format");
                return;
            }

            String status = jsonObject.optString("status", "");
            String studentName = jsonObject.optString("studentname", "Unknown");

            // Only the exact lowercase string yes opens the confirmation; "Yes" or "true" go to
            // the error branch, which uses the reply's message key.
            if ("yes".equals(status)) {
                showConfirmDialog(studentName);
            } else {
                String message = jsonObject.optString("message", "Payment request failed");
                showError(message);
            }

        } catch (JSONException e) {
            hideLoading();
            showError("Failed to process server response");
        }
    }

    /**
     * Shows error message to user
     *
     * @param message The error message to display
     */
    private void showError(String message) {
        // Skipped once the activity is finishing or destroyed, so late replies show nothing.
        if (!isFinishing() && !isDestroyed()) {
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage(message)
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    /**
     * Opens the main activity and clears the activities above it
     */
    public final void openMainActivity() {
        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the task: the
        // activities above it are removed and the intent goes to that instance instead of a new
        // one.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish(); // finish current activity
    }

    /**
     * Sends the payment request after confirmation
     */
    public final void confirmPayment() {
        // Called from the dialog's OK button through routeConfirm. The amount, ID and phone sent
        // are the values stored at the PAY click that led to the dialog.
        sendPaymentRequest();
    }

    public void sendPaymentRequest() {
        // Queues the payment request. Its reply is shown in a bottom dialog that back cannot
        // dismiss, titled from message with displaymessage as the body.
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
                        if (MpesaOther.this.isFinishing() || MpesaOther.this.isDestroyed()) {
                            return;
                        }

                        try {
                            hideLoading();

                            // Parse the payment status
                            JSONObject jsonObj = new JSONObject(response);
                            // A reply of {} still shows a dialog titled Payment Status with the
                            // body Request processed.
                            String messageTitle = jsonObj.optString("message", "Payment Status");
                            String messageBody = jsonObj.optString("displaymessage", "Request processed.");

                            // Show the payment status dialog
                            new BottomDialog.Builder(MpesaOther.this)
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
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();

                        } catch (JSONException e) {
                            // A reply that is not a JSON object ends here, with the loader already
                            // hidden.
                            hideLoading();
                            e.printStackTrace();
                            showError("Failed to process server response");
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                // The error goes straight to handleError; showError then decides whether a dialog
                // can still be shown.
                MpesaOther.routeError(MpesaOther.this, error);
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("amount", amount);
                params.put("idno", idNo);
                params.put("phone", phone);
                params.put("androidid", androidId);
                params.put("version", version);
                params.put("action", "safaricompoptst");
                params.put("gsf", gsf);
                return params;
            }
        };

        RetryPolicy policy = new DefaultRetryPolicy(60000, 1, 1.0f);
        loanRequest.setRetryPolicy(policy);
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(loanRequest, "exist");
    }

    /**
     * Builds the confirmation from a freshly inflated layout, so its views can be found and filled
     * before the dialog exists.
     */
    public final void showConfirmDialog(String studentName) {

        // Ensure activity is still valid
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Inflate the custom layout
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_layout, null);

        TextView messageView = dialogView.findViewById(R.id.dialog_message);
        android.widget.ScrollView dialogScrollView = dialogView.findViewById(R.id.dialog_scroll_view);

        // If the layout has no message view, the dialog still appears, with only its title and
        // buttons.
        if (messageView != null) {
            // Handle null values in string formatting
            String safeAmount = (amount != null) ? amount : "0";
            String safeStudentName = (studentName != null) ? studentName : "Unknown";

            String message = String.format("Transfer KSh.%s to ACME for student %s",
                    safeAmount, safeStudentName);
            messageView.setText(message);

            // Apply justification for Android 10+ (API 29+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                messageView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            }

            // Keep the default font if the asset can't be loaded
            try {
                Typeface typeface = Typeface.createFromAsset(getAssets(), "font/barlowmedium.ttf");
                messageView.setTypeface(typeface);
            } catch (Exception fontException) {
                android.util.Log.w("FONT", "Could not load custom font: " + fontException.getMessage());
            }
        }

        // Build AlertDialog with custom view
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this)
                .setTitle("PAY LOAN")
                .setView(dialogView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        routeConfirm(MpesaOther.this);
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        routeCancel(MpesaOther.this);
                    }
                })
                .setCancelable(false)
                .create();

        // Built non-cancellable, so back or a tap outside cannot dismiss it; the user must choose
        // OK or CANCEL.
        dialog.show();
    }

    /**
     * Only hides the loader. The PAY button is not disabled or re-enabled anywhere in this class.
     */
    public void hideLoading() {
        loadingIndicator.hide();
    }
}
