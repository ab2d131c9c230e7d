/*
 * Collects an ID number, first name, email and phone from a form, along with device and network
 * identifiers gathered in onCreate, and posts them as one form request to the registration
 * endpoint. A click on button3 reaches submitButton through the generated binding class. If a
 * network is active, validateForm checks the fields in a fixed order and calls registerUser only
 * when all of them pass. The JSON reply decides the outcome: "success" opens the sign-in screen
 * and finishes, "error" shows the server's message, and parse or network failures hide the loader
 * and show a delay toast. The telco picked in the radio group is sent only if one was chosen.
 */
package com.ralsaria.helb.newfiles;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralsaria.helb.R;
import com.ralsaria.helb.listviewfeed.app.AppController;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.wang.avi.AVLoadingIndicatorView;

import app.ui.CipherUtil;
import device.DeviceInfo;
import network.RequestManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteRegistration extends AppCompatActivity {
    /**
     * Field initializers run when the instance is constructed, before onCreate, so the API URL
     * comes from the app-wide controller at that point; onCreate then copies it into baseUrl.
     */
    public  AppController appController = AppController.getInstance();
    public String apiUrl = appController.getApiUrl();
    /**
     * These fields are shared state: onCreate fills the device values, the radio listener sets
     * telco, and validateForm fills the form values. getParams reads all of them later, when
     * Volley builds the request body.
     */
    public String encryptedValue, rawValue, baseUrl, androidId, idNo, cellPhone, email, firstName, gsfId, serialNumber, imei, uuid, deviceInfo, networkUsed, simOperatorName,telco;
    public AVLoadingIndicatorView loader;
    public String indicatorType;
    public Unbinder unbinder;
    public TextInputEditText nameInput,idInput,emailInput,phoneInput;
    public TextInputLayout nameLayout,idLayout,emailLayout,phoneLayout;
    public Button submitBtn;
    /**
     * The generated binding class assigns this field and routes its clicks to submitButton;
     * submitBtn points at the same view through findViewById.
     */
    @BindView(R.id.button3)
    Button button3;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_registration);
        baseUrl = apiUrl;
        try {
            encryptedValue = CipherUtil.decryptHexString(rawValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        nameLayout = findViewById(R.id.name_til) ;
        idLayout = findViewById(R.id.idnn) ;
        emailLayout = findViewById(R.id.editText2) ;

        nameInput = findViewById(R.id.name);
        idInput = findViewById(R.id.editText);
        emailInput = findViewById(R.id.maiil);
        phoneInput = findViewById(R.id.phone);
        phoneLayout = findViewById(R.id.phonelayout);
        submitBtn = findViewById(R.id.button3);
        ButterKnife.bind(this);
        unbinder = ButterKnife.bind(this);

        Intent intent = getIntent();
        indicatorType = intent.getStringExtra("indicator");
        loader = findViewById(R.id.avi);

        // Each device lookup that returns null is replaced by the literal "undefined", so every
        // device key in getParams carries a string rather than null.
        gsfId = DeviceInfo.getGsfId(getApplication());
        if (gsfId == null) gsfId = "undefined";
        serialNumber =  DeviceInfo.getSerial();
        if (serialNumber == null) serialNumber = "undefined";
        androidId =  DeviceInfo.getAndroidId(getApplication());
        if (androidId == null) androidId = "undefined";
        imei = DeviceInfo.getImei(getApplication());
        if (imei == null) imei = "undefined";
        uuid = DeviceInfo.getUuid(getApplication());
        if (uuid == null) uuid = "undefined";
        deviceInfo = DeviceInfo.getDeviceInfo();
        if (deviceInfo == null) deviceInfo = "undefined";
        networkUsed =  DeviceInfo.getNetworkType(getApplication());
        if (networkUsed == null) networkUsed ="undefined";
        simOperatorName =  DeviceInfo.getSimOperatorName(getApplication());
        if (simOperatorName == null) simOperatorName ="undefined";

        // The field is declared further down, which Java allows; the listener only records the
        // choice, and nothing is sent until submit.
        telcoGroup = findViewById(R.id.radio_telco);
        telcoGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                selectedTelcoButton = findViewById(checkedId);
                // Any other id reaches the default branch and throws, including -1, which the
                // group reports when its check is cleared.
                switch (checkedId) {
                    case R.id.airtel:
                        Toast.makeText(CompleteRegistration.this, "airtel selected", Toast.LENGTH_LONG).show();
                        // telco keeps the last selection and stays null if the user never picks
                        // one, which is why getParams guards it.
                        telco = "airtel";
                        break;
                    case R.id.safaricom:
                        Toast.makeText(CompleteRegistration.this, "safaricom selected", Toast.LENGTH_LONG).show();
                        telco = "safaricom";
                        break;
                    default: throw new IllegalStateException("Unexpected value: " + checkedId);
                }
            }

        });
    }
    public  RadioGroup telcoGroup;
    public  RadioButton  selectedTelcoButton;

    @OnClick(R.id.button3)
    public void submitButton(View view) {
        // The form is validated on any active network (Wi-Fi, mobile or another type). With no
        // active network, a non-cancelable dialog is shown and nothing is sent.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                validateForm();
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                validateForm();
            } else {
                validateForm();
            }
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            // The Retry listener body is empty, so pressing it only closes the dialog; the user
            // has to tap submit again to try.
            alert.setMessage("Internet Connection Required").setCancelable(false).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            AlertDialog alertDialog = alert.create();;
            alertDialog.show();

        }
    }
    /**
     * Only the first failing check sets an error, and the method then returns without sending. For
     * example, with an empty ID and an empty email, only the ID error shows. Errors from earlier
     * attempts stay on their fields until a full pass clears them.
     */
    public void validateForm() {
        if (idInput.getText().toString().isEmpty()) {
            idLayout.setError("ID number cannot be empty.");
        } else if(nameInput.getText().toString().isEmpty()) {
            nameLayout.setError("First name cannot be empty.");
        }else if(emailInput.getText().toString().isEmpty()) {
            emailLayout.setError("Email address cannot be empty.");
        }else if(!emailInput.getText().toString().matches("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")) {
            emailLayout.setError("Enter valid email address.");
        }
        else if(phoneInput.getText().toString().isEmpty()) {
            phoneLayout.setError("Phone cannot be empty.");
        }
        else {

            // indicatorType is the "indicator" intent extra read in onCreate.
            loader.setIndicator((indicatorType));
            showLoader();

            // This is the only place errors are cleared, so a valid submission removes any left
            // from earlier failed attempts.
            emailLayout.setError(null);
            idLayout.setError(null);
            nameLayout.setError(null);
            phoneLayout.setError(null);

            // The form values are copied into fields because getParams runs later, when the queued
            // request is sent, and reads them there.
            idNo = idInput.getText().toString();
            firstName = nameInput.getText().toString();
            email = emailInput.getText().toString();
            cellPhone = phoneInput.getText().toString();

            registerUser();
        }

    }

    /**
     * Posts to baseUrl plus "twoandroidregister"; the two listeners below decide what the screen
     * does with the outcome.
     */
    public void registerUser() {

        Request normalRequest = new StringRequest(
                Request.Method.POST,
                baseUrl + "twoandroidregister",
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }
                    public void handleResponse(String response){
                        runOnUiThread(() -> {
                            // Drops a reply that arrives after the user has left the screen, so no
                            // toast or navigation runs on a finishing activity.
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            try {
                                JSONObject responseObject = new JSONObject(response);
                                // getString throws if "result" or "message" is absent. The
                                // catch below hides the loader and shows the delay toast.
                                String result = responseObject.getString("result");
                                String message = responseObject.getString("message");

                                // A result other than "error" or "success" takes neither branch,
                                // so nothing is shown and the loader stays visible.
                                if (Objects.equals(result, "error")) {
                                    Toast.makeText(CompleteRegistration.this, message, Toast.LENGTH_LONG).show();
                                    hideLoader();
                                } else if (Objects.equals(result, "success")) {
                                    Toast.makeText(CompleteRegistration.this, message, Toast.LENGTH_LONG).show();
                                    hideLoader();
                                    // On success, nwsignin starts and this activity finishes, so
                                    // Back does not lead to the filled form.
                                    Intent intent = new Intent(CompleteRegistration.this, nwsignin.class);
                                    startActivity(intent);
                                    finish();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                hideLoader();
                                Toast.makeText(CompleteRegistration.this, "System experiencing delays,please try later", Toast.LENGTH_LONG).show();
                            }

                        });
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Nothing resets this label afterwards, so the button keeps this text for
                        // the rest of the activity's life.
                        submitBtn.setText("System experiencing delays");
                        hideLoader();
                        Toast.makeText(CompleteRegistration.this, "System experiencing delays,please try later", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map getParams() {
                // "telco" is added only when a radio button was picked; every other value is
                // non-null by the time the request runs.
                Map<String, String> params = new HashMap<>();
                params.put("id_no", idNo);
                params.put("cell_phone", cellPhone);
                params.put("action", "twoandroidregister");
                params.put("first_name", firstName);
                params.put("email_add", email);
                params.put("gsf", gsfId);
                params.put("serial", serialNumber);
                params.put("androidid", androidId);
                params.put("imei", imei);
                params.put("uuid", uuid);
                params.put("networkused", networkUsed);
                params.put("simoperatorname", simOperatorName);
                if (telco != null) params.put("telco", telco);
                params.put("deviceinfo", deviceInfo);
                params.put("version", "173");

                return params;
            }
        };
        // Volley's DefaultRetryPolicy adds timeout times multiplier after each failure. Here the
        // first attempt gets 60 s and the one retry gets 120 s, so the error listener can fire
        // after about three minutes.
        normalRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // The request goes into the shared queue under the tag "regg".
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(normalRequest, "regg");

    }

    /**
     * validateForm shows the loader just before sending, and the response handlers hide it.
     */
    public void showLoader() {

        loader.show();
    }

    public void hideLoader() {
        loader.hide();
    }
}
