/*
 * Shows the signed-in user's profile and payment number, fetched by two independent POST requests
 * once the stored id and phone are checked. onCreate loads those values from encrypted
 * preferences. It then either shows a blocking error dialog or, with a Wi-Fi or cellular network,
 * starts both fetches. Each response is parsed on the UI thread, written to the views and partly
 * saved back to preferences. All error paths share one errorDialog field, and a network callback,
 * registered in onResume and removed in onPause, closes or raises that dialog as connectivity
 * changes.
 */
package com.ralsaria.helb.newfiles;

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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ralsaria.helb.R;
import com.ralsaria.helb.listviewfeed.app.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.RequestManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import com.android.volley.toolbox.StringRequest;

public class Profile extends AppCompatActivity {

    private static final String TAG = "ProfileActivity";
    private static final String appversion = "173";

    // Base URL
    public String baseUrl;

    // UI Components
    public TextView nameView, idView, emailView, phoneView, paymentView, initialsView;
    public Button wrongButton, confirmButton;
    public AlertDialog errorDialog;

    // Shared preferences values
    public String idNo;
    public String androidId;
    public String phoneNumber;

    // Network state tracking
    public ConnectivityManager connectivityManager;
    public ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Written from a background thread by checkServerReachability; stays false until that check
     * finishes.
     */
    public boolean serverReachable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Pads the root view's bottom by the system-bar inset and keeps the other padding, so
        // content does not sit under the navigation bar; returning the insets unchanged leaves
        // them available to child views.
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
        Log.d(TAG, "onCreate: Initializing Profile activity");

        // Both request URLs are built by appending an endpoint name to this value, so it must be
        // read before any fetch starts.
        baseUrl = AppController.getInstance().getApiUrl();

        // Views must exist before any response handler writes to them, and the id and phone must
        // be loaded before hasUserData runs; if preferences cannot be opened, idNo stays null and
        // the missing-data dialog appears.
        initViews();
        loadUserData();
        checkServerReachability();

        if (!hasUserData()) {
            showErrorDialog("User data is missing. Please sign in again.", false);
            return;
        }

