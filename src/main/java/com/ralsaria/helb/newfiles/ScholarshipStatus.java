/*
 * Lets the user pick an academic year and lists the scholarship records returned for it. Picking a
 * year shows a one-row loading placeholder, then posts the stored id, gsf, phone and device id.
 * The response reaches parseStatusResponse on the UI thread through StatusListener and
 * StatusUpdateTask, which rebuilds the records list the adapter draws. Only items whose
 * academic_year matches the requested year are kept, and a single placeholder row stands in when
 * none match.
 */
package com.ralsaria.helb.newfiles;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.ui.InstitutionData;
import app.ui.ScheduleAdapter;

import network.RequestManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

public class ScholarshipStatus extends AppCompatActivity {
    /**
     * The spinner lists these after a prompt entry, so spinner position k selects academicYears[k
     * - 1]; position 1 is "2018/2019".
     */
    public static final String[] academicYears = {
            "2018/2019", "2019/2020", "2020/2021", "2021/2022",
            "2022/2023", "2023/2024", "2024/2025", "2025/2026", "2026/2027"
    };

    public RecyclerView recyclerView;
    public ScheduleAdapter adapter;
    /**
     * The adapter is given this list, and every change below is followed by notifyDataSetChanged.
     */
    public List<InstitutionData> records = new ArrayList<>();

    public AppController appController;
    public String baseUrl;
    public String requestUrl;
    public String idNo;
    public String phone;
    public String gsf;
    public String androidId;

    /**
     * Reads the API base URL when the activity object is constructed, before onCreate, so the
     * endpoint is fixed for this instance.
     */
    public ScholarshipStatus() {
        appController = AppController.getInstance();
        baseUrl = appController.getApiUrl();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_status);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            int insetBottom = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
            ).bottom;

            v.setPadding(
                    v.getPaddingLeft(),
                    v.getPaddingTop(),
                    v.getPaddingRight(),
                    insetBottom
            );

            return windowInsets;
        });
        // Load stored credentials
        SharedPreferences prefs = AppController.getEncryptedPreferences(this);
        // If encrypted preferences cannot be opened, all four values stay null.
        if (prefs != null) {
            idNo = prefs.getString("idno", "5");
            gsf = prefs.getString("gsf", "5");
            phone = prefs.getString("phonenumber", "5");
            androidId = prefs.getString("androidid", "4");
        }
        // Initialize request URL
        requestUrl = baseUrl + "ufbstudentdata";

        // Initialize RecyclerView and adapter
        recyclerView = findViewById(R.id.statList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ScheduleAdapter(this, records);
        recyclerView.setAdapter(adapter);

        // Setup spinner
        MaterialSpinner spinner = findViewById(R.id.spinner);
        // One slot longer than academicYears, with the prompt in slot 0 and the years shifted up
        // by one.
        String[] spinnerItems = new String[academicYears.length + 1];
        spinnerItems[0] = "Select academic year";
        System.arraycopy(academicYears, 0, spinnerItems, 1, academicYears.length);
        spinner.setItems(spinnerItems);

        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Position 0 is the prompt; it empties the list without sending a request.
                if (position == 0) {
                    records.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    showLoading();
                    fetchStatus(item);
                }
            }

        });
    }

    private void showServiceError() {
        new AlertDialog.Builder(this)
                .setMessage("Sorry, service unavailable. Contact customer care.")
                .setNegativeButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Adds to the list without clearing it, so callers clear first.
     */
    public final void showNoRecords() {
        InstitutionData emptyRecord = new InstitutionData();
        emptyRecord.campus = "No records found";
        emptyRecord.gSF = " ";
        emptyRecord.courseType = " ";
        emptyRecord.admissionYear = " ";
        emptyRecord.completionYear = " ";
        emptyRecord.studentId = " ";
        records.add(emptyRecord);
    }

    public final void showLoading() {
        records.clear();
        InstitutionData loadingRecord = new InstitutionData();
        loadingRecord.campus = "loading......";
        loadingRecord.gSF = "loading......";
        loadingRecord.courseType = "loading......";
        loadingRecord.admissionYear = "loading......";
        loadingRecord.completionYear = "loading......";
        loadingRecord.studentId = "loading......";
        records.add(loadingRecord);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * The listener carries the year so the response is filtered against the year that was actually
     * requested.
     */
    public void fetchStatus(String academicYear) {
        Request request = new StringRequest(
                Request.Method.POST,
                requestUrl,
                new StatusListener(this, academicYear),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("ScholarshipStatus", "Error fetching scholarship status: " + error.getMessage());
                        records.clear();
                        adapter.notifyDataSetChanged();
                        Snackbar.make(recyclerView, "Error loading data", Snackbar.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("idno", idNo);
                map.put("academicyear", academicYear);
                map.put("gsf", gsf);
                map.put("androidid", androidId);
                map.put("phone", phone);
                return map;
            }
        };

        // 60-second initial timeout with one retry, the same policy Profile uses.
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        60000,
                        1,
                        1.0f
                )
        );
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(request, "scholarship_status");
    }

    public final void parseStatusResponse(String response, String academicYear) {
        records.clear();

        // Null, blank or "[]" gives the single no-records row.
        if (response == null || response.trim().equals("[]") || TextUtils.isEmpty(response.trim())) {
            showNoRecords();
        } else {
            try {
                // A body that is not a JSON array, such as an object, throws here; a service error
                // is shown and the list stays empty.
                JSONArray jsonArray = new JSONArray(response);
                boolean hasMatch = false;

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);

                    String academicYearResponse = item.optString("academic_year", "");

                    // Compare with the academic year from the request
                    if (academicYearResponse.trim().equalsIgnoreCase(academicYear.trim())) {
                        hasMatch = true;
                        InstitutionData record = new InstitutionData();
                        record.campus = item.optString("studname", "-");
                        record.gSF = item.optString("semester", "-");
                        record.courseType = academicYearResponse;
                        record.admissionYear = item.optString("institution_Name", "-");
                        record.completionYear = item.optString("programme_Name", "-");
                        record.studentId = item.optString("paymentStatus", "-");
                        records.add(record);
                    }
                }

                if (!hasMatch) {
                    showNoRecords();
                }

            } catch (JSONException e) {
                Log.e("ScholarshipStatus", "JSON error: " + e.getMessage());
                showServiceError();
            }
        }

        // One notify after every branch covers the placeholder, the matched rows, or the empty
        // list after a parse error.
        adapter.notifyDataSetChanged();
    }
}
