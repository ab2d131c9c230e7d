/*
 * Shows the user's loan statement as a list. onCreate reads stored identity values from encrypted
 * preferences, shows a placeholder row, and posts those values to the getLoanStatementInfo
 * endpoint with a Volley string request. On the UI thread, the reply is parsed as a JSON array
 * into LoanStatementItem rows, with amounts passed through formatAmount, and a new
 * StatementAdapter replaces the placeholder one. An empty reply gives one blank row, an unparsable
 * reply a dialog, and a network error an empty list plus a toast. Back always returns to
 * MainActivity.
 */
package com.ralsaria.helb.newfiles;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsaria.helb.R;
import com.ralsaria.helb.listviewfeed.app.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import network.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.ui.IdPreferences;
import app.ui.LoanStatementItem;
import app.ui.StatementAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

public class LoanStatement extends AppCompatActivity {

    public RecyclerView recyclerView;
    public StatementAdapter adapter;

    public IdPreferences idPreferences;

    /**
     * These values are sent as request parameters; onCreate fills them from encrypted preferences,
     * using "5" or "4" when a key is absent.
     */
    public String idno;
    public String gsf;
    public String phonenumber;
    public String androidid;
    public String baseUrl;

    /**
     * Built in onCreate by appending the endpoint name to baseUrl.
     */
    public String url ;

    public AppController appController;

    /**
     * baseUrl is read from the AppController singleton here, before onCreate runs, so onCreate can
     * build url from it.
     */
    public LoanStatement() {
        appController = AppController.getInstance();
        baseUrl = appController.getApiUrl();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is started and this activity is finished,
        // so back from this screen always opens the main screen.
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_statement);

