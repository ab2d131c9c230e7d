/*
 * Runs a phone-number sign-in screen. It validates the entered number, confirms a Wi-Fi or
 * cellular link and a reachable API server, then posts the number with device identifiers and
 * routes on the JSON reply. onCreate binds views, checks for root, asks for phone-state permission
 * and reads the identifiers into fields that the request reads later. The reachability probe runs
 * on a background thread and returns to the UI thread. The Volley reply then goes through
 * SignInRequest to handleSignInResponse or onVolleyError, and both clear the loading state. A
 * network callback, registered only while the screen is resumed, clears loading on a full loss and
 * checks again when a network returns after that loss.
 */
package com.ralsaria.helb.newfiles;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralsaria.helb.R;
import com.ralsaria.helb.listviewfeed.app.AppController;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.scottyab.rootbeer.RootBeer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import device.DeviceInfo;
import network.RequestManager;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

public class nwsignin extends AppCompatActivity {

    /**
     * Both fields are read when the activity object is constructed, before onCreate, so
     * AppController must already hold its instance and API URL by then. baseUrl is the address
     * probed for reachability.
     */
    public final AppController appController = AppController.getInstance();
    public final String baseUrl = appController.getApiUrl();
    public String appName;
    public String url;

    public AVLoadingIndicatorView loadingIndicator;
    public TextInputLayout phoneInputLayout;
    public TextInputEditText phoneInput;
    public Button signInButton;

    /**
     * Null until the first tap. onSignInClicked assigns it before validating, so it holds the last
     * trimmed entry even when validation rejects it.
     */
    public String phoneNumber;
    /**
     * Filled by loadDeviceInfo. They stay null until it runs, and any getter that returns null
     * leaves the string "undefined" instead.
     */
    public String gsfId, serial, androidId, imei, uuid, deviceInfo, networkOperator, simOperator, appVersion;

    /**
     * The same callback instance is kept so that onPause unregisters exactly what onResume
     * registered.
     */
    public ConnectivityManager connectivityManager;
    public ConnectivityManager.NetworkCallback networkCallback;
    /** Set by onLost, so onAvailable re-checks only for a network that returns after a loss. */
    public boolean connectionLost;
    /**
     * Only the latest dialog from showLoadingDialog is kept here, and that is the one hideLoading
     * dismisses.
     */
    public AlertDialog loadingDialog;

    // ====================== Lifecycle ======================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsignin);

        appName = getString(R.string.oneandroidapp);
        // The sign-in endpoint is the API base with the app-name string appended directly. No
        // separator is added here.
        url = baseUrl + appName;

