/*
 * Collects a registrant's ID number, first name, email and phone, together with device identifiers
 * read once in onCreateView, and posts them all as form fields. Control passes along a chain: a
 * Register tap calls requestNetworkCheck, then checkNetwork, and its network callback probes
 * baseUrl through AppController. On a "reachable" answer it calls validateAndSubmit, which copies
 * the inputs into fields and calls sendRegistration, whose getParams reads those fields. The
 * loading spinner is UI state shared by every step: checkNetwork shows it, validateAndSubmit hides
 * it and shows it again once input passes, and the request's handlers hide it.
 */
package com.ralsaria.helb.newfiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.ralsaria.helb.R;
import com.ralsaria.helb.listviewfeed.app.AppController;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import device.DeviceInfo;

import network.RequestManager;

/**
 * Registration form for users who give an ID number, first name, email and phone. Tapping Register
 * runs checkNetwork. On a reachable network that runs validateAndSubmit, which
 * posts to registerandroidappid2026.
 */
public class HasId extends Fragment {
    /**
     * Assigned twice in onCreateView, by findViewById and again through ButterKnife, both from
     * R.id.button3, so the layout must contain a Button with that id.
     */
    @BindView(R.id.button3)
    Button registerButton;
    /**
     * firstName, idNumber, email and cellphone are copied from the inputs in validateAndSubmit.
     * networkUsed and simOperatorName come from DeviceInfo with an "undefined" fallback. getParams
     * reads all of them when the request body is built.
     */
    public String firstName, idNumber, email, cellphone, networkUsed, simOperatorName;

    public TextInputEditText nameInput, idInput, emailInput;
    public TextInputLayout nameLayout, idLayout, emailLayout;
    /**
     * Holds the second ButterKnife binding; onDestroyView releases it, and releasing the same
     * Unbinder twice throws IllegalStateException.
     */
    public Unbinder unbinder;
    public RadioGroup telcoGroup;
    public TextInputEditText phoneInput;
    public TextInputLayout phoneLayout;
    public AppController appController;
    /**
     * sendRegistration appends the endpoint name with no separator, so the request URL is well
     * formed only if this value ends with "/".
     */
    public String baseUrl;
    public String verifyMode = "verify";

    /**
     * Reached from checkNetwork's posted Runnable on the UI thread. The spinner is hidden first,
     * so a failed check does not leave it running. Checks run in the order ID, name, email, email
     * format, phone, and the first failure sets its layout's error and returns. Messages left from
     * an earlier attempt are cleared only once every check passes.
     */
    public void validateAndSubmit() {
        hideLoading();
        if (idInput.getText().toString().isEmpty()) {
            idLayout.setError("ID number cannot be empty.");
            return;
        }

        if (nameInput.getText().toString().isEmpty()) {
            nameLayout.setError("First name cannot be empty.");
            return;
        }

        if (emailInput.getText().toString().isEmpty()) {
            emailLayout.setError("Email address cannot be empty.");
            return;
        }

        if (!emailInput.getText().toString().matches("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")) {
            emailLayout.setError("Enter a valid email address.");
            return;
        }

        if (phoneInput.getText().toString().isEmpty()) {
            phoneLayout.setError("Phone cannot be empty.");
            return;
        }

        // The spinner returns only now that input has passed. It stays up until a reply or error
        // handler in sendRegistration hides it.
        loadingIndicator.setIndicator(indicator);
        showLoading();

        // if we make it here -> All is good
        emailLayout.setError(null);
        idLayout.setError(null);
        nameLayout.setError(null);
        phoneLayout.setError(null);

        // getParams reads these fields, not the inputs, and Volley calls it only when it builds
        // the body. So these must be set before sendRegistration queues the request.
        idNumber = idInput.getText().toString();
        firstName = nameInput.getText().toString();
        email = emailInput.getText().toString();
        cellphone = phoneInput.getText().toString();

        sendRegistration();
    }

