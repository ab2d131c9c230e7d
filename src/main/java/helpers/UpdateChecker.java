/*
 * Decides from Remote Config values whether the installed build is out of date and, if so, passes
 * the configured store link to a listener. Callers chain with(context), setListener and check.
 * check only reads values the config instance already holds and starts no fetch, so the result
 * depends on what has been activated before the call.
 */
package helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Compares the version that Remote Config names with the installed app's version code and, when
 * an update is required and the installed version is older, hands the store link to the listener.
 */
public class UpdateChecker {

    private static final String KEY_UPDATE_REQUIRED = "force_update_required";
    private static final String KEY_CURRENT_VERSION = "force_update_current_version";
    private static final String KEY_UPDATE_URL = "force_update_store_url";

    public interface OnVersionOutdatedListener {
        void onVersionOutdated(String url);
    }

    private final Context context;
    private OnVersionOutdatedListener listener;

    private UpdateChecker(Context context) {
        this.context = context;
    }

    public static UpdateChecker with(Context context) {
        return new UpdateChecker(context);
    }

    public UpdateChecker setListener(OnVersionOutdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public void check() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // With the flag false or unset, nothing else is read and the listener is not called.
        if (!remoteConfig.getBoolean(KEY_UPDATE_REQUIRED)) {
            return;
        }
        try {
            // The config value must be a plain integer, and surrounding spaces are allowed: " 42 "
            // parses as 42, while "1.2" throws and is only logged.
            int currentVersion = Integer.parseInt(remoteConfig.getString(KEY_CURRENT_VERSION).trim());
            int installedVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
            // The comparison is strict: with config 42 and installed 42 nothing happens, and with
            // installed 41 the listener gets the URL. Without a listener the result is dropped.
            if (currentVersion > installedVersion && listener != null) {
                listener.onVersionOutdated(remoteConfig.getString(KEY_UPDATE_URL));
            }
        } catch (NumberFormatException | PackageManager.NameNotFoundException e) {
            Log.e("UpdateChecker", "Cannot compare versions", e);
        }
    }
}
