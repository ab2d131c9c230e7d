/*
 * Shows the user's loan status for one academic year at a time. onCreate loads stored identity
 * values, sets up the list, and fills a spinner whose first entry is a prompt. Picking a year puts
 * a loading row in items and calls fetchStatus, which posts the identity values and the year to
 * getLoanStatusInfo2026. On the UI thread, handleStatusResponse rebuilds the shared items list
 * from the JSON array, keeping only rows whose academicyear matches the current selection, and
 * notifies the single adapter created in onCreate. A reply or error for a year that is no longer
 * selected is ignored.
 */
package com.ralsaria.helb.newfiles;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsaria.helb.R;
import com.ralsaria.helb.listviewfeed.app.AppController;
import com.google.android.material.snackbar.Snackbar;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.ui.LoanStatAdapter;
import app.ui.StatusItem;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

public class LoanStatus extends AppCompatActivity {

    /**
     * These years follow the prompt entry in the spinner, so spinner position n picks
     * academicYears[n - 1].
     */
    public static final String[] academicYears = {
            "2018/2019",
            "2019/2020",
            "2020/2021",
            "2021/2022",
            "2022/2023",
            "2023/2024",
            "2024/2025",
            "2025/2026",
            "2026/2027"
    };

    public RecyclerView recyclerView;
    public LoanStatAdapter adapter;
    /**
     * This is the only list the adapter reads. Every update clears and refills it in place and
     * then notifies, because the adapter is created once and never replaced.
     */
    public final List items = new ArrayList<>();
    public AppController appController;

    public String baseUrl;
    public String idNo;
    public String gsfNumber;
    public String phoneNumber;
    public String androidId;
    public String statusUrl;
    /**
     * Null until a year is picked. Picking the prompt entry does not reset it, and the request
     * callbacks compare their own year against it.
     */
    public String academicYear;