        // pad the content view by the bottom inset
        View root = findViewById(android.R.id.content);
        // Only the bottom padding changes, set to the system bars' bottom inset; the same insets
        // are returned so they are passed on.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            int bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottom);
            return insets;
        });

        // stored user details
        SharedPreferences encryptedPrefs = AppController.getEncryptedPreferences(this);
        // If no preferences are returned, these four fields stay null and getParams() puts null values
        // into the request parameters.
        if (encryptedPrefs != null) {
            idno = encryptedPrefs.getString("idno", "5");
            gsf = encryptedPrefs.getString("gsf", "5");
            phonenumber = encryptedPrefs.getString("phonenumber", "5");
            androidid = encryptedPrefs.getString("androidid", "4");
        }

        // The endpoint name is appended with no separator, so baseUrl must already end with one.
        url = baseUrl+"getLoanStatementInfo";

        idPreferences = new IdPreferences();
        idPreferences.getStoredId(this);

        // initial placeholder list to avoid empty-state during load
        List<LoanStatementItem> list = new ArrayList<>();
        // Every text field of this row reads "loading......". The error listener later clears this
        // same list object, so it stays the backing list of the adapter shown until a reply
        // arrives.
        LoanStatementItem placeholder = new LoanStatementItem();
        placeholder.productDesc = "loading......";
        placeholder.productName = "loading......";
        placeholder.loanPrincipal = "loading......";
        placeholder.outstandingPrincipal = "loading......";
        placeholder.outstandingInterest = "loading......";
        placeholder.accruedInterest = "loading......";
        placeholder.outstandingPenalty = "loading......";
        placeholder.totalAmountPaid = "loading......";
        placeholder.runningLoanBalance = "loading......";
        placeholder.totalLoanBalance = "loading......";
        list.add(placeholder);

        recyclerView = findViewById(R.id.statementList);
        // Both response paths below build a new adapter instead of changing this list; only a
        // failed request empties it.
        adapter = new StatementAdapter(this, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The POST body comes from getParams below. The listener receives the body as an Object
        // and casts it to String.
        Request statementRequest = new StringRequest(Request.Method.POST, url, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(final String response) {
                // always update UI on main thread, and only when activity is live
                LoanStatement.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply that arrives after the user has left the screen is dropped, so
                        // no adapter or dialog is attached to a finishing or destroyed activity.
                        if (LoanStatement.this.isFinishing() || LoanStatement.this.isDestroyed()) return;

                        // If server returned empty or explicit empty result -> show friendly blank row
                        if (response == null || response.trim().isEmpty() || response.trim().equals("[]")) {
                            // Surrounding spaces are trimmed first, so a reply such as " [] " also
                            // takes this path and shows a row of single spaces.
                            List<LoanStatementItem> emptyList = new ArrayList<>();
                            LoanStatementItem e = new LoanStatementItem();
                            e.productDesc = " ";
                            e.productName = " ";
                            e.loanPrincipal = " ";
                            e.outstandingPrincipal = " ";
                            e.outstandingInterest = " ";
                            e.accruedInterest = " ";
                            e.outstandingPenalty = " ";
                            e.totalAmountPaid = " ";
                            e.runningLoanBalance = " ";
                            e.totalLoanBalance = " ";
                            emptyList.add(e);

                            // The recycler is looked up again and a new adapter and layout manager
                            // are set; the placeholder list is left untouched and is no longer
                            // shown.
                            recyclerView = findViewById(R.id.statementList);
                            adapter = new StatementAdapter(LoanStatement.this, emptyList);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setLayoutManager(new LinearLayoutManager(LoanStatement.this));
                            return;
                        }

                        try {
                            List<LoanStatementItem> statementItems = new ArrayList<>();
                            // A reply that is not a JSON array, for example a JSON object, throws
                            // here and goes to the dialog below, and the placeholder row stays on
                            // screen.
                            JSONArray jsonArray = new JSONArray(response);
                            // The adapter is replaced only after the loop finishes, so one bad
                            // element throws away every row parsed before it.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                LoanStatementItem item = new LoanStatementItem();
                                // Attach values and format any numeric strings
                                item.outstandingInterest = formatAmount(jsonObject.optString("outstandinginterest","0"));
                                item.outstandingPenalty = formatAmount(jsonObject.optString("outstandingpenalty","0"));
                                // A missing key defaults to "0" and is shown as "0.00"; a value
                                // "1500" becomes "1500.00".
                                item.outstandingPrincipal = formatAmount(jsonObject.optString("outstandingprincipal","0"));
                                item.accruedInterest = formatAmount(jsonObject.optString("accruedinterest","0"));
                                item.runningLoanBalance = formatAmount(jsonObject.optString("runningloanbalance","0"));
                                item.loanPrincipal = formatAmount(jsonObject.optString("loanprincipal","0"));
                                item.totalLoanBalance = formatAmount(jsonObject.optString("totalloanbalance","0"));
                                item.totalAmountPaid = formatAmount(jsonObject.optString("totalamountpaid","0"));
                                // Text fields are used as they are, or as an empty string when the
                                // key is missing.
                                item.productDesc = jsonObject.optString("productdesc","");
                                item.productName = jsonObject.optString("productname","");
                                statementItems.add(item);
                            }

                            // bind list to recycler
                            recyclerView = findViewById(R.id.statementList);
                            adapter = new StatementAdapter(LoanStatement.this, statementItems);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setLayoutManager(new LinearLayoutManager(LoanStatement.this));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // service error dialog
                            new androidx.appcompat.app.AlertDialog.Builder(LoanStatement.this)
                                    .setMessage("Sorry, service unavailable contact customer care")
                                    .setCancelable(false)
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // OK only dismisses the dialog. Because
                                            // setCancelable(false) is set, this button is the only
                                            // way to close it, and the activity stays on the
                                            // placeholder row.
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request removes the placeholder row and says so in this toast.
                list.clear();
                // Clearing list empties the view because the adapter still in place is the one
                // built on list; the success path did not run for this request.
                adapter.notifyDataSetChanged();
                Toast toast = Toast.makeText(getApplicationContext(), "Error loading data. Please try again.", Toast.LENGTH_SHORT);
                // getView can return null for a toast without a custom view, so the background is
                // set only when a view exists.
                View toastView = toast.getView();
                if (toastView != null) {
                    toastView.setBackgroundResource(R.drawable.toast);
                }
                toast.show();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("idno", idno);
                params.put("gsf", gsf);
                params.put("phone", phonenumber);
                params.put("androidid", androidid);
                params.put("action", "getMobiloanStatementAX");
                return params;
            }
        };

        // 60 second timeout
        final int MY_SOCKET_TIMEOUT_MS = 60000;
        // The first attempt waits 60000 ms. Volley's backoff adds timeout × 1.0 before the single
        // allowed retry, so the retry waits 120000 ms, and a server that never answers reaches the
        // error listener after about three minutes.
        statementRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(statementRequest, "statementProfile");
    }

    // formats a numeric string with two decimals; blank, "null" or unparsable values give 0.00
    public final String formatAmount(String value) {
        // TextUtils.isEmpty also returns true for null, so a null value gives "0.00" without being
        // parsed.
        if (TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value)) {
            return "0.00";
        }
        try {
            double d = Double.parseDouble(value);
            // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale, and
            // no grouping is added; "1234.5" becomes "1234.50" and "-7" becomes "-7.00".
            return String.format(Locale.ENGLISH, "%.2f", d);
        } catch (NumberFormatException ex) {
            return "0.00";
        }
    }
}
