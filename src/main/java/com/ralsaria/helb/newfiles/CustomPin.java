/*
 * Lets the user set a PIN by entering it twice in two OTP views. The validate button compares the
 * entries; if they are equal and not empty, it stores the PIN under "custompin" in the encrypted
 * preferences, opens pinunlock and finishes. Back is swallowed both by a dispatcher callback and
 * by an empty onBackPressed, so this screen can be left only by setting a PIN.
 */
package com.ralsaria.helb.newfiles;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.ralsaria.helb.R;
import com.ralsaria.helb.landing.OtpView;
import com.ralsaria.helb.listviewfeed.app.AppController;
import otpview.OtpCompletionListener;

public class CustomPin extends AppCompatActivity implements View.OnClickListener, OtpCompletionListener {

    public OtpView pinView, confirmPinView;
    public Button validateButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custompin);
        // The callback is enabled and its body is empty, so it consumes every back press sent
        // through the dispatcher.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        });
    bindViews();
    setListeners();
    }

    public final void bindViews() {
    pinView = findViewById(R.id.otp_view);
confirmPinView = findViewById(R.id.otp_view2);
    validateButton = findViewById(R.id.validate_button);
  }

    public final void setListeners() {
    validateButton.setOnClickListener(this);
        pinView.setOtpCompletionListener(this);
  }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.validate_button) {
            Editable firstPinEditable = pinView.getText();
            // A null Editable counts as "", so an empty first entry fails the non-empty check
            // below.
            String pin = (firstPinEditable != null) ? pinView.getText().toString() : "";

            Editable confirmPinEditable = confirmPinView.getText();
            String confirmPin = (confirmPinEditable != null) ? confirmPinView.getText().toString() : "";

            // For example, "1234" twice saves the PIN and moves on, while "1234" and "1243", or
            // two empty entries, show the mismatch toast.
            if (!pin.isEmpty() && pin.equals(confirmPin)) {
                savePin(pin);
                goToUnlock();
            } else {
                Toast.makeText(this, "Pins do not match", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final void savePin(String pin) {
        SharedPreferences sharedPrefs = AppController.getEncryptedPreferences(this);
        // If the preferences cannot be obtained, nothing is stored, but onClick still goes on to
        // the unlock screen.
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("custompin", pin);
            // apply() writes in the background; the value is visible in memory immediately for the
            // next screen.
            editor.apply();
        }
    }

  public final void goToUnlock(){
    Intent intent = new Intent(this, pinunlock.class);
    startActivity(intent);
    finish();
  }

  @Override
public void onOtpCompleted(String otp) {}

  @Override
  public void onBackPressed() {

  }
}
