/*
 * Fetches a JSON list of loan records from the server and shows them in a RecyclerView. onCreate
 * reads the user's identifying values from encrypted preferences, shows one "loading" row and
 * calls loadOpenLoans. That method POSTs those values and, on reply, replaces the list with one
 * row per JSON object, or with a single "unavailable" row when the reply is empty. A reply that
 * does not parse leaves the list as it was and shows a dialog that only dismisses itself. A
 * network failure shows a dialog whose button finishes the activity, and neither path acts once
 * the activity is finishing or destroyed.
 */
package com.ralsaria.helb;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.LoanItem;
import app.ui.OloanAdapter;

import com.ralsaria.helb.listviewfeed.app.AppController;
import com.ralsaria.helb.newfiles.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import network.RequestManager;

import com.android.volley.RequestQueue;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class One extends AppCompatActivity {
    public RequestQueue requestQueue;
    public String baseUrl;
    public AppController controller;
    public String defaultUrl;
    public String idNo;
    public String phoneNumber;
    public String gsf;
    public String androidId;
    public String type;
    public RecyclerView recyclerView;
    public OloanAdapter adapter;
    public One self = this;

    /**
     * The API URL is read once, at construction and before onCreate, and is only copied into
     * baseUrl there; every request in this class is built from baseUrl.
     */
    public One() {

        controller = AppController.getInstance();
        defaultUrl = controller.getApiUrl();

    }

    /**
     * Sends one POST carrying the stored identity values and, when a reply arrives, swaps the
     * list's adapter for one built from it, so each call rebuilds the list from the server's
     * latest answer.
     */
    public void loadOpenLoans() {
        Request stringRequest;

        stringRequest = new StringRequest(

                Request.Method.POST, baseUrl+"opendynamicussdproducts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    // Check if loans are available or the response is empty
                    public void handleResponse(final String response) {
                        // The list is rebuilt inside runOnUiThread so the view changes happen on
                        // the main thread, whichever thread hands over the reply.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reply can land after the user has left; creating views,
                                // adapters or dialogs for a finishing or destroyed activity would
                                // fail, so the reply is dropped.
                                if (isFinishing() || isDestroyed()) {
                                    return;
                                }

                                // Only an exactly empty body or the exact text "[]" counts as no
                                // loans; "[ ]" or "[]" with a trailing newline falls through to
                                // parsing, which yields an empty list and so an empty screen with
                                // no placeholder row.
                                if (response.equals("[]") || response.equals("")) {
                                    // Set placeholder loan data
                                    List<LoanItem> loanList = new ArrayList<>();
                                    // Every field carries the same label, e.g. a stored type of
                                    // "Grant" shows "Grant unavailable"; with no type stored it
                                    // reads "5 unavailable", and with no preferences object at all
                                    // "null unavailable".
                                    LoanItem li = new LoanItem();
                                    li.id = type + " unavailable";
                                    li.name = type + " unavailable";
                                    li.type = type + " unavailable";
                                    li.value = type + " unavailable";
                                    li.idcre = type + " unavailable";
                                    li.productId = type + " unavailable";
                                    li.productCode = type + " unavailable";
                                    li.studentGrouping = type + " unavailable";
                                    li.academicYear = type + " unavailable";
                                    li.status = type + " unavailable";
                                    li.closeDate = type + " unavailable";
                                    li.partnership = type + " unavailable";
                                    loanList.add(li);

                                    // Update UI
                                    recyclerView = findViewById(R.id.openloanslist);
                                    // A new adapter replaces the "loading" one set in onCreate
                                    // rather than updating it in place.
                                    adapter = new OloanAdapter(self, loanList);
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setLayoutManager(new LinearLayoutManager(self));
                                    return;
                                }

                                try {
                                    // Parse JSON array into dynamic loan list
                                    List<LoanItem> loanList = new ArrayList<>();
                                    // Each of the twelve keys is read with getString, so one
                                    // missing key in any element, or a body that is not a JSON
                                    // array, throws and discards the whole list; no partial list
                                    // is shown.
                                    JSONArray array = new JSONArray(response);
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject o = array.getJSONObject(i);
                                        LoanItem li = new LoanItem();
                                        li.id = o.getString("id");
                                        li.name = o.getString("name");
                                        li.type = o.getString("type");
                                        li.value = o.getString("value");
                                        li.idcre = o.getString("idcre");
                                        li.productId = o.getString("productid");
                                        li.productCode = o.getString("productcode");
                                        li.studentGrouping = o.getString("studentgrouping");
                                        li.academicYear = o.getString("academicyear");
                                        li.status = o.getString("status");
                                        li.closeDate = o.getString("closedate");
                                        li.partnership = o.getString("partnership");
                                        loanList.add(li);
                                    }

                                    // Update UI with actual loans
                                    recyclerView = findViewById(R.id.openloanslist);
                                    adapter = new OloanAdapter(self, loanList);
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setLayoutManager(new LinearLayoutManager(self));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // On a parse failure the screen keeps whatever adapter it had,
                                    // normally the single "loading" row, and this dialog only
                                    // dismisses itself without asking again.
                                    new AlertDialog.Builder(self)
                                            .setMessage("Please wait")
                                            .setCancelable(false)
                                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                            }
                        });
                    }
                },

                // Handle network errors
                error -> {
                    // Any network failure, including the final timeout, shows this dialog. Its
                    // only button closes the activity. Dropped once the user has left, as the
                    // replies are.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(self);
                    builder.setMessage("Try switching Mobile network.Contact customer care if the issue persist")
                            .setCancelable(false)
                            .setPositiveButton("ok", new FinishOnClickListener(self));
                    builder.create().show();
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls this when it builds the form body, so the field values at send time
                // are used, not those at the moment the request object was created.
                Map<String, String> params = new HashMap<>();
                params.put("action", "opendynamicussdproducts");
                params.put("idno", idNo);
                params.put("gsf", gsf);
                params.put("phone", phoneNumber);
                params.put("androidid", androidId);
                params.put("type", type);

                params.put("version", "173");

                return params;
            }
        };

