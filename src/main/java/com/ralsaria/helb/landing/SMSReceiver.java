/*
 * Turns SMS Retriever broadcasts into calls on an SmsListener. onReceive checks the action, reads
 * the Status extra, and picks one of the three listener methods by its status code. Nothing
 * happens until setListener has supplied a listener, and broadcasts with any other action are
 * ignored.
 */
package com.ralsaria.helb.landing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives the SMS Retriever's broadcast and passes the message, a timeout or an error to its
 * listener.
 */
public class SMSReceiver extends BroadcastReceiver {

    public SmsListener listener;

    public void setListener(SmsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) && listener != null) {
            Bundle extras = intent.getExtras();
            // Precondition: a retriever broadcast carries extras holding a Status under
            // EXTRA_STATUS. The message text is read from the same extras only on success.
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    listener.onSmsReceived(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
                    break;
                case CommonStatusCodes.TIMEOUT:
                    listener.onSmsTimeout();
                    break;
                // Every code other than success or timeout ends up here. The listener gets the
                // code's readable name from CommonStatusCodes, not the number.
                default:
                    listener.onSmsError(CommonStatusCodes.getStatusCodeString(status.getStatusCode()));
            }
        }
    }

    public interface SmsListener {
        void onSmsReceived(String message);

        void onSmsError(String error);

        void onSmsTimeout();
    }
}