        // bindViews runs first because the later steps may show dialogs or load data that the
        // click handler and the loading helpers depend on.
        bindViews();
        setupPrivacyPolicyLink();
        checkRootedDevice();
        requestPhonePermission();
        // This only builds the callback. onResume, which follows onCreate, does the registering.
        initNetworkCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here pairs with unregistration in onPause, so the callback is registered at
        // most once at a time; registering the same callback twice throws. The default request
        // reports networks broadly, and hasNetworkTransport narrows them to Wi-Fi or cellular.
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.registerNetworkCallback(
                new NetworkRequest.Builder().build(),
                networkCallback
            );
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result matters. An empty result
        // array, as when the request is interrupted, counts as a denial and shows the rationale.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadDeviceInfo();
            } else {
                showPermissionRationale();
            }
        }
    }

    // ====================== Init ======================
    private void bindViews() {
        phoneInputLayout = findViewById(R.id.til_phone_number);
        phoneInput = findViewById(R.id.et_phone_number);
        signInButton = findViewById(R.id.btn_register);
        loadingIndicator = findViewById(R.id.loading_indicator);

        // The Retry button of the network error dialog enters this same path, so every attempt
        // re-reads and re-validates the field.
        signInButton.setOnClickListener(v -> onSignInClicked());

        // The optional "indicator" extra picks the loading-indicator style. Without it, the
        // layout's default style is kept.
        String indicator = getIntent().getStringExtra("indicator");
        if (indicator != null) {
            loadingIndicator.setIndicator(indicator);
        }
    }

    private void initNetworkCallback() {
        // This must be set before isNetworkAvailable runs. Taps can only arrive after onCreate, so
        // it always is.
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // This runs off the UI thread. checkServerReachability posts its dialog and does
                // its work on its own thread, so it can be called from here. phoneNumber is
                // non-null only after sign-in was tapped, so a network returning after a loss
                // re-checks once for the last entered number. Networks already up when the
                // callback is registered do not.
                NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(network);
                if (caps != null && hasNetworkTransport(caps) && phoneNumber != null && connectionLost) {
                    // The flag is cleared before the check starts, so a second onAvailable for
                    // another network does not start a second check.
                    connectionLost = false;
                    // showLoading changes views, so it is posted to the UI thread from this
                    // callback thread.
                    runOnUiThread(() -> showLoading());
                    checkServerReachability();
                }
            }

            @Override
            public void onLost(Network network) {
                // A network lost while another Wi-Fi or cellular one stays up is no loss of
                // connection.
                if (isNetworkAvailable()) return;
                // Once this is set, the next qualifying onAvailable runs the check again.
                // hideLoading re-enables the button, but a Volley request already queued is not
                // cancelled here.
                connectionLost = true;
                runOnUiThread(() -> {
                    hideLoading();
                    showErrorDialog("Internet connection lost. Please check your connection.");
                });
            }
        };
    }

    // ====================== Actions ======================
    public final void onSignInClicked() {
        phoneNumber = phoneInput.getText().toString().trim();
        if (!validatePhoneNumber(phoneNumber)) return;

        // Disabling the button stops a second tap from starting another check until hideLoading
        // runs.
        showLoading();

        if (isNetworkAvailable()) {
            checkServerReachability(); // thread handled inside
        } else {
            showErrorDialog("No internet connection. Please check your network settings.");
            // With no Wi-Fi or cellular link, no server check is made and the button is enabled
            // again.
            hideLoading();
        }
    }

    private void checkServerReachability() {
        // This is posted to the UI thread because onAvailable calls the method from a callback
        // thread. The dialog's OK only closes it and does not stop the check.
        runOnUiThread(() -> showLoadingDialog("Connecting to server... Please wait."));

        new Thread(() -> {
            // This is a blocking call, so it stays off the UI thread. "reachable" goes on to the
            // request and "exception" is reported as a timeout. Any other value is appended to the
            // message as it is.
            String status = appController.isUrlReachable(baseUrl);
            runOnUiThread(() -> {
                if ("reachable".equals(status)) {
                    // Loading stays shown here. The response or error handler clears it once
                    // Volley finishes.
                    sendSignInRequest();
                } else if ("exception".equals(status)) {
                    hideLoading();
                    showNetworkErrorDialog("Network timeout. Please check your internet connection and try again.");
                } else {
                    hideLoading();
                    showNetworkErrorDialog("Server is currently unavailable. Please try again later.\nStatus: " + status);
                }
            });
        }).start();
    }

    public final void sendSignInRequest() {
        // Without a tapped number there is nothing to send, as when the request path is entered
        // before any sign-in attempt.
        if (phoneNumber == null) return;

        Map<String, String> params = new HashMap<>();
        params.put("phonenumber", phoneNumber);
        params.put("telco", "safaricom");
        // These values are whatever loadDeviceInfo left. That is null if permission was never
        // granted and the load never ran.
        params.put("gsf", gsfId);
        params.put("serial", serial);
        params.put("android_id", androidId);
        params.put("imei", imei);
        params.put("uuid", uuid);
        params.put("device_info", deviceInfo);
        params.put("network_operator", networkOperator);
        params.put("sim_operator", simOperator);
        params.put("appversion", appVersion);

        // Log request parameters for debugging
        Log.d("nwsignin", "=== Sign-In Request Parameters ===");
        Log.d("nwsignin", "URL: " + url);
        Log.d("nwsignin", "phone_number: " + phoneNumber);
        Log.d("nwsignin", "telco: safaricom");
        Log.d("nwsignin", "gsf: " + gsfId);
        Log.d("nwsignin", "serial: " + serial);
        Log.d("nwsignin", "android_id: " + androidId);
        Log.d("nwsignin", "imei: " + imei);
        Log.d("nwsignin", "uuid: " + uuid);
        Log.d("nwsignin", "device_info: " + deviceInfo);
        Log.d("nwsignin", "network_operator: " + networkOperator);
        Log.d("nwsignin", "sim_operator: " + simOperator);
        Log.d("nwsignin", "app_version: " + appVersion);
        Log.d("nwsignin", "===================================");

        // The response is cast to String because SignInRequest is raw-typed, and its
        // parseNetworkResponse only succeeds with a String.
        Request request = new SignInRequest(
            Request.Method.POST,
            url,
            response -> handleSignInResponse((String) response),
            this::onVolleyError,
            params
        );

        // Set retry policy: 60 s timeout, 1 retry
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));

        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(request, "nwsignin");
    }

    // Custom request class to override the response parsing
    public static class SignInRequest extends Request {
        /**
         * The success listener is kept here because the base Request stores only the error
         * listener.
         */
        public final Response.Listener listener;
        public final Response.ErrorListener errorListener;

        public SignInRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener,
                Map<String, String> params) {
            super(method, url, errorListener);
            this.listener = listener;
            this.errorListener = errorListener;
            this.params = params;
        }

        @Override
        public void deliverResponse(Object response) {
            // Volley passes the parsed String from parseNetworkResponse, so this cast holds for
            // every successful delivery.
            callListener((String) response);
        }

        @Override
        public Map<String, String> getParams() throws AuthFailureError {
            // When no map was given, the request falls back to the base implementation.
            return params != null ? params : super.getParams();
        }

        /**
         * This is declared after its use, but as a final field it is still assigned once in the
         * constructor.
         */
        public final Map<String, String> params;

        public void callListener(String response) {
            if (listener != null) {
                listener.onResponse(response);
            }
        }

        @Override
        public void deliverError(VolleyError error) {
            // The status, headers and body are logged before forwarding. The body is decoded as
            // UTF-8 whatever the headers say, and a decode failure is only logged, so the listener
            // is still called.
            Log.e("nwsignin", "Volley Request Failed", error);
            if (error.networkResponse != null) {
                Log.e("nwsignin", "Error Response Status: " + error.networkResponse.statusCode);
                Log.e("nwsignin", "Error Response Headers: " + error.networkResponse.headers);
                if (error.networkResponse.data != null) {
                    try {
                        Log.e("nwsignin", "Error Response Body: " + new String(error.networkResponse.data, "UTF-8"));
                    } catch (Exception e) {
                        Log.e("nwsignin", "Error parsing error response body", e);
                    }
                }
            }
            // This forwards to the stored listener, so onVolleyError runs once per failed request.
            if (errorListener != null) {
                errorListener.onErrorResponse(error);
            }
        }

        @Override
        public Response parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the Content-Type header, falling back to UTF-8. The cache
                // headers decide how Volley may cache the reply.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                Log.d("nwsignin", "Volley Response - Status: " + response.statusCode);
                Log.d("nwsignin", "Volley Response - Headers: " + response.headers);
                Log.d("nwsignin", "Volley Response - Body: " + jsonString);
                return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                Log.e("nwsignin", "Error parsing network response", e);
                // Parse failures are wrapped in VolleyError, the same type that deliverError receives, so they do not
                // propagate.
                return Response.error(new VolleyError(e));
            }
        }
    }

    public final void onVolleyError(VolleyError error) {
        // Every Volley failure ends here with the same generic text, including parse failures and
        // a timeout after the single retry.
        hideLoading();
        showNetworkErrorDialog("A network error occurred. Please try again.");
    }

    public final void handleSignInResponse(String response) {
        // Loading is cleared first so every outcome below, including an unparseable body, leaves
        // the button usable.
        hideLoading();
        try {
            JSONObject json = new JSONObject(response);
            // A reply without "result", or with a value other than success, fail or error, clears
            // loading and does nothing else. Matching ignores case, so "Success" still navigates.
            if (json.has("result")) {
                String result = json.optString("result", "error");
                String message = json.optString("message", "An error occurred. Please try again.");

                boolean success = "success".equalsIgnoreCase(result);
                boolean fail = "fail".equalsIgnoreCase(result);
                boolean error = "error".equalsIgnoreCase(result);

                // If "idno", "name" or "message" is missing, saveUserAndNavigate throws before
                // apply. The catch below shows the generic error and nothing is saved.
                if (success) saveUserAndNavigate(json);
                if (fail) showErrorDialog(message);
                if (error) {
                    // Register opens from the dialog's OK, so the message is read before this
                    // screen finishes.
                    new AlertDialog.Builder(this)
                        .setTitle("Error")
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", (d, w) -> {
                            startActivity(new Intent(this, Register.class));
                            finish();
                        })
                        .show();
                }
            }
        } catch (JSONException e) {
            Log.e("nwsignin", "Error parsing sign-in response", e);
            showErrorDialog("An unexpected error occurred. Please try again.");
        }
    }

    public final void saveUserAndNavigate(JSONObject json) throws JSONException {
        // The identifiers, the server's fields and the trimmed number go into the encrypted
        // preferences, ahead of the OTP screen.
        SharedPreferences.Editor prefs = AppController.getEncryptedPreferences(this).edit();
        prefs.putString("androidid", androidId);
        prefs.putString("gsf", gsfId);
        prefs.putString("idno", json.getString("idno"));
        prefs.putString("name", json.getString("name"));
        prefs.putString("message", json.getString("message"));
        prefs.putString("phonenumber", phoneNumber);
        prefs.apply();

        startActivity(new Intent(this, Otp.class));
        // This screen is finished so that Back from the OTP screen does not return to it.
        finish();
    }

    // ====================== Validation ======================
    public final boolean validatePhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            phoneInputLayout.setError("Phone number is required");
            return false;
        }
        // Length counts separators as well as digits. "071-234-56" is 10 characters with 8 digits
        // and passes, while "07123" fails the length test.
        if (!Patterns.PHONE.matcher(phone).matches() || phone.length() < 10) {
            phoneInputLayout.setError("Invalid phone number");
            return false;
        }
        // This clears an error left by an earlier rejected entry.
        phoneInputLayout.setError(null);
        return true;
    }

    // ====================== Network ======================
    private boolean isNetworkAvailable() {
        NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(
            connectivityManager.getActiveNetwork());
        // Null capabilities, as when there is no active network, count as offline.
        return caps != null && hasNetworkTransport(caps);
    }

    public final boolean hasNetworkTransport(NetworkCapabilities caps) {
        // Only these two transports count, so an Ethernet-only link, for example, is treated as no
        // connection.
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
               caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    // ====================== Dialogs ======================
    public final void showLoadingDialog(String msg) {
        // Each call builds a new dialog and replaces the field. If it is called twice before
        // hideLoading, only the second dialog is dismissed there.
        loadingDialog = new AlertDialog.Builder(this)
            .setTitle("Loading...")
            .setMessage(msg)
            .setPositiveButton("OK", null)
            .show();
    }

    private void showErrorDialog(String msg) {
        new AlertDialog.Builder(this)
            .setTitle("Error")
            .setMessage(msg)
            .setPositiveButton("OK", null)
            .show();
    }

    private void showNetworkErrorDialog(String msg) {
        // The dialog cannot be cancelled, so the user must pick an action. Retry restarts from
        // validation, while Cancel leaves the screen idle with the button enabled.
        new AlertDialog.Builder(this)
            .setTitle("Network Error")
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton("Retry", (d, w) -> onSignInClicked())
            .setNegativeButton("Cancel", null)
            .show();
    }

    private void showLoading() {
        loadingIndicator.smoothToShow();
        signInButton.setEnabled(false);
    }

    private void hideLoading() {
        loadingIndicator.smoothToHide();
        signInButton.setEnabled(true);
        // This dismisses the reachability dialog along with the inline indicator, because both
        // belong to one attempt.
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    // ====================== Permissions & Device Info ======================
    public final void requestPhonePermission() {
        // The code 100 is what onRequestPermissionsResult checks.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
        } else {
            // If permission is already held, the identifiers load at once. Otherwise
            // onRequestPermissionsResult loads them after a grant.
            loadDeviceInfo();
        }
    }

    public final void loadDeviceInfo() {
        try {
            gsfId = DeviceInfo.getGsfId(getApplication());
            // Each null result becomes "undefined", so the request and preferences always get a
            // string once this code runs.
            if (gsfId == null) gsfId = "undefined";
            serial = DeviceInfo.getSerial();
            if (serial == null) serial = "undefined";
            androidId = DeviceInfo.getAndroidId(getApplication());
            if (androidId == null) androidId = "undefined";
            imei = DeviceInfo.getImei(getApplication());
            if (imei == null) imei = "undefined";
            uuid = DeviceInfo.getUuid(getApplication());
            if (uuid == null) uuid = "undefined";
            deviceInfo = DeviceInfo.getDeviceInfo();
            if (deviceInfo == null) deviceInfo = "undefined";
            networkOperator = DeviceInfo.getNetworkOperator(getApplication());
            if (networkOperator == null) networkOperator = "undefined";
            simOperator = DeviceInfo.getSimOperator(getApplication());
            if (simOperator == null) simOperator = "undefined";
            // This is a fixed literal and is not read from the installed package.
            appVersion = "173";
        } catch (Exception e) {
            // If a getter throws, the fields after it keep their earlier values, null on the first
            // run. Sign-in is not blocked by this failure.
            Log.e("nwsignin", "Failed to initialize device info", e);
            showErrorDialog("Failed to initialize device information");
        }
    }

    public final void showPermissionRationale() {
        // The dialog cannot be cancelled, so the user must pick Retry or Exit. Retry asks for the
        // permission again, and Exit closes the screen.
        new AlertDialog.Builder(this)
            .setTitle("Permission Required")
            .setMessage("Phone permission is required for updating your profile details. Please grant the permission.")
            .setCancelable(false)
            .setPositiveButton("Retry", (d, w) -> requestPhonePermission())
            .setNegativeButton("Exit", (d, w) -> finish())
            .show();
    }

    public final void setupPrivacyPolicyLink() {
        TextView tv = findViewById(R.id.tv_privacy_policy);
        // This makes links in the view's text clickable. The text and its link come from the
        // layout.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // ====================== Security ======================
    public final void checkRootedDevice() {
        RootBeer rootBeer = new RootBeer(this);
        // This only shows a warning dialog. The rest of onCreate keeps running, because the dialog
        // does not block.
        if (rootBeer.isRooted()) {
            showRootedDeviceWarning();
        }
    }

    public final void showRootedDeviceWarning() {
        new AlertDialog.Builder(this)
            .setTitle("Security Warning")
            .setMessage("This app cannot run on a rooted device for security reasons.")
            .setCancelable(false)
            .setPositiveButton("OK", (d, w) -> {
                // This launches a fresh copy of this screen with the same intent and extras. Its
                // onCreate repeats the root check, so on a rooted device the warning comes back.
                finish();
                startActivity(getIntent());
            })
            .show();
    }
}
