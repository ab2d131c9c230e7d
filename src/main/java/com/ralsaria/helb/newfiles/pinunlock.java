/*
 * Gates entry to the app behind a four-digit PIN kept in the encrypted preferences, then asks the
 * server whether this install may go on before opening the next screen. onCreate first turns away
 * rooted devices, then sends users with no stored name or PIN to sign-in; otherwise it wires the
 * PIN pad, whose listener compares each completed entry with the stored PIN. Wrong entries raise a
 * persisted "counter" that locks the pad at three and survives restarts, while a correct entry
 * resets it and posts the version check, whose reply picks the main screen, a retry dialog or a
 * wipe and sign-in. A connectivity callback registered in onResume and removed in onPause shows a
 * retry dialog when no Wi-Fi or cellular network remains.
 */
package com.ralsaria.helb.newfiles;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ralsaria.helb.IndicatorDots;
import com.ralsaria.helb.PinLockView;
import com.ralsaria.helb.R;
import com.ralsaria.helb.listviewfeed.app.AppController;
import com.scottyab.rootbeer.RootBeer;

import app.ui.PinLockListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import network.RequestManager;

import com.android.volley.toolbox.StringRequest;

public class pinunlock extends AppCompatActivity {
    /**
     * Set by the thread started in checkReachability and true only when the probe of baseUrl
     * returned exactly "reachable"; it starts false, so anything reading it before the probe ends
     * sees false.
     */
    public boolean reachable = false;

    public PinLockView pinLockView;
    public IndicatorDots indicatorDots;
    public TextView greetingView;
    public TextView profileName;
    public Button resetButton;

    /**
     * Copied from the encrypted preferences by loadUserData; each falls back to "5" when its key
     * is absent, and all stay null if the preferences could not be opened.
     */
    public String userName;
    public String customPin;
    public String idNo;
    public String phoneNumber;
    public String androidId;
    public String institutionName;
    public String baseUrl;

    /**
     * Fetched on the first onResume and kept; NetworkStateCallback reads it through its owner
     * reference, so it must exist before the callback is registered, which registerNetworkCallback
     * guarantees.
     */
    public ConnectivityManager connectivityManager;
    public ConnectivityManager.NetworkCallback networkCallback;

    /**
     * The one dialog this screen shows at a time; showDialog and showRootedDialog dismiss any
     * earlier one before storing the new one here.
     */
    public androidx.appcompat.app.AlertDialog dialog;


