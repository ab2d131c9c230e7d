/*
 * Watches connectivity for the Otp screen. When a network is lost, it hides the loading indicator
 * and shows an error dialog on the UI thread. A newly available network does nothing.
 */
package com.ralsaria.helb.newfiles;

import android.net.ConnectivityManager;
import android.net.Network;

public class ConnectivityCallback extends ConnectivityManager.NetworkCallback {

    public final Otp outer;

    public ConnectivityCallback(Otp outer) {
        this.outer = outer;
    }

    @Override
    public void onAvailable(Network network) {
    }

    @Override
    public void onLost(Network network) {
        // Network callbacks run off the main thread, so the view and dialog work is posted to the
        // UI thread.
        outer.runOnUiThread(() -> {
            Otp.resetLoading(outer);
            Otp.showConnectionError(outer, "Internet connection lost. Please check your connection.");
        });
    }
}
