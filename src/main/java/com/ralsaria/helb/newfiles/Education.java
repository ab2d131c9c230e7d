/*
 * Shows the user's institution, course, academic year and admission number, fetched from the
 * server using the ID number, phone and Android ID stored in encrypted preferences. onCreate loads
 * those values and starts a background reachability check. It then fetches only if the user data
 * is present and a Wi-Fi or cellular network is up; otherwise a dialog explains why.
 * handleEducationResponse accepts several JSON shapes and passes the first record to
 * displayEducation, which stores the fields back in preferences and fills the views. While the
 * activity is resumed, a network callback reopens or closes the error dialog as connectivity
 * changes. errorDialog is the shared state behind all of this: showError replaces it and
 * dismissErrorDialog clears it.
 */
package com.ralsaria.helb.newfiles;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.ralsaria.helb.R;
import com.ralsaria.helb.listviewfeed.app.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.RequestManager;

public class Education extends AppCompatActivity {
    private static final String TAG = "EducationActivity";
    public TextView institutionText, regYearText, admissionText, courseText, initialsText;
    public Button wrongButton,confirmButton;
    public String idNo, androidId, phoneNumber;

    public AlertDialog errorDialog;
    public ConnectivityManager connectivityManager;
    public ConnectivityManager.NetworkCallback networkCallback;
    public boolean serverReachable = false;
    public String baseUrl;
    public String apiUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education);
        // Only the bottom padding follows the system bars, so the buttons stay above the
        // navigation bar while the left, top and right padding are kept.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBars.bottom);
            return insets;
        });
        Log.d(TAG, "onCreate: Initializing Education activity");
        AppController appController = AppController.getInstance();
        apiUrl = appController.getApiUrl();
        baseUrl = apiUrl;
        bindViews();

        // loadUserData must run before hasUserData. The reachability check runs on its own thread
        // and does not hold back the fetch.
        loadUserData();
        checkServerReachability();

        // Missing user data gets a dialog without retry, since retrying cannot help; a missing
        // network gets a retry dialog.
        if (hasUserData()) {
            if (isNetworkConnected()) {
                fetchEducationData();
            } else {
                showError("No internet connection available.", true);
            }
        } else {
            showError("User data is missing. Please sign in again.", false);
        }
    }

    public final void checkServerReachability() {
        new Thread(() -> {
            // The value becomes true only when isUrlReachable returns exactly "reachable"; the
            // check runs off the main thread.
            serverReachable = "reachable".equals(AppController.getInstance().isUrlReachable(apiUrl));
            Log.d(TAG, "checkServerReachability: Server is " + (!serverReachable ? "unreachable" : "reachable"));
        }).start();
    }

    public final void bindViews() {
        institutionText = findViewById(R.id.mtv_id);
        courseText = findViewById(R.id.mtv_id2);
        regYearText = findViewById(R.id.mtv_id3);
        admissionText = findViewById(R.id.mtv_id4);
        initialsText = findViewById(R.id.initext);
        wrongButton = findViewById(R.id.wrong);
        confirmButton = findViewById(R.id.confirm);

        // Neither button finishes this activity, so Back from SendMail or MainActivity returns
        // here.
        wrongButton.setOnClickListener(v -> {
                Intent intent = new Intent(this,SendMail.class);
                startActivity(intent);
        });
        confirmButton.setOnClickListener(v ->
        {
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
                });

    }

    /**
     * Only Wi-Fi or cellular transports count. An active network with only another transport, such
     * as Ethernet, is treated as disconnected.
     */
    public final boolean isNetworkConnected() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        Network activeNetwork = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
    }

    public final boolean isEmptyValue(String value) {
        // "5" is the default that loadUserData uses for a missing idno or phonenumber, so a value
        // never stored counts as empty. "null" in any letter case, for example "NULL", also counts
        // as empty.
        return TextUtils.isEmpty(value) || "5".equals(value) || "null".equalsIgnoreCase(value);
    }

    public final boolean hasUserData() {
        return !isEmptyValue(idNo) && !isEmptyValue(phoneNumber);
    }

    public final void loadUserData() {
        SharedPreferences sharedPrefs = AppController.getEncryptedPreferences(this);
        // If the preferences are unavailable, the fields stay null, which isEmptyValue treats as
        // empty. The "4" default for androidid is not checked by hasUserData.
        if (sharedPrefs != null) {
            idNo = sharedPrefs.getString("idno", "5");
            phoneNumber = sharedPrefs.getString("phonenumber", "5");
            androidId = sharedPrefs.getString("androidid", "4");
        }
    }

    /**
     * This runs from onResume and onPause undoes it, so the callback is registered at most once at
     * a time. The callback object is created once and reused. On API 24 and above it follows the
     * default network; below that, it uses a request with default capabilities. Registration
     * errors are only logged.
     */
    public final void registerNetworkCallback() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (networkCallback == null) {
            networkCallback = new NetworkStateCallback(this);
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            } else {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error registering network callback", e);
        }
    }

    /**
     * Does nothing once the activity is finishing or destroyed, and closes any previous dialog
     * first so only one is tracked. Retry checks connectivity again and either fetches or opens a
     * new retry dialog. Cancel finishes the activity, and OK only closes the dialog.
     */
    public final void showError(String message, boolean allowRetry) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        dismissErrorDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(message)
                .setCancelable(false);

        if (allowRetry) {
            builder.setPositiveButton("Retry", (dialogInterface, i) -> {
                if (isNetworkConnected()) {
                    fetchEducationData();
                } else {
                    showError("Still no internet connection.", true);
                }
            });
            builder.setNegativeButton("Cancel", (dialogInterface, i) -> finish());
        } else {
            builder.setPositiveButton("OK", null);
        }
        errorDialog = builder.show();
    }

    public void fetchEducationData() {
        Log.d(TAG, "fetchEducationData: Requesting education data");
        String url = baseUrl + "androidinstitution2026";

        // On a network error the user gets a retry dialog. The retry policy matches registration:
        // 60 s, then one retry at 120 s.
        Request request = new StringRequest(Request.Method.POST, url,
                response -> handleEducationResponse(response),
                error -> {
                    Log.e(TAG, "fetchEducationData Error: " + error.getMessage());
                    showError("Could not load your education details.", true);
                }) {
            @Override
            public Map getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("idno", idNo);
                params.put("cell_phone", phoneNumber);
                params.put("androidid", androidId);
                params.put("appversion", "173");
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(request, "education_data");
    }

    public final void handleEducationResponse(String response) {
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) return;
            try {
                Log.d(TAG, "handleEducationResponse: " + response);
                // Trimming first keeps leading whitespace from defeating the "[" test below.
                String trimmedResponse = response.trim();

                // Handle Array response
                if (trimmedResponse.startsWith("[")) {
                    // An empty top-level array shows nothing and only logs the fact.
                    JSONArray jsonArray = new JSONArray(trimmedResponse);
                    if (jsonArray.length() > 0) {
                        displayEducation(jsonArray.getJSONObject(0));
                    } else {
                        Log.d(TAG, "handleEducationResponse: Empty array received");
                    }
                    return;
                }

                // Parse failures at any stage are only logged; no dialog appears and the views
                // keep their previous text.
                JSONObject jsonObject = new JSONObject(trimmedResponse);

                // Case 1: Root object IS the data object (e.g. {"InstitutionName": ...})
                if (!jsonObject.has("details")) {
                    displayEducation(jsonObject);
                    return;
                }

                Object detailsObj = jsonObject.get("details");

                // Case 2: Details is a JSONArray ("details":[{...}])
                if (detailsObj instanceof JSONArray) {
                    JSONArray detailsArray = (JSONArray) detailsObj;
                    if (detailsArray.length() > 0) {
                        displayEducation(detailsArray.getJSONObject(0));
                    }
                }
                // Case 3: Details is a JSONObject ("details":{...})
                else if (detailsObj instanceof JSONObject) {
                    displayEducation((JSONObject) detailsObj);
                }
                // Case 4: Details is a String ("details":"[{...}]" or "details":"{...}")
                else if (detailsObj instanceof String) {
                    // The string is not trimmed, so a details string that starts with a space
                    // matches neither branch and is ignored. For example,
                    // "details":"[{\"InstitutionName\":\"X\"}]" shows X.
                    String detailsStr = (String) detailsObj;
                    if (detailsStr.startsWith("[")) {
                        JSONArray detailsArray = new JSONArray(detailsStr);
                        if (detailsArray.length() > 0) {
                            displayEducation(detailsArray.getJSONObject(0));
                        }
                    } else if (detailsStr.startsWith("{")) {
                        displayEducation(new JSONObject(detailsStr));
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "handleEducationResponse: JSON Parsing Error", e);
            }
        });
    }

    public final void displayEducation(JSONObject eduObj) {
        // Extract data, falling back to an empty string
        String institution = eduObj.optString("InstitutionName", "");
        String course = eduObj.optString("CourseDescription", "");
        String year = eduObj.optString("ACADEMICYEAR", "");
        String regNo = eduObj.optString("ADMISSIONNUMBER", "");

        // Persist data
        SharedPreferences sharedPrefs = AppController.getEncryptedPreferences(this);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("INSTITUTIONNAME", institution);
            editor.putString("COURSEDESCRIPTION", course);
            editor.putString("reg_yr", year);
            editor.putString("reg_no", regNo);
            editor.apply();
        }

        // Update UI
        institutionText.setText(institution);
        courseText.setText(course);
        admissionText.setText(regNo);
        regYearText.setText(year);

        if (!TextUtils.isEmpty(institution)) {
            // Generate initials from the first and last name parts of the institution
            String[] nameParts = institution.trim().split("\\s+");
            if (nameParts.length > 0) {
                String firstIn = String.valueOf(nameParts[0].charAt(0));
                String lastIn = (nameParts.length > 1) ? String.valueOf(nameParts[nameParts.length - 1].charAt(0)) : "";
                String initials = (firstIn + lastIn).toUpperCase();
                initialsText.setText(initials);
            }
        }
    }

    public final void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            // Dismissing can throw if the window is already gone; the exception is ignored and the
            // reference is cleared anyway.
            try {
                errorDialog.dismiss();
            } catch (Exception ignored) {
            }
            errorDialog = null;
        }
    }

    /**
     * The class is static and holds the activity explicitly. ConnectivityManager calls it off the
     * main thread, so onLost posts to the UI thread and onAvailable goes through dismissDialog,
     * which posts itself.
     */
    public static class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
        public final Education activity;

        public NetworkStateCallback(Education activity) {
            this.activity = activity;
        }

        @Override
        public void onAvailable(Network network) {
            Log.d(TAG, "onAvailable: Network connected");
            activity.dismissDialog();
        }

        @Override
        public void onLost(Network network) {
            Log.d(TAG, "onLost: Network lost");
            activity.runOnUiThread(() -> activity.showError("Internet connection lost.", true));
        }
    }

    public final void dismissDialog() {
        // Posted to the UI thread because onAvailable arrives on a ConnectivityManager thread.
        runOnUiThread(() -> {
            // Unlike dismissErrorDialog, this leaves the errorDialog reference set. A dialog about
            // missing user data stays; one about fetching is closed and the fetch runs again.
            if (errorDialog != null && errorDialog.isShowing() && hasUserData()) {
                errorDialog.dismiss();
                fetchEducationData();
            }
        });
    }

    public final void unregisterNetworkCallback() {
        if (connectivityManager != null && networkCallback != null) {
            try {
                // Unregistering a callback that is not registered throws IllegalArgumentException,
                // for example after registration failed in registerNetworkCallback; that case is
                // ignored.
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerNetworkCallback();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterNetworkCallback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the dialog here keeps it from outliving the activity's window; the network
        // callback was already removed in onPause.
        dismissErrorDialog();
        Log.d(TAG, "onDestroy: Cleaning up resources");
    }

}
