/*
 * Shows a balance handed in by the calling screen and, once the user confirms, posts a withdrawal
 * of that whole amount to the server. onCreate reads the stored ID number, phone and android ID
 * from the encrypted preferences and the service ID and amount from the intent extras; the button
 * opens a confirmation dialog whose OK calls performWithdraw. The server's message and display
 * text appear in a bottom dialog, and an error or unreadable reply leads to showNotConfirmed,
 * which says the outcome is unknown.
 */
package com.ralsaria.helb.newfiles;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsaria.helb.R;
import com.ralsaria.helb.listviewfeed.app.AppController;
import com.github.javiersantos.bottomdialogs.BottomDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import network.RequestManager;

import com.android.volley.toolbox.StringRequest;

public class withdraw extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled in onCreate: stored values default to "5" (androidId to "4") when their key is
     * absent, and serviceId and amount stay null when the intent has no extras; performWithdraw
     * sends them as they are.
     */
    public String idNo,gsf,serviceId,amount,phoneNumber,paymentNumber,androidId;
    public Button withdrawButton;

    /**
     * Field initializers run when the activity object is built, before onCreate; the "" prefix
     * turns a null API URL into the text "null".
     */
    public AppController appController = AppController.getInstance();
    public String baseUrl = "" + appController.getApiUrl();
    /**
     * Built in onCreate as baseUrl plus the same fixed path that is also sent as the "action"
     * field.
     */
    public String withdrawUrl;
    public TextView remainingAmountView;


    @Override
    public void onRestart(){
        super.onRestart();
    }
    /**
     * Required by the interface but empty; the withdraw button gets its own listener in onCreate.
     */
    @Override
    public void onClick(View v) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw);

        withdrawUrl = baseUrl+"safaricomauthenticatewithdrawUssdupgrade";

        SharedPreferences sp = AppController.getEncryptedPreferences(this);


        if (sp != null) {

            idNo = sp.getString("idno", "5");
            gsf = sp.getString("gsf", "5");
            phoneNumber = sp.getString("phonenumber", "5");
            paymentNumber = sp.getString("paymentnumber", "5");
            androidId = sp.getString("androidid", "4");

        }

        // Example: RemainingAmount "1500" shows "ACCOUNT BALANCE KSH :1500" and is the amount sent
        // in the request; with no extras the text reads "null".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            serviceId = extras.getString("ServiceId");
            amount = extras.getString("RemainingAmount");
        }

        remainingAmountView = findViewById(R.id.remainingAmount);
        remainingAmountView.setText(String.format("ACCOUNT BALANCE KSH :%s",amount));

        withdrawButton = findViewById(R.id.circularButton1);

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            public void  onClick(View v){


                // The dialog names the stored phone number, the same value sent as "phone" in the
                // request.
                String confirmMessage = String.format("Transfer ksh.%s to PhoneNumber %s" , amount ,phoneNumber);

                // The dialog stays cancelable, so tapping outside closes it with neither action;
                // CANCEL opens MainActivity without finishing this screen.
                AlertDialog alertDialog = new AlertDialog.Builder(withdraw.this)
                        .setTitle("WITHDRAW FUNDS")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                performWithdraw();
                            }
                        })
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(withdraw.this,MainActivity.class);
                                startActivity(intent);
                            }
                        })
                        .setView(R.layout.dialog_layout) // Use custom layout with scroll view
                        .create();

                alertDialog.show();



                // The custom layout's views exist only once the dialog has been shown, so these
                // lookups must come after show().
                ScrollView scrollView = alertDialog.findViewById(R.id.dialog_scroll_view);
                TextView messageTextView = alertDialog.findViewById(R.id.dialog_message);

                // Set your long message
                messageTextView.setText(confirmMessage);

                // Apply Android 10 justification for better text wrapping
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    messageTextView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                }

                // Set custom font if needed
                Typeface tf = Typeface.createFromAsset(withdraw.this.getAssets(), "font/barlowmedium.ttf");
                messageTextView.setTypeface(tf);

            }


        });

    }

    /**
     * Posts the withdrawal form built in getParams; both the success and error paths check that
     * the activity is still alive before showing anything.
     */
    public void performWithdraw(){

        Request stringRequest = new StringRequest(Request.Method.POST, withdrawUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        if(!isFinishing() && !isDestroyed()) {

                            JSONObject j;

                            try {
                                // Both "message" and "displaymessage" are required. If either is
                                // missing, the catch below says the withdrawal is not confirmed.
                                j = new JSONObject(response);
                                String result = j.getString("message");
                                String display = j.getString("displaymessage");

                                // The bottom dialog cannot be cancelled and its OK only dismisses
                                // it, leaving the user on this screen.
                                new BottomDialog.Builder(withdraw.this)
                                        .setTitle(result)
                                        .setContent(display)
                                        .setPositiveText("OK")
                                        .setCancelable(false)
                                        .setIcon(R.drawable.helb)
                                        .setPositiveTextColorResource(android.R.color.white)
                                        .setNegativeTextColorResource(android.R.color.white).onPositive(new BottomDialog.ButtonCallback(){
                                    public void onClick(BottomDialog d){
                                        d.dismiss();
                                    }
                                }).show();


                            } catch (JSONException e) {
                                e.printStackTrace();
                                showNotConfirmed();
                            }
                        }
                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Covers every Volley failure, including a timeout after the single retry.
                if(!isFinishing() && !isDestroyed()) {
                    showNotConfirmed();
                }
            }
        }){
            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("serviceId",serviceId);
                params.put("amount",amount);
                params.put("idno",idNo);
                params.put("phone",phoneNumber);
                params.put("androidid", androidId);
                params.put("version", "173");
                params.put("action", "safaricomauthenticatewithdrawUssdupgrade");

                return params;
            }
        };
        // The retry's timeout grows to 60000 + 60000 × 1.0 = 120000 ms, so about three minutes can
        // pass before the error path runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,1,1.0F));
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(stringRequest,"exist");
    }


    /** A withdrawal whose reply failed or could not be read may still have gone through. */
    public void showNotConfirmed() {
        // Used by both the error and the parse-failure paths; OK simply closes it and the user
        // stays on this screen.
        new AlertDialog.Builder(withdraw.this)
                .setTitle("WITHDRAW FUNDS")
                .setMessage("The withdrawal could not be confirmed. Please check your balance before trying again.")
                .setPositiveButton("OK", null)
                .show();
    }
}
