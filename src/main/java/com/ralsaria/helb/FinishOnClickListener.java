/*
 * Dialog button handler that finishes the activity passed in, whichever button index it receives.
 */
package com.ralsaria.helb;

import android.content.DialogInterface;

public class FinishOnClickListener implements DialogInterface.OnClickListener {
        public final One activity;

        public FinishOnClickListener(One activity) {
        this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        activity.finish();
        }
        }
