/*
 * Holds one scholarship-status request's year and sends its response text to StatusUpdateTask on
 * the activity's UI thread. The String cast holds because it is attached to a StringRequest.
 */
package com.ralsaria.helb.newfiles;

import com.android.volley.Response;

public class StatusListener implements Response.Listener {
    public final ScholarshipStatus activity;
    public final String academicYear;

    public StatusListener(ScholarshipStatus activity, String academicYear) {
        this.activity = activity;
        this.academicYear = academicYear;
    }

    @Override
    public void onResponse(Object response) {
        deliverResponse((String) response);
    }

    public void deliverResponse(String response) {
        // Update UI on main thread
        activity.runOnUiThread(new StatusUpdateTask(this, response));
    }
}
