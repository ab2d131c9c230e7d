/*
 * Runs an SMS one-time-code verification screen. On creation it reads the stored phone number,
 * device id and prompt message from encrypted preferences, binds the views, starts listening for a
 * retrieved SMS to prefill the code, and builds a connectivity callback that is registered in
 * onResume and removed in onPause. Submitting checks that the code is non-empty and that a Wi-Fi
 * or cellular network exists, probes the API URL on a background thread, and posts the code with
 * the stored identifiers only when the probe answers "reachable". A JSON reply of "success" opens
 * the PIN screen, "error" shows a dialog that restarts this screen, and any other reply shows a
 * toast.
 */
package com.ralsaria.helb.newfiles;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.ralsaria.helb.R;
import com.ralsaria.helb.landing.OtpView;
import com.ralsaria.helb.landing.SMSReceiver;
import com.ralsaria.helb.listviewfeed.app.AppController;
import com.wang.avi.AVLoadingIndicatorView;
import com.google.android.gms.auth.api.phone.SmsRetriever;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import otpview.OtpCompletionListener;

import network.RequestManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import com.android.volley.toolbox.StringRequest;

public class Otp extends AppCompatActivity
        implements OtpCompletionListener,
        SMSReceiver.SmsListener, View.OnClickListener {

    public TextView resendView;
    public OtpView otpView;

    public Button validateButton;
    public AVLoadingIndicatorView loadingIndicator;
    public String apiUrl;
    public SMSReceiver smsReceiver;
    public AlertDialog dialog;

    public String phoneNumber;
    public String androidId;
    public String message;
    public String baseUrl;

    public ConnectivityManager connectivityManager;
    public ConnectivityManager.NetworkCallback networkCallback;
    public TextView otpText;

    /**
     * Static wrappers that ConnectivityCallback calls with this activity; showConnectionError
     * gives it a way into the private showErrorDialog.
     */
    public static void resetLoading(Otp otp) {
        otp.hideLoading();
    }

    public static void showConnectionError(Otp otp, String message) {
        otp.showErrorDialog(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        // Intercept back presses with an empty handler
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {

                    }
                });

        // Both fields hold the API base URL. apiUrl is probed for reachability and baseUrl
        // prefixes the verify endpoint.
        baseUrl=apiUrl = AppController.getInstance().getApiUrl();
        // Order matters here: loadPreferences must run before bindViews, which reads message to
        // fill otpText. initNetworkCallback must run before the first onResume, because
        // registration silently skips while connectivityManager or networkCallback is null.
        loadPreferences();
        bindViews();
        startSmsRetriever();
        initNetworkCallback();


    }


    @Override
    public void onClick(View view) {
        // The validate button starts submission. The resend link leaves for the sign-in screen,
        // and this activity is finished along the way.
        int id = view.getId();

        if (id == R.id.validate_button)
            submitOtp();
        else if (id == R.id.resend)
            goToSignIn();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onSmsReceived may already have unregistered the receiver and set it to null, so the
        // check keeps it from being unregistered twice.
        if (smsReceiver != null)
            unregisterReceiver(smsReceiver);

        dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback is registered only while the screen is in the foreground, so onLost dialogs
        // appear only while the user can see them.
        registerNetworkCallback();
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterNetworkCallback();
    }

    /**
     * If the preferences object is null, all three fields stay null. A missing phone number or
     * device id falls back to the literal "4". A missing message stays null, which leaves the
     * layout's own text in otpText.
     */
    private void loadPreferences() {
        SharedPreferences prefs =
                AppController.getEncryptedPreferences(this);

        if (prefs != null) {
            phoneNumber =
                    prefs.getString("phonenumber",
                            "4");

            androidId =
                    prefs.getString("androidid",
                            "4");

            message =
                    prefs.getString("message",
                            null);
        }
    }

    private void bindViews() {

        otpView = findViewById(R.id.otp_view);
        validateButton = findViewById(R.id.validate_button);
        resendView = findViewById(R.id.resend);
        otpText = findViewById(R.id.otptxt);
        loadingIndicator = findViewById(R.id.avi);

        if (message != null)
            otpText.setText(message);

        validateButton.setOnClickListener(this);
        resendView.setOnClickListener(this);
        otpView.setOtpCompletionListener(this);
    }

    @Override
    public void onSmsError(String error) {
        showToast(error);
    }

    /**
     * Takes the text after the first colon, trims it and keeps its first four characters. For
     * example, "Your code: 4821 valid" gives " 4821 valid", then "4821 valid", then "4821". A
     * message without a colon sets nothing. Fewer than four characters after the colon throws, and
     * the exception is caught and logged, leaving the field unchanged. In every case the receiver
     * is then dropped, so each screen instance handles at most one SMS.
     */
    @Override
    public void onSmsReceived(String smsMessage) {

        try {
            String[] parts = smsMessage.split(":");

            if (parts.length > 1) {
                String code = parts[1]
                        .trim()
                        .substring(0, 4);

                otpView.setText(code);
            }

        } catch (Exception e) {
            Log.e("verify", "Error parsing OTP",  e);
        }

        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public void onSmsTimeout() {
        showToast("OTP Update Timeout");
    }

    @Override
    public void onOtpCompleted(String message) {}

    /**
     * Registers a non-exported receiver for the SMS Retriever broadcast and then asks the Play
     * services client to start listening. A failure to start is only logged. Any exception during
     * setup is printed, and smsReceiver may then hold a receiver that was never registered.
     */
    public final void startSmsRetriever() {

        try {
            smsReceiver = new SMSReceiver();
            smsReceiver.setListener(this);

            IntentFilter filter =
                    new IntentFilter();

            filter.addAction(
                    SmsRetriever.SMS_RETRIEVED_ACTION
            );

            registerReceiver(
                    smsReceiver,
                    filter,
                    Context.RECEIVER_NOT_EXPORTED
            );

            Task<Void> task =
                    SmsRetriever.getClient(this).startSmsRetriever();

            task.addOnSuccessListener(unused -> {});

            task.addOnFailureListener(e ->
                    Log.e("verify",
                            "Failed to start SMS Retriever",
                            e));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void goToSignIn() {

        Intent intent =
                new Intent(this,
                        nwsignin.class);

        startActivity(intent);
        finish();
    }

    public final void showToast(String message) {

        Toast.makeText(this,
                        message,
                        Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Only looks up the manager and creates the callback. Registering it is left to onResume.
     */
    public final void initNetworkCallback() {

        connectivityManager =
                (ConnectivityManager)
                        getSystemService(
                                Context.CONNECTIVITY_SERVICE);

        networkCallback =
                new ConnectivityCallback(this);
    }

    /**
     * Checks run in a fixed order: an empty code shows a toast, no Wi-Fi or cellular network shows
     * an error dialog, and only then does the spinner start. The reachability probe runs on a new
     * thread, and its result is handed back to the UI thread. "reachable" sends the request and
     * leaves the spinner running until a response handler hides it. "exception" shows a timeout
     * dialog. Any other status is shown verbatim in a server-unavailable dialog. Both dialogs
     * offer Retry, which runs this whole method again, checks included.
     */
    public final void submitOtp() {

        // A null text from the view is treated as an empty code.
        String smsCode =
                otpView.getText() != null
                        ? otpView.getText().toString()
                        : "";

        if (smsCode.isEmpty()) {

            Toast.makeText(this,
                            "Please enter OTP",
                            Toast.LENGTH_SHORT)
                    .show();

            return;
        }

        if (!isNetworkAvailable()) {

            showErrorDialog(
                    "No internet connection. " +
                            "Please check your network settings.");

            return;
        }

        showLoading();

        new Thread(() -> {

            final String urlStatus =
                    AppController.getInstance()
                            .isUrlReachable(apiUrl);

            runOnUiThread(() -> {

                if ("reachable".equals(urlStatus)) {

                    sendVerifyRequest(smsCode);

                } else if ("exception".equals(urlStatus)) {

                    hideLoading();

                    showNetworkErrorDialog(
                            "Network timeout. " +
                                    "Please check your internet connection."
                    );

                } else {

                    hideLoading();

                    showNetworkErrorDialog(
                            "Server is currently unavailable. " +
                                    "Please try again later.\n" +
                                    "Status: " + urlStatus
                    );
                }

            });

        }).start();
    }

    /**
     * Posts to baseUrl joined with the fixed path. Volley form-encodes the getParams map as the
     * body. The success listener hands the raw string to handleValidationResponse, and the error
     * listener hides the spinner and shows a toast.
     */
    public final void sendVerifyRequest(final String smsCode) {

        String url =
                baseUrl + "threeandroidverifycode2026";

        Request validateRequest =
                new StringRequest(
                        Request.Method.POST,
                        url,

                        response ->
                                handleValidationResponse(
                                        response),

                        error -> {

                            hideLoading();

                            Toast.makeText(
                                    Otp.this,
                                    "System experiencing delays, " +
                                            "please try later",
                                    Toast.LENGTH_LONG
                            ).show();

                        }
                ) {

                    @Override
                    public Map<String, String> getParams() {

                        Map<String, String> params =
                                new HashMap<>();

                        params.put(
                                "mobile",
                                phoneNumber);

                        params.put(
                                "code",
                                smsCode);

                        params.put(
                                "androidid",
                                androidId);

                        params.put(
                                "action",
                                "threeandroidverifycode");

                        // The action and version values are constant literals sent with every
                        // request.
                        params.put(
                                "version",
                                "173");

                        return params;
                    }
                };

        // Timeout 90000 ms, one retry and backoff multiplier 1. Volley adds the timeout times the
        // multiplier on each retry, so the second attempt may wait 180000 ms, about 270 s in the
        // worst case.
        validateRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        90000,
                        1,
                        1
                )
        );

        // The request is queued under the tag "reset" in the shared request queue.
        RequestManager
                .getInstance(getApplicationContext())
                .addToRequestQueue(validateRequest,
                        "reset");
    }

    /**
     * Volley already delivers responses on the main thread, and the extra post also checks the
     * activity's state. If the activity is finishing or destroyed, nothing happens, so no dialog
     * or intent is started on a dead screen.
     */
    public final void handleValidationResponse(
            final String response) {

        runOnUiThread(() -> {

            if (isFinishing() || isDestroyed())
                return;

            try {

                JSONObject json =
                        new JSONObject(response);

                // optString returns an empty string for a missing key, so a reply without "result"
                // goes to the final toast branch.
                String result =
                        json.optString("result");

                String message =
                        json.optString("message");

                if (Objects.equals(result, "success")) {

                    hideLoading();

                    Intent intent =
                            new Intent(
                                    this,
                                    CustomPin.class
                            );

                    startActivity(intent);
                    finish();

                } else if (Objects.equals(
                        result,
                        "error")) {

                    hideLoading();

                    // Only the "error" branch shows the server's own message. Its Ok button
                    // restarts this screen.
                    showMessageDialog(
                            message,
                            true);

                } else {

                    hideLoading();

                    Toast.makeText(
                            this,
                            "System experiencing delays, " +
                                    "please try later",
                            Toast.LENGTH_LONG
                    ).show();
                }

            } catch (JSONException e) {

                // A reply that is not a JSON object ends here, with a fixed message dialog that
                // also restarts the screen.
                e.printStackTrace();

                hideLoading();

                showMessageDialog(
                        "OTP not validated. " +
                                "Request not processed",
                        true);
            }
        });
    }

    /**
     * Returns false when there is no manager or no active network, because getNetworkCapabilities
     * then yields null. Only Wi-Fi or cellular transports count, so a network with another
     * transport alone, such as Ethernet, is treated as unavailable.
     */
    public final boolean isNetworkAvailable() {

        if (connectivityManager == null)
            return false;

        Network network =
                connectivityManager
                        .getActiveNetwork();

        NetworkCapabilities caps =
                connectivityManager
                        .getNetworkCapabilities(network);

        return caps != null &&
                (caps.hasTransport(
                        NetworkCapabilities
                                .TRANSPORT_WIFI)

                        || caps.hasTransport(
                        NetworkCapabilities
                                .TRANSPORT_CELLULAR));
    }

    /**
     * From API 24 on, the callback follows the system default network, so onLost fires when that
     * network goes away. Older versions register it for a request with default capabilities.
     * Registration errors are logged, and the screen then simply gets no loss notices.
     */
    private void registerNetworkCallback() {

        if (connectivityManager == null ||
                networkCallback == null)
            return;

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                connectivityManager
                        .registerDefaultNetworkCallback(
                                networkCallback);

            } else {

                NetworkRequest request =
                        new NetworkRequest.Builder()
                                .build();

                connectivityManager
                        .registerNetworkCallback(
                                request,
                                networkCallback);
            }

        } catch (Exception e) {

            Log.e("verify",
                    "Failed to register network callback",
                    e);
        }
    }

    /**
     * An exception, such as when the callback was never registered, is ignored so that onPause
     * always completes.
     */
    private void unregisterNetworkCallback() {

        if (connectivityManager == null ||
                networkCallback == null)
            return;

        try {

            connectivityManager
                    .unregisterNetworkCallback(
                            networkCallback);

        } catch (Exception e) {
        }
    }

    /**
     * The dialog is built with the default theme and is not stored in the dialog field, so
     * dismissDialog cannot close it later. Any dialog held in that field is closed first.
     */
    private void showErrorDialog(String message) {

        if (isFinishing() || isDestroyed())
            return;

        dismissDialog();

        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton(
                        "OK",
                        null)
                .show();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Retry reruns submitOtp from the
     * empty-code check onward, and Cancel just closes the dialog with the spinner already hidden.
     */
    public final void showNetworkErrorDialog(
            String message) {

        if (isFinishing() || isDestroyed())
            return;

        dismissDialog();

        new AlertDialog.Builder(this)
                .setTitle("Network Error")
                .setMessage(message)
                .setCancelable(false)

                .setPositiveButton(
                        "Retry",
                        (dialog, which) ->
                                submitOtp())

                .setNegativeButton(
                        "Cancel",
                        null)

                .show();
    }

    /**
     * This is the only dialog kept in the dialog field, so a later dialog or onDestroy can dismiss
     * it. When finishActivity is true, Ok finishes the activity and restarts it with the same
     * intent, which reloads preferences and starts a fresh SMS listener. Both callers pass true.
     */
    public final void showMessageDialog(
            String message,
            boolean finishActivity) {

        if (isFinishing() || isDestroyed())
            return;

        dismissDialog();

        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        this,
                        R.style.MyDialogTheme);

        builder.setMessage(message)
                .setCancelable(false)

                .setPositiveButton(
                        "Ok",
                        (dialog, which) -> {

                            if (finishActivity) {

                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);

                            }
                        });

        dialog = builder.create();
        dialog.show();
    }

    /**
     * The null check makes the call a no-op if the indicator view is absent, including when it is
     * reached through ConnectivityCallback.
     */
    public final void showLoading() {

        if (loadingIndicator != null)
            loadingIndicator.show();
    }

    public final void hideLoading() {

        if (loadingIndicator != null)
            loadingIndicator.hide();
    }

    /**
     * Dismiss errors are ignored. The field is cleared only when its dialog was showing.
     */
    private void dismissDialog() {

        if (dialog != null &&
                dialog.isShowing()) {

            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }

            dialog = null;
        }
    }

}
