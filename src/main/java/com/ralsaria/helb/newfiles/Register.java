/*
 * Asks a yes/no radio question and shows one of two fragments in the frame layout, depending on
 * the answer. Each change of answer replaces the fragment there. onBackPressed does not run the
 * default back behavior; it starts nwsignin through a PendingIntent.
 */
package com.ralsaria.helb.newfiles;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralsaria.helb.R;

public class Register extends AppCompatActivity {

    public RadioGroup radioGroup;
    public RadioButton selectedRadio;

    @Override
    public void onBackPressed() {
        // Wraps the intent in an immutable PendingIntent with request code 0 and sends it at once;
        // super is not called, so this screen is not finished here, and a cancelled PendingIntent
        // is only printed.
        Intent intent = new Intent(Register.this, nwsignin.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(Register.this, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // לא עושה כלום — נועל את הלחצן Back
            }
        });

        radioGroup = findViewById(R.id.radio_id);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedRadio = findViewById(checkedId);
                switch (checkedId) {
                    case R.id.yes:
                        replaceFragment(new HasId());

                        break;
                    case R.id.no:
                        replaceFragment(new HasNoId());

                        break;
                    // Any other id throws, including -1, which RadioGroup reports when its check
                    // is cleared.
                    default:
                        throw new IllegalStateException("Unexpected value: " + checkedId);
                }
            }
        });

    }

    public final void replaceFragment(Fragment fragment) {
        // replace removes whatever fragment the container already holds; commit runs
        // asynchronously and throws if called after the activity state has been saved.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.commit();

    }
}