        // The two fetches run side by side, and each shows its own error dialog if it fails.
        if (isNetworkConnected()) {
            fetchProfileData();
            fetchPaymentNumber();
        } else {
            showErrorDialog("No internet connection available.", true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the callback is registered only while the screen is in the
        // foreground; registering the same callback object twice without unregistering makes
        // ConnectivityManager throw.
        registerNetworkCallback();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterNetworkCallback();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissErrorDialog();
        Log.d(TAG, "onDestroy: Cleaning up resources");
    }

    private void checkServerReachability() {
        // The check runs on its own thread and stores true only when the result is exactly
        // "reachable"; any other string, including null, leaves false.
        new Thread(() -> {
            AppController appController = AppController.getInstance();
            String result = appController.isUrlReachable(baseUrl);
            serverReachable = "reachable".equals(result);
            Log.d(TAG, "checkServerReachability: Server is " + (serverReachable ? "reachable" : "unreachable"));
        }).start();
    }

    private void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            // Any exception from dismiss is swallowed so cleanup in onDestroy cannot throw; the
            // field is cleared only if the dialog was showing, so a hidden dialog stays
            // referenced.
            try {
                errorDialog.dismiss();
            } catch (Exception e) {
            }
            errorDialog = null;
        }
    }

    /**
     * Callable from any thread; unlike dismissErrorDialog it leaves errorDialog set. A dialog about
     * missing user data stays; one about fetching is closed and both parts are fetched again.
     */
    void dismissErrorDialogOnUiThread() {
        runOnUiThread(() -> {
            if (errorDialog != null && errorDialog.isShowing() && hasUserData()) {
                errorDialog.dismiss();
                fetchProfileData();
                fetchPaymentNumber();
            }
        });
    }

    private void initViews() {
        nameView = findViewById(R.id.mtv_id);
        idView = findViewById(R.id.mtv_id2);
        emailView = findViewById(R.id.mtv_id3);
        phoneView = findViewById(R.id.mtv_id4);
        paymentView = findViewById(R.id.mtv_id5);
        initialsView = findViewById(R.id.initext);
        wrongButton = findViewById(R.id.wrong);
        confirmButton = findViewById(R.id.confirm);

        // Both buttons open a new screen on top of this one without finishing it, so back returns
        // here.
        wrongButton.setOnClickListener(view -> {
            Intent intent = new Intent(Profile.this, SendMail.class);
            startActivity(intent);
        });

        confirmButton.setOnClickListener(view -> {
            Intent intent = new Intent(Profile.this, Education.class);
            startActivity(intent);
        });
    }

    /**
     * Creates the ConnectivityManager on first use, shared with callback registration. When there
     * are no capabilities, as with no active network, the result is false; a network that is
     * neither Wi-Fi nor cellular, such as Ethernet alone, also gives false.
     */
    private boolean isNetworkConnected() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        Network activeNetwork = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        return capabilities != null &&
                (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
    }

    /**
     * "5" is the fallback loadUserData passes to getString for idno and phonenumber, so a missing
     * key counts as blank, as does an empty value or the text "null" in any case.
     */
    private boolean isBlank(String value) {
        return TextUtils.isEmpty(value)
                || "5".equals(value)
                || "null".equalsIgnoreCase(value);
    }

    /**
     * androidId is not checked, so its fallback "4" still lets the fetches run.
     */
    private boolean hasUserData() {
        return !isBlank(idNo)
                && !isBlank(phoneNumber);
    }

    private void loadUserData() {
        Log.d(TAG, "loadUserData: Loading user data from SharedPreferences");
        SharedPreferences prefs = AppController.getEncryptedPreferences(Profile.this);
        if (prefs != null) {
            idNo = prefs.getString("idno", "5");
            phoneNumber = prefs.getString("phonenumber", "5");
            androidId = prefs.getString("androidid", "4");
        }
    }

    private void registerNetworkCallback() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        // Created once and reused across resume cycles; it holds this activity so it can reach the
        // dialog methods.
        if (networkCallback == null) {
            networkCallback = new ProfileNetworkCallback(Profile.this);
        }

        try {
            // From API 24 the default-network callback is used; earlier versions register with a
            // default NetworkRequest. A failed registration is only logged, and the later
            // unregister tolerates a callback that was never registered.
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
     * Returns early once the activity is finishing or destroyed, since no dialog can be attached
     * then. Any earlier dialog is closed first, so when both fetches fail only the later message
     * stays. The dialog cannot be dismissed by back or an outside tap. With showRetry it offers
     * Retry, which re-checks the network and either refetches both parts or shows a fresh dialog,
     * and Cancel, which finishes the activity; otherwise OK just closes it.
     */
    void showErrorDialog(String message, boolean showRetry) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        dismissErrorDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(message)
                .setCancelable(false);

        if (showRetry) {
            builder.setPositiveButton("Retry", (dialog, which) -> {
                if (isNetworkConnected()) {
                    fetchProfileData();
                    fetchPaymentNumber();
                } else {
                    showErrorDialog("Still no internet connection.", true);
                }
            });

            builder.setNegativeButton("Cancel", (dialog, which) -> finish());
        } else {
            builder.setPositiveButton("OK", null);
        }

        errorDialog = builder.show();
    }

    private void unregisterNetworkCallback() {
        if (connectivityManager != null && networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * 60-second initial timeout and one retry with backoff multiplier 1.0, then queued in the
     * shared RequestManager queue under the given tag.
     */
    public final void addRequest(StringRequest request, String tag) {
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        60000,
                        1,
                        1.0f
                )
        );
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(request, tag);
    }

    public void fetchPaymentNumber() {
        Log.d(TAG, "fetchPaymentNumber: Requesting payment number");

        String url = baseUrl + "getMiniAccountInfo2026";

        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                response -> handlePaymentResponse(response),
                error -> {
                    Log.e(TAG, "fetchPaymentNumber Error: " + error.getMessage());
                    showErrorDialog("Could not load your payment number.", true);
                }
        ) {
            // Volley calls getParams when it encodes the POST form body, so idNo, androidId and
            // phoneNumber are read at send time, not when the request is built.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("idno", idNo);
                map.put("androidid", androidId);
                // The phone is sent under "phoneNumber" here but under "cell_phone" in
                // fetchProfileData.
                map.put("phoneNumber", phoneNumber);
                map.put("action", "paymentnumber");
                map.put("appversion", appversion);
                return map;
            }
        };

        addRequest(request, "payment_number");
    }

    public void fetchProfileData() {
        Log.d(TAG, "fetchProfileData: Requesting profile data");

        String url = baseUrl + "androidpersonal2026";

        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                response -> handleProfileResponse(response),
                error -> {
                    Log.e(TAG, "fetchProfileData Error: " + error.getMessage());
                    showErrorDialog("Could not load your profile details.", true);
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("idno", idNo);
                map.put("cell_phone", phoneNumber);
                map.put("androidid", androidId);
                map.put("appversion", appversion);
                map.put("action", "androidpersonal");
                return map;
            }
        };

        addRequest(request, "profile_data");
    }

    public final void handlePaymentResponse(String response) {
        // Runs the body on the UI thread, at once if already there, and drops the result once the
        // activity is finishing or destroyed, so a closing screen's views are not touched.
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) return;

            try {
                Log.d(TAG, "handlePaymentResponse: " + response);

                // Check if response starts with '[' (array)
                if (response.trim().startsWith("[")) {
                    // A top-level array is ignored without parsing, and the payment view keeps its
                    // text.
                    return;
                }

                // Parse as JSON Object
                JSONObject jsonObject = new JSONObject(response);
                // Only an object with PAYMENTNUMBER changes anything: the value is saved under
                // "paymentnumber" and shown. Any other object, or text that is not JSON and so
                // throws JSONException, leaves the view as it was.
                if (jsonObject.has("PAYMENTNUMBER")) {
                    String paymentNumber = jsonObject.getString("PAYMENTNUMBER");

                    // Save to preferences
                    SharedPreferences prefs = AppController.getEncryptedPreferences(Profile.this);
                    if (prefs != null) {
                        prefs.edit().putString("paymentnumber", paymentNumber).apply();
                    }

                    // Update UI
                    paymentView.setText(paymentNumber);
                }

            } catch (JSONException e) {
                Log.e(TAG, "handlePaymentResponse: JSON Parsing Error", e);
            }
        });
    }

    public final void handleProfileResponse(String response) {
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) return;

            try {
                Log.d(TAG, "handleProfileResponse: " + response);

                // Check if response starts with '[' (array)
                if (response.trim().startsWith("[")) {
                    // A top-level array is parsed only to log whether it is empty; in both cases
                    // nothing is shown.
                    JSONArray jsonArray = new JSONArray(response);

                    // Handle empty array
                    if (jsonArray.length() == 0) {
                        Log.d(TAG, "handleProfileResponse: Empty array received");
                        return;
                    }

                    return;
                }

                // Parse as JSON Object
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("details")) {
                    // "details" holds the array as a JSON string, so it is read as text and parsed
                    // a second time; an element that is not an object throws JSONException after
                    // the earlier elements have already been applied.
                    String detailsString = jsonObject.getString("details");
                    JSONArray detailsArray = new JSONArray(detailsString);

                    // Every element overwrites the same views, so with several elements the last
                    // one stays on screen.
                    for (int i = 0; i < detailsArray.length(); i++) {
                        JSONObject item = detailsArray.getJSONObject(i);
                        populateProfile(item);
                    }
                }

            } catch (JSONException e) {
                Log.e(TAG, "handleProfileResponse: JSON Parsing Error", e);
            }
        });
    }

    /**
     * Missing keys become empty strings; only full name and email are saved to preferences, while
     * id and phone are only shown.
     */
    public final void populateProfile(JSONObject obj) {
        String fullname = obj.optString("full_name", "");
        String idno = obj.optString("id_no", "");
        String email = obj.optString("email_add", "");
        String phone = obj.optString("cell_phone", "");

        // Save to preferences
        SharedPreferences prefs = AppController.getEncryptedPreferences(this);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("fullname", fullname);
            editor.putString("email", email);
            editor.apply();
        }

        // Update UI
        nameView.setText(fullname);
        idView.setText(idno);
        emailView.setText(email);
        phoneView.setText(phone);

        // Generate initials
        if (!TextUtils.isEmpty(fullname)) {
            String[] nameParts = fullname.trim().split("\\s+");
            if (nameParts.length > 0) {
                String firstInitial = String.valueOf(nameParts[0].charAt(0));
                String lastInitial = nameParts.length > 1
                        ? String.valueOf(nameParts[nameParts.length - 1].charAt(0))
                        : "";
                initialsView.setText(
                        (firstInitial + lastInitial).toUpperCase()
                );
            }
        }
    }
}
