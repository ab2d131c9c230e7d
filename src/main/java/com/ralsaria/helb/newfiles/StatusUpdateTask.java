/*
 * On the UI thread, passes one response and its year to parseStatusResponse, skipping it once the
 * activity is finishing or destroyed.
 */
package com.ralsaria.helb.newfiles;

public class StatusUpdateTask implements Runnable {
    private final StatusListener listener;
    private final String response;

    public StatusUpdateTask(StatusListener listener, String response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        if (!listener.activity.isFinishing() && !listener.activity.isDestroyed()) {
            listener.activity.parseStatusResponse(response, listener.academicYear);
        }
    }
}
