package com.ralsaria.helb.newfiles;

import y2.o_2;

/**
 * Keeps the year each request was made for. The reply is filtered by that year even if the spinner
 * has changed since.
 */
public class StatusListener implements o_2.b_2 {
    public final ScholarshipStatus status;
    public final String academicYear;

    public StatusListener(ScholarshipStatus status, String academicYear) {
        this.status = status;
        this.academicYear = academicYear;
    }

    @Override
    public void a(Object response) {
        deliverResponse((String) response);
    }

    /**
     * Parsing goes to the main thread because it changes records, the list the adapter was built
     * with.
     */
    public void deliverResponse(String response) {
        // Update UI on main thread
        status.runOnUiThread(new StatusUpdateTask(this, response));
    }
}
