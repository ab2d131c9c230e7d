/*
 * Lets a signed-in user send a support message: onCreate lays out the form, loads the user's
 * stored identifiers from encrypted preferences and fills a subject spinner behind a prompt item.
 * Choosing a subject arms the send button, whose click captures the message text and the chosen
 * subject and then calls sendMail. sendMail posts them as form fields with Volley to an endpoint
 * under the app's API URL, then shows the server's "info" text in a bottom dialog, or a toast on
 * failure. A loading indicator is shown at click time and hidden on either outcome.
 */
package com.ralsaria.helb.newfiles;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsaria.helb.R;
import com.ralsaria.helb.listviewfeed.app.AppController;
import com.github.javiersantos.bottomdialogs.BottomDialog;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import network.RequestManager;

public class SendMail extends AppCompatActivity {
    /**
     * These fields are shared across the callbacks: idNo and phoneNumber come from preferences in
     * onCreate, messageText and subject are set by the send click, and getParams reads all of them
     * when the request body is built.
     */
    public String messageText, phoneNumber, idNo, indicator, subject;
    public MaterialSpinner subjectSpinner;
    public static final String[] SUBJECTS = {
            "Loan Allocation",
            "Loan repayment",
            "Account details",
            "Loan statement",
            "Loan clearance"
    };

    /**
     * Returns the SUBJECTS array itself, not a copy; the spinner switches to it once the prompt is
     * dropped.
     */
    public static String[] getSubjects() {
        return SUBJECTS;
    }

    public AppController appController;

    /**
     * Runs at construction, before onCreate, and assigns appController as a side effect. onCreate
     * copies it to baseUrl, which sendMail() appends its endpoint to.
     */
    public String apiUrl = (appController = AppController.getInstance()).getApiUrl();
    public EditText messageField;
    public Button sendButton;
    public AVLoadingIndicatorView loadingIndicator;
    public String baseUrl;
    public String androidId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_email);
        View rootView = findViewById(android.R.id.content);
        // Pads the root view's bottom by the system bar inset and keeps the other paddings, so the
        // form is not drawn under the navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            int bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomInset);
            return insets;
        });
        indicator = getIntent().getStringExtra("indicator");
        baseUrl = apiUrl;
        messageField = findViewById(R.id.message);
        sendButton = findViewById(R.id.send_button);
        subjectSpinner = findViewById(R.id.spinner);
        subjectSpinner.setTextColor(Color.parseColor("#111827"));
        loadingIndicator = findViewById(R.id.avi);
        // If no preferences object is returned, the three identifiers stay null; otherwise each
        // missing key falls back to the literal default given here.
        SharedPreferences sharedPreferences = AppController.getEncryptedPreferences(this);
        if (sharedPreferences != null) {
            idNo = sharedPreferences.getString("idno","5");
            phoneNumber = sharedPreferences.getString("phonenumber","5");
            androidId = sharedPreferences.getString("androidid","4");
        }
        // Builds a six-slot list with the prompt at index 0 and the five subjects shifted to
        // indexes 1 to 5.
        String[] items = new String[SUBJECTS.length + 1];
        System.arraycopy(SUBJECTS, 0,items, 1, SUBJECTS.length);
        items[0] = "select your subject";
        subjectSpinner.setItems(items);
        // Every selection installs a new click listener, replacing the previous one, so sending
        // works only after the first selection. The first selection also removes the prompt.
        subjectSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {

                // This is true only while the prompt is still the first item. For example, picking
                // "Loan statement" at position 4 swaps in the five-item list, where indexOf gives
                // 3, so the same subject stays shown.
                if (subjectSpinner.getItems().get(0).equals(items[0])) {
                    subjectSpinner.setItems(getSubjects());
                    subjectSpinner.setSelectedIndex(Arrays.asList(getSubjects()).indexOf(item));
                }
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View Sendinfo) {
                        showLoading();
                        messageText = messageField.getText().toString();
                        // item is captured from the selection that installed this listener, so
                        // subject is whatever was picked last before the click.
                        subject = item;
                        sendMail();
                    }
                });
            }
        });
    }

    public void sendMail() {
        // The endpoint path is appended to baseUrl as is, with no separator added.
        String sendUrl = baseUrl+"androidmail2026";
        Request myReq = new StringRequest(Request.Method.POST, sendUrl,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // StringRequest delivers the body as a String, so the cast matches the raw
                        // listener type.
                        handleResponse((String) response);
                    }

                    public void handleResponse(final String response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Make sure the activity is still valid
                                if (!isFinishing() && !isDestroyed()) {
                                    try {

                                        // The indicator is hidden before parsing, so it goes away
                                        // even when the body is not JSON or lacks the info key.
                                        hideLoading();
                                        JSONObject jsonObject = new JSONObject(response);
                                        // getString throws JSONException if "info" is absent; in
                                        // that case no dialog appears and the trace is only
                                        // printed.
                                        String status = jsonObject.getString("info");

                                        // The dialog is not cancelable, so only the OK button,
                                        // which just dismisses it, closes the feedback.
                                        new BottomDialog.Builder(SendMail.this)
                                                .setTitle("FEEDBACK")
                                                .setContent(status)
                                                .setPositiveText("OK")
                                                .setCancelable(false)
                                                .setIcon(R.drawable.helb)
                                                .setPositiveTextColorResource(android.R.color.white)
                                                .setNegativeTextColorResource(android.R.color.white)
                                                .onPositive(new BottomDialog.ButtonCallback() {
                                                    @Override
                                                    public void onClick(BottomDialog dialog) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a timeout or an error status, ends here with the
                // indicator hidden and a generic toast.
                hideLoading();
                Toast.makeText(SendMail.this, "Your message could not be sent. Please try again.", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map<String,String> getParams() {
                // A new map is built on each call. Apart from the three stored identifiers,
                // messageText and subject, every value is a fixed literal.
                Map<String, String> params = new HashMap<>();
                params.put("idno", idNo);
                params.put("cell_phone",phoneNumber);
                params.put("androidid", androidId);
                params.put("email","email");
                params.put("content", messageText);
                params.put("subject", subject);
                params.put("name","content");
                params.put("action", "androidmail");
                params.put("appversion", "173");
                return params;
            }
        };
        // The first try times out after 60000 ms and one retry is allowed. Volley adds the timeout
        // times the 1.0 multiplier after a failed try, so the retry waits up to 120000 ms.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F

        ));
        // The request is queued on the shared RequestManager, obtained with the application
        // context, under the tag "exist".
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(myReq,"exist");
    }

    public void showLoading() {
        loadingIndicator.show();
    }
    public void hideLoading() {
        loadingIndicator.hide();
    }



}
