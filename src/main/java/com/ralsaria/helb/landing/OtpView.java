/*
 * A text field that raises a number keyboard, stops input at LENGTH characters, and calls its
 * completion listener whenever the text reaches exactly LENGTH characters. The constructor
 * installs the input type, the length filter and a text watcher; only afterTextChanged does
 * anything. It reads otpCompletionListener on each change, so the listener can be set before or
 * after typing starts.
 */
package com.ralsaria.helb.landing;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import otpview.OtpCompletionListener;

/**
 * Entry field for a 4-digit code; tells its listener once all 4 digits are in.
 */
public class OtpView extends AppCompatEditText {

    public static final int LENGTH = 4;

    public OtpCompletionListener otpCompletionListener;

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter keeps the text at LENGTH characters or fewer, so the check below only ever
        // sees 0 to 4. Deleting a digit and typing it again brings the length back to 4 and calls
        // the listener a second time.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener set, a completed code is dropped. Otherwise the listener gets
                // the whole text, e.g. "1234".
                if (s.length() == LENGTH && otpCompletionListener != null) {
                    otpCompletionListener.onOtpCompleted(s.toString());
                }
            }
        });
    }

    public void setOtpCompletionListener(OtpCompletionListener listener) {
        otpCompletionListener = listener;
    }
}
