/*
 * Forwards default-network events to Profile: a new network closes a fetch error dialog and
 * refetches both parts, and a lost network shows a retryable dialog. ConnectivityManager calls
 * these methods off the UI thread, so both go through it.
 */
package com.ralsaria.helb.newfiles;

import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

public class ProfileNetworkCallback extends ConnectivityManager.NetworkCallback {
    private final Profile profile;

    public ProfileNetworkCallback(Profile profile) {
        this.profile = profile;
    }

    @Override
    public void onAvailable(Network network) {
        Log.d("ProfileActivity", "onAvailable: Network connected");
        profile.dismissErrorDialogOnUiThread();
    }

    @Override
    public void onLost(Network network) {
        Log.d("ProfileActivity", "onLost: Network lost");
        profile.runOnUiThread(() -> profile.showErrorDialog("Internet connection lost.", true));
    }
}