    /**
     * onComplete fires once the pad holds the configured four digits; customPin is the receiver of
     * equals, and hasCredentials has already ruled out a null stored PIN before this listener is
     * attached.
     */
    public final PinLockListener pinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            if (customPin.equals(pin)) {
                handleCorrectPin();
            } else {
                handleWrongPin();
            }
        }

        @Override
        public void onEmpty() {
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
        }

    };

    /**
     * The probe runs on a new thread and writes its answer straight into reachable with no
     * callback, so nothing waits for it and onCreate carries on at once.
     */
    private void checkReachability() {
        new Thread(() -> {
            reachable = "reachable".equals(
                    AppController.getInstance().isUrlReachable(baseUrl)
            );
        }).start();
    }

    /**
     * The field is cleared even if dismiss throws, so a later call never works on a dialog that
     * was already thrown away.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            dialog = null;
        }
    }

    /**
     * super hands the press to the back dispatcher, where the enabled callback added in onCreate
     * consumes it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_pinunlock);

        //disable back
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // NO ACTION - this disables back
            }
        });

        // baseUrl must be set before checkReachability, which probes it, and before any version
        // check builds its URL from it.
        baseUrl = AppController.getInstance().getApiUrl();

        checkReachability();

        // The root check comes before loading credentials, so on a rooted device no user data is
        // read and the pad is never built; the dialog's OK relaunches this same activity, which
        // hits the check again.
        if (isRooted()) {
            showRootedDialog();
            return;
        }

        loadUserData();

        // A missing name or PIN means no completed sign-in; openSignIn finishes this activity, so
        // the views below are never bound.
        if (!hasCredentials()) {
            openSignIn();
            return;
        }

        // bindViews must run first, since the setup calls, showGreeting and lockAccount all use
        // the view fields it fills.
        bindViews();
        setupPinLock();
        setupResetButton();
        showGreeting();
        // A lock from an earlier run stays in force until RESET clears the stored counter.
        if (getFailedAttempts() >= 3) lockAccount();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving the activity's
        // window.
        dismissDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so a connection lost while the screen is in the background shows
        // no dialog.
        unregisterNetworkCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerNetworkCallback();
    }

    // Nothing to do when a usable network becomes available
    private void onNetworkRestored() {
    }

    private void bindViews() {
        pinLockView = findViewById(R.id.pin_lock_view);
        indicatorDots = findViewById(R.id.indicator_dots);
        greetingView = findViewById(R.id.greeting);
        profileName = findViewById(R.id.profile_name);
        resetButton = findViewById(R.id.rstbutton);
    }

    /**
     * The listener and dots are attached first; with the length set to 4, onComplete receives
     * exactly four digits to compare with customPin.
     */
    public final void setupPinLock() {
        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLockListener(pinLockListener);

        // Configure PinLock
        pinLockView.setShowDeleteButton(true);
        pinLockView.setPinLength(4);
        pinLockView.setTextColor(ContextCompat.getColor(this, R.color.green));
        pinLockView.setTextSize(68);
        indicatorDots.setIndicatorType(2);
    }

    /**
     * RESET wipes every preference, including the stored PIN and the failed-attempt counter, so a
     * lock is lifted only by signing in again.
     */
    public final void setupResetButton() {
        resetButton.setOnClickListener(v -> {
            clearPreferences();
            openSignIn();
        });
    }

    /**
     * Only Wi-Fi and cellular count; a network offering only some other transport, such as
     * Ethernet or VPN, is treated as no connection.
     */
    private boolean hasNetworkTransport(NetworkCapabilities caps) {
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    /**
     * Not cancelable, so only the button closes it; Retry finishes and relaunches this activity
     * with its own intent, which reruns onCreate from the root check, while OK just closes the
     * dialog.
     */
    private void showDialog(String message, boolean allowRetry) {
        // Safety check to avoid showing dialog on destroyed activity
        if (isFinishing() || isDestroyed()) {
            return;
        }

        dismissDialog();

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false);

        if (allowRetry) {
            builder.setPositiveButton("Retry", (d, w) -> {
                finish();
                startActivity(getIntent());
            });
        } else {
            builder.setPositiveButton("OK", null);
        }

        dialog = builder.show();
    }

    /**
     * Unlike showDialog this offers only OK, and OK relaunches the activity, so a rooted device
     * keeps coming back to this dialog.
     */
    private void showRootedDialog() {
        if (!isFinishing() && !isDestroyed()) {
            dismissDialog();

            dialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setMessage("This app cannot run on a rooted device")
                    .setCancelable(false)
                    .setPositiveButton("OK", (d, w) -> {
                        finish();
                        startActivity(getIntent());
                    })
                    .show();
        }
    }

    /**
     * If the preferences cannot be opened the fields stay null, which isBlank also counts as
     * absent, so the user is sent to sign-in.
     */
    private void loadUserData() {
        SharedPreferences sp = AppController.getEncryptedPreferences(this);
        if (sp != null) {
            userName = sp.getString("name", "5");
            customPin = sp.getString("custompin", "5");
            idNo = sp.getString("idno", "5");
            phoneNumber = sp.getString("phonenumber", "5");
            androidId = sp.getString("androidid", "5");
            institutionName = sp.getString("INSTITUTIONNAME", "5");
        }
    }

    /**
     * Treats null, empty, the text "null" and the "5" default used by loadUserData all as no
     * value.
     */
    private boolean isBlank(String value) {
        return TextUtils.isEmpty(value) || "null".equals(value) || "5".equals(value);
    }

    private boolean hasCredentials() {
        return !isBlank(userName) && !isBlank(customPin);
    }

    /**
     * Example: userName "aBC def" at 14:00 gives firstWord "aBC", capitalized to "Abc", and the
     * text "Good afternoon, Abc"; the font is loaded from assets on each call.
     */
    public final void showGreeting() {
        String name = capitalize(firstWord(userName));
        String greeting = getTimeOfDayGreeting();
        greetingView.setText(String.format("%s, %s", greeting, name));
        Typeface font = Typeface.createFromAsset(getAssets(), "font/barlowmedium.ttf");
        greetingView.setTypeface(font);
    }

    /**
     * The counter is cleared before the network call, so a correct PIN restores all three attempts
     * even if the version check then fails.
     */
    public final void handleCorrectPin() {
        resetAttempts();

        if (reachable) {
            checkVersion();
        } else {
            checkVersion();
        }
    }

    /**
     * The count is read back from preferences rather than kept in memory, so it carries across
     * restarts. Example: stored 1, incremented to 2, remaining 1, text "Attempts left: 1"; the
     * next miss makes it 3 and locks. If the preferences cannot be opened, nothing is stored and
     * attempts reads 0, so the text shows 3 left.
     */
    public final void handleWrongPin() {
        incrementAttempts();
        int attempts = getFailedAttempts();
        int remaining = 3 - attempts;

        if (attempts >= 3) {
            lockAccount();
            return;
        }

        profileName.setText(String.format("Attempts left: %d", remaining));
        pinLockView.resetPinLockView();
    }

    /**
     * onCreate restores this state while the stored counter is at 3 or more, so a restart does
     * not unlock the PIN pad.
     */
    public final void lockAccount() {
        // Only swaps views: hiding the pad and dots stops further entries, and RESET becomes the
        // one way out.
        profileName.setText("ACCOUNT LOCKED");
        pinLockView.setVisibility(View.GONE);
        indicatorDots.setVisibility(View.GONE);
        resetButton.setVisibility(View.VISIBLE);
    }

    /**
     * The endpoint path comes from a string resource appended to baseUrl; the form carries the
     * stored phone, ID number and android ID plus the fixed app version "173". A network or HTTP
     * error shows the retry dialog.
     */
    public final void checkVersion() {

        String url = baseUrl + getString(R.string.versioncheck2026);

        Request request = new StringRequest(Request.Method.POST,
                url,
                this::handleVersionResponse,
                error -> {
                    Log.e("PinLockView", "Version check failed", error);
                    showDialog("Request not processed. An error occurred", true);
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("cell_phone", phoneNumber);
                p.put("idno", idNo);
                p.put("androidid", androidId);
                p.put("action", "versioncheck");
                p.put("appversion", "173");

                return p;
            }
        };

        // Volley grows the timeout by the backoff multiplier on each retry, so the single retry
        // waits 60000 + 60000 × 1.0 = 120000 ms, and about three minutes can pass before the error
        // listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(request, "verify");
    }

    /**
     * Both "result" and "message" must be present; a missing key or a body that is not JSON goes
     * to the catch, which only shows a toast and leaves the screen as it is with no dialog.
     */
    public final void handleVersionResponse(String response) {

        Log.d("PinLockView", "=== Version Check Response Received ===");
        Log.d("PinLockView", "Raw Response: " + response);

        runOnUiThread(() -> {
            // Safety check - activity might be destroyed
            if (isFinishing() || isDestroyed()) {
                Log.w("PinLockView", "Activity is finishing or destroyed, skipping response handling");
                return;
            }

            try {
                JSONObject jsonResponse = new JSONObject(response);
                Log.d("PinLockView", "JSON parsed successfully");

                String result = jsonResponse.getString("result");
                String message = jsonResponse.getString("message");

                Log.d("PinLockView", "Result: " + result);
                Log.d("PinLockView", "Message: " + message);

                // An "error" result wipes all stored data just as RESET does; "fail" shows the
                // server's own message with Retry; any other value gets the generic retry dialog.
                switch (result) {
                    case "success":
                        Log.d("PinLockView", "Version check successful, navigating to main screen");
                        openMainScreen();
                        break;

                    case "fail":
                        Log.w("PinLockView", "Version check failed: " + message);
                        showDialog(message, true);
                        break;

                    case "error":
                        Log.e("PinLockView", "Version check error, clearing user data: " + message);
                        Toast.makeText(pinunlock.this, message, Toast.LENGTH_LONG).show();
                        clearPreferences();
                        openSignIn();
                        break;

                    default:
                        Log.e("PinLockView", "Unknown result type: " + result);
                        showDialog("An error occurred. Please try later.", true);
                        break;
                }

            } catch (JSONException e) {
                Log.e("PinLockView", "Error parsing version check response", e);
                Log.e("PinLockView", "Failed response content: " + response);
                Toast.makeText(pinunlock.this,
                        "Request not processed. An error occurred",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * All attempt state lives under the "counter" key, so clearPreferences resets it too; when the
     * preferences cannot be opened these helpers store nothing and report 0.
     */
    public final void resetAttempts() {
        SharedPreferences sp = AppController.getEncryptedPreferences(this);
        if (sp != null) sp.edit().putInt("counter", 0).apply();
    }

    public final void incrementAttempts() {
        SharedPreferences sp = AppController.getEncryptedPreferences(this);
        if (sp != null) {
            int count = sp.getInt("counter", 0) + 1;
            sp.edit().putInt("counter", count).apply();
        }
    }

    public final int getFailedAttempts() {
        SharedPreferences sp = AppController.getEncryptedPreferences(this);
        return sp != null ? sp.getInt("counter", 0) : 0;
    }

    public final void clearPreferences() {
        SharedPreferences sp = AppController.getEncryptedPreferences(this);
        if (sp != null) sp.edit().clear().apply();
    }

    public final void openSignIn() {
        startActivity(new Intent(this, nwsignin.class));
        finish();
    }

    public final void openMainScreen() {
        // "5" is the default loadUserData uses when no institution name was stored, and that case
        // goes to Profile instead of MainActivity.
        Class<?> nextActivity = "5".equals(institutionName) ? Profile.class : MainActivity.class;
        startActivity(new Intent(this, nextActivity));
        finish();
    }


    /**
     * Delegates to the RootBeer library's checks; a true result stops onCreate before any user
     * data is read.
     */
    public final boolean isRooted() {
        return new RootBeer(this).isRooted();
    }

    /**
     * The callback object is made once and reused, so each onResume registers the same instance
     * that the previous onPause removed.
     */
    private void registerNetworkCallback() {
        if (connectivityManager == null) {
            connectivityManager =
                    (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        }

        if (networkCallback == null) {
            networkCallback = new NetworkStateCallback(this);
        }

        NetworkRequest request = new NetworkRequest.Builder().build();
        connectivityManager.registerNetworkCallback(request, networkCallback);
    }

    /**
     * Unregistering a callback that is not registered throws IllegalArgumentException; ignoring it
     * lets onPause run even when registration never happened.
     */
    private void unregisterNetworkCallback() {
        if (connectivityManager != null && networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }


    //NETWORK HANDLER

    public static class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

        /**
         * Holds the activity so the callback can reach its connectivity manager and dialogs; the
         * callback methods run off the UI thread.
         */
        public final pinunlock owner;

        public NetworkStateCallback(pinunlock activity) {
            this.owner = activity;
        }

        /**
         * Only a network with Wi-Fi or cellular transport calls onNetworkRestored, whose body is
         * empty.
         */
        @Override
        public void onAvailable(Network network) {
            NetworkCapabilities caps =
                    owner.connectivityManager.getNetworkCapabilities(network);

            if (caps != null && owner.hasNetworkTransport(caps)) {
                owner.onNetworkRestored();
            }
        }

        @Override
        public void onLost(Network network) {
            // A network lost while another Wi-Fi or cellular one stays up is no loss of connection.
            NetworkCapabilities caps = owner.connectivityManager.getNetworkCapabilities(
                    owner.connectivityManager.getActiveNetwork());
            if (caps != null && owner.hasNetworkTransport(caps)) return;
            // Dialogs must be shown on the UI thread.
            owner.runOnUiThread(() -> {
                if (!owner.isFinishing() && !owner.isDestroyed()) {
                    owner.showDialog("Internet connection lost", true);
                }
            });
        }
    }



    /**
     * Example: "hELLO" becomes "Hello"; a one-letter input gives that letter upper-cased, since
     * substring(1) is then empty.
     */
    public final String capitalize(String input) {
        if (TextUtils.isEmpty(input)) return "";
        return input.substring(0, 1).toUpperCase() +
                input.substring(1).toLowerCase();
    }

    /**
     * Trimming first keeps leading spaces from producing an empty first part, so "  abc def" gives
     * "abc"; a name of only spaces trims to "" and returns "".
     */
    public final String firstWord(String input) {
        if (TextUtils.isEmpty(input)) return "";
        String[] parts = input.trim().split("\\s+");
        return parts.length > 0 ? parts[0] : "";
    }

    /**
     * Uses the device's local time: hours 0 to 11 give morning, 12 to 15 afternoon, 16 to 20
     * evening, 21 to 23 night; 15:59 is afternoon and 16:00 evening.
     */
    public final String getTimeOfDayGreeting() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 0 && hour < 12) return "Good morning";
        if (hour >= 12 && hour < 16) return "Good afternoon";
        if (hour >= 16 && hour < 21) return "Good evening";
        return "Good night";
    }
}
