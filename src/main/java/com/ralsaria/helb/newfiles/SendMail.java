package com.ralsaria.helb.newfiles;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralsaria.helb.R;
import com.ralsaria.helb.listviewfeed.app.AppController;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import p0.t0_2;
import p0.v1_2;

import y2.m_2;
import y2.o_2;
import y2.t_2;

import z2.k_2;

/**
 * Screen for sending a message with a chosen subject. The send button has no click handler until a
 * subject has been picked.
 */
public class SendMail extends e.b_2 {
    public String messageText, phoneNumber, idNo, indicator;
    public MaterialSpinner subjectSpinner;
    /**
     * Display order of the subjects. In the spinner they sit after a prompt at index 0, so spinner
     * position p shows SUBJECTS[p - 1].
     */
    public static final String[] SUBJECTS = {
            "Loan Allocation",
            "Loan repayment",
            "Account details",
            "Loan statement",
            "Loan clearance"
    };

    public static String[] getSubjects() {
        return SUBJECTS;
    }

    public AppController appController;

    /**
     * Runs at construction, before onCreate, and assigns appController as a side effect. Despite
     * its name, it holds the API base URL that sendMail() appends its endpoint to.
     */
    public String sessionToken = (appController = AppController.getInstance()).getApiUrl();
    public EditText messageField;
    public Button sendButton;
    public AVLoadingIndicatorView loadingIndicator;
    public String userToken;
    public String androidId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_email);
        View rootView = findViewById(android.R.id.content);
        // Each time insets arrive, the root's bottom padding is replaced by the inset value and
        // the other three paddings are kept. The insets are returned unchanged.
        t0_2.G0(rootView, (v, insets) -> {
            int bottomInset = insets.f(v1_2.m_2.d()).d;
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomInset);
            return insets;
        });
        // Null when the launching intent carries no "indicator" extra.
        indicator = getIntent().getStringExtra("indicator");
        userToken = sessionToken;
        messageField = findViewById(R.id.message);
        sendButton = findViewById(R.id.send_button);
        subjectSpinner = findViewById(R.id.spinner);
        subjectSpinner.setTextColor(Color.parseColor("#111827"));
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi);
        // If the preferences are null, all three fields stay null. Missing keys fall back to the
        // literal placeholders "5", "5" and "4".
        SharedPreferences sharedPreferences = AppController.getEncryptedPreferences(this);
        if (sharedPreferences != null) {
            idNo = sharedPreferences.getString("idno","5");
            phoneNumber = sharedPreferences.getString("phonenumber","5");
            androidId = sharedPreferences.getString("androidid","4");
        }
        // Builds prompt plus subjects. For example, 5 subjects give 6 items: index 0 is the prompt
        // and index 1 is "Loan Allocation".
        String[] items = new String[SUBJECTS.length + 1];
        System.arraycopy(SUBJECTS, 0,items, 1, SUBJECTS.length);
        items[0] = "select your subject";
        subjectSpinner.setItems(items);
        // Every selection installs a new click listener, replacing the previous one, so sending
        // works only after the first selection.
        subjectSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {

                if (subjectSpinner.getItems().get(0).equals("")) {
                    subjectSpinner.setItems(getSubjects());
                    subjectSpinner.setSelectedIndex(Arrays.asList(getSubjects()).indexOf(item));
                }
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View Sendinfo) {
                        // The indicator is shown before the request starts so it is visible while
                        // the request is in flight.
                        showLoading();
                        sendMail();
                        messageText = messageField.getText().toString();
                    }
                });
            }
        });
    }

    public void sendMail() {
        // No separator is inserted, so the base URL must already end with one.
        String sendUrl = userToken+"androidmail2026";
        m_2 myReq = new k_2(1, sendUrl,
                new o_2.b_2() {
                    @Override
                    public void a(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(final String response) {
                        // UI work is moved to the main thread. If the activity is finishing or
                        // destroyed, the response is dropped and no dialog is shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Make sure the activity is still valid
                                if (!isFinishing() && !isDestroyed()) {
                                    try {

                                        // The indicator is hidden before parsing so it disappears
                                        // even when parsing fails.
                                        hideLoading();
                                        JSONObject jsonObject = new JSONObject(response);
                                        // Throws JSONException when "info" is absent or the body
                                        // is not JSON. Then no dialog appears and only the stack
                                        // trace is printed.
                                        String status = jsonObject.getString("info");

                                        new i4.a_2.c_2(SendMail.this)
                                                .l("FEEDBACK")
                                                .e(status)
                                                .j("OK")
                                                .d(false)
                                                .f(R.drawable.helb)
                                                .k(android.R.color.white)
                                                .h(android.R.color.white)
                                                .c(new i4.a_2.d_2() {
                                                    @Override
                                                    public void a(i4.a_2 dialog) {
                                                        dialog.a();
                                                    }
                                                })
                                                .m();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }, new o_2.a_2() {
            @Override
            public void a(t_2 error) {
            }
        }){
            @Override
            public Map<String,String> s() {
                // A new map is built on each call. Apart from the three stored identifiers and
                // messageText, every value is a fixed literal.
                Map<String, String> params = new HashMap<>();
                params.put("idno", idNo);
                params.put("cell_phone",phoneNumber);
                params.put("androidid", androidId);
                params.put("email","email");
                params.put("content", messageText);
                params.put("name","content");
                params.put("action", "androidmail");
                params.put("appversion", "173");
                return params;
            }
        };
        myReq.N(new y2.e_2(
                60000,
                1,
                1.0F

        ));
        y4.a_2.b(getApplicationContext()).a(myReq,"exist");
    }

    public void showLoading() {
        loadingIndicator.show();
    }
    public void hideLoading() {
        loadingIndicator.hide();
    }



}