    /**
     * baseUrl is read from the AppController singleton here, before onCreate builds statusUrl from
     * it.
     */
    public LoanStatus() {
        appController = AppController.getInstance();
        baseUrl = appController.getApiUrl();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is started and this activity is finished,
        // so back always opens the main screen.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_status);

        // Handle window insets
        View root = findViewById(android.R.id.content);
        // Only the bottom padding changes, set to the system bars' bottom inset; the insets are
        // returned so they are passed on.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            int bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottom);
            return insets;
        });

        // Load user credentials
        SharedPreferences prefs = AppController.getEncryptedPreferences(this);
        if (prefs != null) {
            // When a key is absent, the default "5" or "4" is used; if no preferences are
            // returned, all four fields stay null.
            idNo = prefs.getString("idno", "5");
            gsfNumber = prefs.getString("gsf", "5");
            phoneNumber = prefs.getString("phonenumber", "5");
            androidId = prefs.getString("androidid", "4");
        }

        // The endpoint name is appended with no separator, so baseUrl must already end with one.
        statusUrl = baseUrl + "getLoanStatusInfo2026";

        // Setup RecyclerView
        recyclerView = findViewById(R.id.statList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LoanStatAdapter(this, items);
        recyclerView.setAdapter(adapter);

        MaterialSpinner spinner = findViewById(R.id.spinner);
        // Set spinner items with "Select academic year" as the first option
        String[] itemsWithPlaceholder = new String[academicYears.length + 1];
        itemsWithPlaceholder[0] = "Select academic year";
        System.arraycopy(academicYears, 0, itemsWithPlaceholder, 1, academicYears.length);
        spinner.setItems(itemsWithPlaceholder);

        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Ignore the placeholder option (position 0)
                if (position == 0) {
                    // Clear adapter so nothing is shown
                    items.clear();
                    adapter.notifyDataSetChanged();
                    return;
                }
                // item is the chosen string; for example, position 3 gives "2020/2021".
                academicYear = item;
                // Any earlier rows are replaced right away by one loading row, before the request
                // is sent.
                items.clear();
                StatusItem loadingItem = new StatusItem();
                loadingItem.loanStatusDesc = "loading......";
                loadingItem.academicYear = "loading......";
                loadingItem.admCategoryDesc = "loading......";
                loadingItem.applicantTypeDesc = "loading......";
                loadingItem.productName = "loading......";
                loadingItem.institutionName = "loading......";
                loadingItem.loanSerialNo = "loading......";
                items.add(loadingItem);
                adapter.notifyDataSetChanged();
                fetchStatus(idNo, academicYear);
            }
        });

        spinner.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
            @Override
            public void onNothingSelected(MaterialSpinner spinner) {
                // The snackbar is anchored on the spinner view that reports the empty selection.
                Snackbar.make(spinner, "Nothing selected", Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetch status based on academic year selected
     */
    public void fetchStatus(String idNo, String academicYear) {
        // Each call queues a separate request and earlier ones are not cancelled, so with quick
        // spinner changes replies can arrive in any order; a reply or error for a year no longer
        // picked is dropped.
        Request statusRequest = new StringRequest(Request.Method.POST, statusUrl,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        // The body arrives as an Object and is cast to String before it is handled
                        // on the UI thread.
                        handleResponse((String) o);
                    }

                    public void handleResponse(final String response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // academicYear here is the parameter captured for this request,
                                // and LoanStatus.this.academicYear is the live selection. For
                                // example, a reply for "2019/2020" that arrives after the user
                                // switched to "2021/2022" is dropped.
                                if (!isFinishing() && !isDestroyed() && academicYear.equals(LoanStatus.this.academicYear)) {
                                    handleStatusResponse(response);
                                }
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("LoanStatus", "Error fetching status: " + error.getMessage());
                        if (!academicYear.equals(LoanStatus.this.academicYear)) {
                            return;
                        }
                        // Clearing removes the loading row, so an error leaves an empty list plus
                        // a snackbar anchored on the recycler view.
                        items.clear();
                        adapter.notifyDataSetChanged();
                        Snackbar.make(recyclerView, "Error loading data. Please try again.", Snackbar.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map getParams() {
                Map<String, String> params = new HashMap<>();
                // idno is read from the field, not from fetchStatus's idNo parameter, while
                // academicyear is the year captured for this request.
                params.put("idno", LoanStatus.this.idNo);
                params.put("academicyear", academicYear);
                params.put("gsf", gsfNumber);
                params.put("androidid", androidId);
                params.put("phone", phoneNumber);
                params.put("action", "getMobiloanStatusAX");
                return params;
            }
        };

        final int timeout = 60000;
        // The first attempt waits 60000 ms. Volley's backoff adds timeout × 1.0 before the single
        // retry, so the retry waits 120000 ms.
        statusRequest.setRetryPolicy(
                new DefaultRetryPolicy(timeout, 1, 1.0F));
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(statusRequest, "statprofile");
    }

    /**
     * Handle server response: parse JSON, filter by selected year, and update adapter
     */
    public final void handleStatusResponse(String response) {
        // The list is cleared first, so the loading row is gone on every path, including the JSON
        // error path.
        items.clear();

        // A null, blank, or "[]" reply (checked after trimming) gives one "No records found" row
        // instead of an empty list.
        if (response == null || response.trim().equals("[]") || TextUtils.isEmpty(response.trim())) {
            StatusItem emptyItem = new StatusItem();
            emptyItem.loanStatusDesc = "No records found";
            emptyItem.academicYear = " ";
            emptyItem.admCategoryDesc = " ";
            emptyItem.applicantTypeDesc = " ";
            emptyItem.productName = " ";
            emptyItem.institutionName = " ";
            emptyItem.loanSerialNo = " ";
            emptyItem.courseName = " ";
            emptyItem.amount = " ";
            items.add(emptyItem);
            adapter.notifyDataSetChanged();
            return;
        }

        try {
            // Rows are added to items one by one, so if a later element fails to parse, rows
            // already added stay and are shown along with the error dialog.
            JSONArray jsonArray = new JSONArray(response);
            // The field is used as it is when the reply arrives; replies for another year are
            // dropped before this. With no selection, no row matches.
            String selectedYear = (academicYear != null) ? academicYear.trim() : null;
            int validCount = 0;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                StatusItem item = new StatusItem();
                item.loanStatusDesc = obj.optString("loan_status_desc", "-");
                item.academicYear = obj.optString("academicyear", "-");
                item.admCategoryDesc = obj.optString("adm_category_desc", "-");
                item.applicantTypeDesc = obj.optString("applicant_type_desc", "-");
                item.productName = obj.optString("productname", "-");
                item.loanSerialNo = obj.optString("loanserialno", "-");
                item.institutionName = obj.optString("institutionname", "-");
                item.courseName = obj.optString("coursename", "-");

                // --- Amount mapping logic ---
                item.amount = obj.optString("upkeep_amount", "0.00");
                String productName = obj.optString("productname", "-");

                // The comparison is exact and case-sensitive. Rows with productname "JL" or "PS"
                // show tuition_amount, and any other row, including "ps", shows upkeep_amount;
                // either one defaults to "0.00".
                if (productName.equals("JL") || productName.equals("PS")) {
                    item.amount = obj.optString("tuition_amount", "0.00");
                } else {
                    item.amount = obj.optString("upkeep_amount", "0.00");
                }

                // Matching ignores case and surrounding spaces, so " 2020/2021" matches a selected
                // "2020/2021". A row without academicyear gets "-" and never matches.
                if (selectedYear != null &&
                        !TextUtils.isEmpty(item.academicYear) &&
                        item.academicYear.trim().equalsIgnoreCase(selectedYear)) {
                    items.add(item);
                    validCount++;
                }
            }

            // This row is used when the reply had entries but none for the selected year; an empty
            // array already returned earlier with a different message.
            if (validCount == 0) {
                StatusItem emptyItem = new StatusItem();
                emptyItem.loanStatusDesc = "No records found for selected academic year";
                emptyItem.academicYear = selectedYear != null ? selectedYear : "-";
                emptyItem.admCategoryDesc = " ";
                emptyItem.applicantTypeDesc = " ";
                emptyItem.productName = " ";
                emptyItem.institutionName = " ";
                emptyItem.loanSerialNo = " ";
                emptyItem.courseName = " ";
                emptyItem.amount = " ";
                items.add(emptyItem);
            }

        } catch (JSONException e) {
            // items has already been cleared, and may hold rows added before the failure; the
            // notify below still runs after the dialog is shown.
            Log.e("LoanStatus", "JSON error: " + e.getMessage());
            showServiceError();
        }

        // One notify covers every path that reaches this point, including the catch.
        adapter.notifyDataSetChanged();
    }

    /**
     * setCancelable is not called, so unlike the statement screen's dialog, this one can also be
     * closed with back or an outside tap.
     */
    public final void showServiceError() {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage("Sorry, service unavailable. Please contact customer care.")
                .setNegativeButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
