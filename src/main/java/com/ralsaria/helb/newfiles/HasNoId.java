/*
 * Registers a user who gives only a first name and phone number, sending them with device
 * identifiers gathered once in onCreateView. A Register tap goes through requestNetworkCheck to
 * the private checkNetwork. Its network callback probes baseUrl and, only on "reachable", calls
 * validateAndSubmit. That copies the inputs into fields and calls sendRegistration, whose
 * getParams reads them when the POST body is built. The loading spinner is shared state:
 * checkNetwork shows it, validation hides it and shows it again on success, and the request
 * handlers hide it. A "success" reply opens nwsignin, while server errors and failed checks lead
 * back to Register through a dialog.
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

public class HasNoId extends Fragment {
    /**
     * Filled from DeviceInfo in onCreateView, with "undefined" substituted for null.
     */
    public String networkUsed, simOperatorName;
    /**
     * Set from R.id.button3 both by findViewById and by ButterKnife, so the layout must contain a
     * Button with that id.
     */
    @BindView(R.id.button3)
    Button registerButton;
    public TextInputEditText nameInput, phoneInput;
    public TextInputLayout nameLayout,  phoneLayout;
    /**
     * Copied from the inputs only after validation passes; getParams sends these values, not the
     * current text of the inputs.
     */
    public String firstName, cellphone;
    /**
     * Holds the second ButterKnife binding; onDestroyView releases it, and releasing it twice
     * throws IllegalStateException.
     */
    public Unbinder unbinder;
    public String indicator, uuid;
    public AVLoadingIndicatorView loadingIndicator;
    public String verifyMode = "verify";
    public AppController appController;
    /**
     * Endpoint names are appended with no separator, so this must end with "/" for the request URL
     * to be well formed.
     */
    public String baseUrl;

    /**
     * Copies the API URL from the AppController singleton when the fragment is created; baseUrl is
     * not reassigned afterwards.
     */
    public HasNoId(){
        appController = AppController.getInstance();
        baseUrl = appController.getApiUrl();
    }

    public static void showNetworkError(HasNoId fragment, String message) {
        fragment.showRetryDialog(message);
    }

    /**
     * Static entry point that lets the click listener reach the private checkNetwork.
     */
    public static void requestNetworkCheck(HasNoId fragment) {
        fragment.checkNetwork();
    }

    /**
     * Does nothing when no live activity can host the dialog.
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
     * With no active network the retry dialog shows at once. Otherwise every call registers a
     * fresh callback, which removes itself after the first onAvailable or onLost. So each tap gets
     * at most one outcome.
     */
    private void checkNetwork() {
        loadingIndicator.setIndicator(indicator);
        showLoading();
        // getActivity() is used without a null check, so this requires the fragment to be
        // attached, as it is during a button click.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() == null) {
            // No network, so no callback would fire: say so now and register none.
            hideLoading();
            showNetworkError(HasNoId.this, "Internet Connection Required. Switch to Data Bundles");
            return;
        }

        // ConnectivityManager invokes the callbacks on its own thread, so any view work is posted
        // to the UI thread.
        NetworkRequest request = new NetworkRequest.Builder().build();
        connectivityManager.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Probed on the callback thread; only the exact string "reachable" passes, and
                // Objects.equals treats null as not reachable.
                String reachability = appController.isUrlReachable(baseUrl);

                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    // The callback is removed on this early exit as well, so a detached fragment
                    // leaves none registered.
                    connectivityManager.unregisterNetworkCallback(this);
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Wi-Fi has its own message; any other transport takes the cellular
                        // path. Null capabilities do nothing.
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                        if (capabilities != null) {
                            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                // WiFi is available
                                if (Objects.equals(reachability, "reachable")) {
                                    validateAndSubmit();
                                } else {
                                    showNetworkError(HasNoId.this, "Internet Connection Required. Switch to Data Bundles");
                                }
                            } else {
                                // Mobile data or another network is available
                                if (Objects.equals(reachability, "reachable")) {
                                    validateAndSubmit();
                                } else {
                                    showNetworkError(HasNoId.this, "Internet Connection Required.");
                                }
                            }
                        }
                    }
                });
                // Removal happens right after posting; the posted Runnable still runs with the
                // captured network and reachability.
                connectivityManager.unregisterNetworkCallback(this);
            }

            @Override
            public void onLost(Network network) {
                // A lost network goes straight to the retry dialog, guarded by the same lifecycle
                // check as onAvailable.
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    connectivityManager.unregisterNetworkCallback(this);
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The network connection is lost
                        showNetworkError(HasNoId.this, "Internet Connection Required. Switch to Data Bundles");
                    }
                });
                connectivityManager.unregisterNetworkCallback(this);
            }
        });
    }

    /**
     * Called on the UI thread from checkNetwork's Runnable. The spinner is hidden first, so a
     * failed check does not leave it running. Name is checked before phone and the first empty one
     * returns. Older error text is cleared only once both pass.
     */
    public void validateAndSubmit() {
        hideLoading();
        if (nameInput.getText().toString().isEmpty()) {
            nameLayout.setError("First name cannot be empty.");
            return;
        }

        if (phoneInput.getText().toString().isEmpty()) {
            phoneLayout.setError("Phone cannot be empty.");
            return;
        }

        // if we make it here -> All is good
        nameLayout.setError(null);
        phoneLayout.setError(null);
        // Values are copied before the spinner is shown again, and the spinner then stays up until
        // a reply or error handler in sendRegistration hides it.
        firstName = nameInput.getText().toString();
        cellphone = phoneInput.getText().toString();
        loadingIndicator.setIndicator(indicator);
        showLoading();
        sendRegistration();
    }

    public void sendRegistration() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, baseUrl + "registerandroidnoid2026", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                final Activity activity = getActivity();
                // A reply that arrives after the host activity is finishing or destroyed is
                // dropped, and the spinner is left as it was.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Double-check lifecycle state inside UI thread
                            if (activity.isFinishing() || activity.isDestroyed()) {
                                return;
                            }
                            try {
                                // If the body is not JSON or lacks "result" or "message", the
                                // catch below hides the spinner and shows a toast.
                                JSONObject responseObject = new JSONObject(response);
                                String result = responseObject.getString("result");
                                String message = responseObject.getString("message");

                                // The server's message appears in a dialog that cannot be
                                // cancelled by back or an outside touch; OK relaunches Register
                                // with request code 0.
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
                                    // A successful registration opens nwsignin over the host
                                    // activity.
                                    Intent intent = new Intent(activity, nwsignin.class);
                                    startActivity(intent);
                                } else {
                                    // An unrecognised result only shows a toast; the hideLoading
                                    // below still runs and clears the spinner.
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
            // Failures, including a timeout after the single retry, hide the spinner and print the
            // trace; nothing is shown to the user.
            hideLoading();
            error.printStackTrace();
        }) {
            @Override
            public Map getParams() {
                // Unlike the ID form, no ID number or email is sent. The device values come from
                // onCreateView, and telco, action and appversion are fixed literals.
                Map map = new HashMap();
                map.put("cellphone", cellphone);
                map.put("gsf", gsfId);
                map.put("serial", serial);
                map.put("androidid", androidId);
                map.put("imei", imei);
                map.put("uuid", uuid);
                map.put("networkused", networkUsed);
                map.put("simoperatorname", simOperatorName);
                map.put("telco", "safaricom");
                map.put("deviceinfo", deviceInfo);
                map.put("action", "registerandroidnoid");
                map.put("first_name", firstName);
                map.put("appversion", "173");
                return map;
            }
        };

        // With a 60000 ms start, one retry and multiplier 1.0, the retry waits 60000 + 60000 × 1.0
        // = 120000 ms. So a slow POST may be sent twice.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        // Queued on the RequestManager singleton under the same "regg" tag as the ID form's
        // request.
        RequestManager.getInstance(getActivity()).addToRequestQueue(stringRequest, "regg");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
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
        // Releases the ButterKnife binding, which sets registerButton to null.
        unbinder.unbind();
    }

    /**
     * loadingIndicator is found in onCreateView, so this and hideLoading must not run before the
     * view exists.
     */
    public void showLoading() {
        loadingIndicator.show();

    }

    public void hideLoading() {
        loadingIndicator.hide();

    }

    /**
     * Read once in onCreateView, with "undefined" substituted for null, so getParams never sends a
     * null for these keys.
     */
    public String gsfId, androidId, serial, imei, deviceInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_has_no_id, container, false);

        nameInput = view.findViewById(R.id.name);
        nameLayout = view.findViewById(R.id.name_til);
        phoneInput = view.findViewById(R.id.phone);
        phoneLayout = view.findViewById(R.id.phonelayout);
        registerButton = view.findViewById(R.id.button3);

        ButterKnife.bind(this, view);
        unbinder = ButterKnife.bind(this, view);
        // Null when the host activity's intent has no "indicator" extra.
        indicator = getActivity().getIntent().getStringExtra("indicator");
        loadingIndicator = view.findViewById(R.id.avi);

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


        // The tap runs the network check first; validation happens only after the probe answers
        // "reachable".
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestNetworkCheck(HasNoId.this);
            }
        });
        return view;
    }
}