// Add the retry policy: timeout in milliseconds, max retries, and backoff multiplier
        int socketTimeout = 60 * 1000; // 60 seconds
        // With a 60 000 ms timeout, one retry and multiplier 1.0, the first attempt waits 60 s and
        // the retry 60 000 + 60 000 × 1.0 = 120 000 ms, so the error dialog can take about three
        // minutes to appear.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                socketTimeout,
                1,  // maximum number of retries
                1.0F
        );
        stringRequest.setRetryPolicy(retryPolicy);

        // The request is queued through RequestManager under the tag "statprofile", so it can be
        // cancelled together with other requests carrying that tag.
        RequestManager.getInstance(this).addToRequestQueue(stringRequest, "statprofile");
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_oloans);

        baseUrl = defaultUrl;
        requestQueue = Volley.newRequestQueue(this);

        // Missing keys fall back to "5", or "4" for the Android id; if no preferences object is
        // returned, all five fields stay null.
        SharedPreferences prefs = AppController.getEncryptedPreferences(this);
        if (prefs != null) {
            idNo = prefs.getString("idno", "5");
            gsf = prefs.getString("gsf", "5");
            phoneNumber = prefs.getString("phonenumber", "5");
            type = prefs.getString("type", "5");
            androidId = prefs.getString("androidid", "4");
        }

        recyclerView = findViewById(R.id.openloanslist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<LoanItem> loanList = new ArrayList<>();

        // A single placeholder row, every field reading e.g. "Grant loading", fills the list until
        // the server answers.
        LoanItem li = new LoanItem();

        li.id = type + " loading";
        li.name = type + " loading";
        li.type = type + " loading";
        li.value = type + " loading";
        li.idcre = type + " loading";
        li.productId = type + " loading";
        li.productCode = type + " loading";
        li.studentGrouping = type + " loading";
        li.academicYear = type + " loading";
        li.status = type + " loading";
        li.closeDate = type + " loading";
        li.partnership = type + " loading";

        loanList.add(li);

        adapter = new OloanAdapter(this, loanList);
        recyclerView.setAdapter(adapter);

        // This must come after the preferences are read, since getParams sends the fields they
        // fill.
        loadOpenLoans();

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity and still passes the key to the superclass, so the default back
        // handling also runs for this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(One.this, MainActivity.class));
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

}