    public void sendRegistration() {
        // The listener gets the raw body. If the host activity is gone, all handling is skipped,
        // which also leaves the spinner as it was.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, baseUrl + "registerandroidappid2026", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                final Activity activity = getActivity();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Double-check lifecycle state inside UI thread
                            if (activity.isFinishing() || activity.isDestroyed()) {
                                return;
                            }
                            try {
                                // Both "result" and "message" are required. If the body is not
                                // JSON or lacks either key, the catch below hides the spinner and
                                // shows a toast.
                                JSONObject responseObject = new JSONObject(response);
                                String result = responseObject.getString("result");
                                String message = responseObject.getString("message");

                                // The server's message appears in a dialog that back or an outside
                                // touch cannot dismiss. Its OK button relaunches Register through
                                // a PendingIntent with request code 0, and a cancelled intent is
                                // only logged.
                                if (Objects.equals(result, "error")) {
                                    hideLoading();
                                    new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                            .setMessage(message)
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    Intent intent = new Intent(getContext(), Register.class);
                                                    PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_MUTABLE);
                                                    try {
                                                        pendingIntent.send();
                                                    } catch (PendingIntent.CanceledException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            })
                                            .show();
                                } else if (Objects.equals(result, "success")) {
                                    hideLoading();
                                    // The sign-in activity opens over the host activity; this
                                    // fragment stays where it is.
                                    Intent intent = new Intent(activity, nwsignin.class);
                                    startActivity(intent);
                                } else {
                                    // An unrecognised result only shows a toast; the hideLoading
                                    // after this chain still clears the spinner.
                                    Toast.makeText(activity, "An error occured", Toast.LENGTH_LONG).show();
                                }
                                hideLoading();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                hideLoading();
                                Toast.makeText(activity, "An error occured", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }

            }
        }, error -> {
            // A Volley failure, including a timeout after the one retry, hides the spinner and
            // prints the trace. The user sees no message.
            hideLoading();
            error.printStackTrace();
        }) {
            @Override
            public Map getParams() {
                // User values come from validateAndSubmit and device values from onCreateView.
                // telco, action and appversion are fixed literals.
                Map map = new HashMap();
                map.put("id_no", idNumber);
                map.put("cellphone", cellphone);
                map.put("first_name", firstName);
                map.put("email_add", email);
                map.put("gsf", gsfId);
                map.put("serial", serial);
                map.put("androidid", androidId);
                map.put("imei", imei);
                map.put("uuid", uuid);
                map.put("networkused", networkUsed);
                map.put("simoperatorname", simOperatorName);
                map.put("telco", "safaricom");
                map.put("deviceinfo", deviceInfo);
                map.put("action", "twoandroidappid");
                map.put("appversion", "173");
                return map;
            }
        };

        // DefaultRetryPolicy(60000, 1, 1.0f) allows one retry and grows the timeout by timeout
        // times multiplier. So the first attempt waits 60000 ms and the retry waits 60000 + 60000
        // × 1.0 = 120000 ms. A POST that times out may therefore be sent twice.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        // Queued on the RequestManager singleton under the tag "regg", the same tag HasNoId uses.
        RequestManager.getInstance(getActivity()).addToRequestQueue(stringRequest, "regg");


    }
    /**
     * indicator names the spinner style, taken from the host activity's "indicator" intent extra
     * and set on the view before it is shown.
     */
    public String indicator, uuid;
    public AVLoadingIndicatorView loadingIndicator;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The callback is tied to the view's lifecycle owner, so it goes away with the view and
        // does not pile up when the view is recreated.
        super.onViewCreated(view, savedInstanceState);
        // Back presses are swallowed on this screen
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding from onCreateView, which sets registerButton to null.
        unbinder.unbind();
    }

    public void showLoading() {
        loadingIndicator.show();
    }

    public void hideLoading() {
        loadingIndicator.hide();
    }

    public String gsfId, serial, androidId, imei, deviceInfo;

    /**
     * Static entry points that forward to the instance; showRetryDialog itself is private.
     */
    public static void showNetworkError(HasId fragment, String message) {
        fragment.showRetryDialog(message);
    }

    public static void requestNetworkCheck(HasId fragment) {
        fragment.checkNetwork();
    }

    /**
     * Skips the dialog when there is no live activity to host it.
     */
    private void showRetryDialog(String message) {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getContext(), Register.class);
                        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_MUTABLE);
                        try {
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * With no active network the retry dialog shows at once. Otherwise each call registers a new
     * network callback, and the callback unregisters itself after the first onAvailable or onLost.
     * The spinner is shown before any result is known.
     */
    public final void checkNetwork() {
        loadingIndicator.setIndicator(indicator);
        showLoading();
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() == null) {
            // No network, so no callback would fire: say so now and register none.
            hideLoading();
            showNetworkError(HasId.this, "Internet Connection Required. Switch to Data Bundles");
            return;
        }

        // A default NetworkRequest. ConnectivityManager delivers onAvailable and onLost on its own
        // thread, not the UI thread, which is why the UI work below is posted with runOnUiThread.
        NetworkRequest request = new NetworkRequest.Builder().build();
        connectivityManager.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // The reachability probe runs on the callback thread before the lifecycle check.
                // Only the exact string "reachable" counts as success, and Objects.equals treats a
                // null result as failure.
                final String reachability = appController.isUrlReachable(baseUrl);

                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    // Unregisters even when bailing out, so a callback for a detached fragment
                    // does not stay registered.
                    connectivityManager.unregisterNetworkCallback(this);
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Wi-Fi has its own message; any other transport takes the cellular
                        // path. Null capabilities produce no action.
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                        if (capabilities != null) {
                            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                // WiFi is available
                                if (Objects.equals(reachability, "reachable")) {
                                    validateAndSubmit();
                                } else {
                                    showNetworkError(HasId.this, "Internet Connection Required. Switch to Data Bundles");
                                }
                            } else {
                                // Mobile data or another network is available
                                if (Objects.equals(reachability, "reachable")) {
                                    validateAndSubmit();
                                } else {
                                    showNetworkError(HasId.this, "Internet Connection Required.");
                                }
                            }
                        }
                    }
                });
                // Unregistered right after posting, before the Runnable runs; the posted work
                // still uses the captured network and reachability.
                connectivityManager.unregisterNetworkCallback(this);
            }

            @Override
            public void onLost(Network network) {
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    connectivityManager.unregisterNetworkCallback(this);
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The network connection is lost
                        showNetworkError(HasId.this, "Internet Connection Required. Switch to Data Bundles");
                    }
                });
                connectivityManager.unregisterNetworkCallback(this);
            }
        });
    }

    /**
     * The API URL is copied once when the fragment is created. baseUrl is never reassigned, so
     * later changes in AppController are not seen here.
     */
    public HasId(){
        appController = AppController.getInstance();
        baseUrl = appController.getApiUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_has_id, container, false);

        nameLayout = view.findViewById(R.id.name_til);
        idLayout = view.findViewById(R.id.idnn);
        emailLayout = view.findViewById(R.id.editText2);
        nameInput = view.findViewById(R.id.name);
        idInput = view.findViewById(R.id.editText);
        emailInput = view.findViewById(R.id.maiil);
        phoneInput = view.findViewById(R.id.phone);
        phoneLayout = view.findViewById(R.id.phonelayout);

        registerButton = view.findViewById(R.id.button3);
        // Both calls run ButterKnife over the same view; only the second Unbinder is kept for
        // onDestroyView.
        ButterKnife.bind(this, view);
        unbinder = ButterKnife.bind(this, view);
        // getStringExtra gives null when the host activity's intent has no "indicator" extra.
        indicator = getActivity().getIntent().getStringExtra("indicator");
        loadingIndicator = view.findViewById(R.id.avi);

        // Each identifier falls back to the string "undefined" on null, so getParams sends no null
        // for these keys.
        gsfId = DeviceInfo.getGsfId(getActivity());
        if (gsfId == null) {
            gsfId = "undefined";
        }
        serial = DeviceInfo.getSerial();
        if (serial == null) {
            serial = "undefined";
        }
        androidId = DeviceInfo.getAndroidId(getActivity());
        if (androidId == null) {
            androidId = "undefined";
        }
        imei = DeviceInfo.getImei(getActivity());
        if (imei == null) {
            imei = "undefined";
        }
        uuid = DeviceInfo.getUuid(getActivity());
        if (uuid == null) {
            uuid = "undefined";
        }
        deviceInfo = DeviceInfo.getDeviceInfo();
        if (deviceInfo == null) {
            deviceInfo = "undefined";
        }
        networkUsed = DeviceInfo.getNetworkType(getActivity());
        if (networkUsed == null) {
            networkUsed = "undefined";
        }
        simOperatorName = DeviceInfo.getSimOperatorName(getActivity());
        if (simOperatorName == null) {
            simOperatorName = "undefined";
        }

        telcoGroup = view.findViewById(R.id.radio_telco);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap starts at the network check rather than at validation, so the
                // reachability probe runs before any input is checked.
                requestNetworkCheck(HasId.this);
            }
        });
        return view;
    }
}
