/*
 * Application subclass that keeps the process-wide instance and chooses which backend URL the app
 * uses. onCreate stores the instance, seeds and fetches remote config values for forced-update
 * checks, and then inspects the active network. On Wi-Fi whose address starts with one of two
 * prefixes it sets helbApiUrl, and with no network or a non-Wi-Fi one it sets fallbackApiUrl.
 * getApiUrl prefers helbApiUrl. The class also offers encrypted preference storage with a plain
 * fallback and a HEAD-based reachability probe.
 */
package com.ralsaria.helb.listviewfeed.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.ralsaria.helb.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.AEADBadTagException;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;
import androidx.multidex.MultiDex;

public class AppController extends Application {

    /**
     * The api.secondary.url system property overrides the built-in secondary address. Without it,
     * the built-in default is returned.
     */
    public String getSecondaryApiUrl() {
        return System.getProperty("api.secondary.url", "https://mobileapplications.fundwise.example:1978/api/"); // Return the secondary API URL
    }

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    public static AppController instance;

    public String defaultApiUrl = "https://mobileapp.fundwise.example:1977/api/";
    /**
     * Set in onCreate when there is no active network or the active one is not Wi-Fi.
     */
    public String fallbackApiUrl;
    /**
     * Non-null only after onCreate finds a Wi-Fi address matching one of its two prefixes;
     * getApiUrl checks it first.
     */
    public String helbApiUrl;

    /**
     * Returns encrypted preferences backed by the file secure_prefs, or plain unencrypted_prefs if
     * encryption cannot be set up. A counter in version_prefs wipes secure_prefs once when the
     * saved version (0 when absent) is below currentVersion. For example, saved 0 < 1 clears the
     * file and stores 1, so later calls skip the wipe.
     */
    public static SharedPreferences getEncryptedPreferences(Context context) {
        SharedPreferences regularPrefs = context.getSharedPreferences("version_prefs", Context.MODE_PRIVATE);
        int currentVersion = 1;
        int savedVersion = regularPrefs.getInt("prefs_version", 0);

        if (savedVersion < currentVersion) {
            Log.w("EncryptedPrefs", "Clearing old preferences due to version change");
            // Clear old versions before migrating
            SharedPreferences oldPrefs = context.getSharedPreferences("secure_prefs", Context.MODE_PRIVATE);
            oldPrefs.edit().clear().apply();

            regularPrefs.edit().putInt("prefs_version", currentVersion).apply();
        }

        try {
            // Built under a fixed alias so that every call addresses the same keystore key that
            // encrypted the existing file.
            MasterKey masterKey = new MasterKey.Builder(context, "_androidx_security_master_key_")
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            return EncryptedSharedPreferences.create(
                    context,
                    "secure_prefs",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (Exception e) {
            Log.e("EncryptedPrefs", "Primary method failed", e);

            // A bad tag means the stored data no longer decrypts with the key, so the file is
            // wiped and creation is tried once more. Any other exception goes straight to the
            // plain fallback below.
            if (e instanceof AEADBadTagException) {
                Log.w("EncryptedPrefs", "Clearing corrupted EncryptedSharedPreferences");
                SharedPreferences oldPrefs = context.getSharedPreferences("secure_prefs", Context.MODE_PRIVATE);
                oldPrefs.edit().clear().apply();

                try {
                    // Recreate after deleting
                    MasterKey masterKey = new MasterKey.Builder(context, "_androidx_security_master_key_")
                            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                            .build();

                    return EncryptedSharedPreferences.create(
                            context,
                            "secure_prefs",
                            masterKey,
                            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                    );
                } catch (Exception recreateException) {
                    Log.e("EncryptedPrefs", "Failed to recreate preferences", recreateException);
                }
            }

            // Reached when both attempts fail, or when the first fails for any reason other than a
            // bad tag. Callers then get a separate unencrypted file, so values saved in
            // secure_prefs are not visible through it.
            Log.w("EncryptedPrefs", "Using regular SharedPreferences as fallback");
            return context.getSharedPreferences("unencrypted_prefs", MODE_PRIVATE);
        }
    }


    /**
     * Sends a HEAD request and returns one of three strings rather than a boolean. It returns
     * reachable for any status from 200 to 499, unreachable for other codes such as 500, and
     * exception on I/O failure, including a 10-second connect or read timeout. A malformed URL
     * also yields exception, because MalformedURLException is an IOException.
     */
    public String isUrlReachable(String urlString) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestMethod("HEAD");
            urlConnection.setInstanceFollowRedirects(true); // Follow redirects automatically
            urlConnection.setRequestProperty("User-Agent", "Fundwise-Mobile-App/1.0");


            int responseCode = urlConnection.getResponseCode();

            // 200-399 range includes successful responses and redirects
            if (responseCode >= 200 && responseCode < 400) {
                urlConnection.disconnect();
                return "reachable";
            }
              else  if (responseCode >= 400 && responseCode < 500) {
                // If server explicitly returns an error, treat as reachable
                urlConnection.disconnect();
                return "reachable";
            }
            // Any other response code means unreachable
            urlConnection.disconnect();
            return "unreachable";

        } catch (IOException e) {

            return "exception";
        } finally {
            // Covers the exception path, where none of the earlier disconnect calls ran.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }



    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can be loaded when app code starts.
        MultiDex.install(this);
    }

    /**
     * WifiInfo reports the address as a little-endian int, so the lowest byte is the first octet.
     * For example, 0x0101A8C0 becomes 192.168.1.1.
     */
    public String intToIp(int ipInt) {
        return (ipInt & 0xFF) + "." +
               ((ipInt >> 8) & 0xFF) + "." +
               ((ipInt >> 16) & 0xFF) + "." +
               ((ipInt >> 24) & 0xFF);
    }

    public String getApiUrl() {
        // helbApiUrl is set only in onCreate, and always to
        // defaultApiUrl, so both branches return the same URL.
        if (helbApiUrl != null) {
            Log.d("AppController", "Using Fundwise IP: " + helbApiUrl);
            return helbApiUrl;
        }
        Log.d("AppController", "Using default API URL: https://mobileapp.fundwise.example:1977/api/");
        // The api.url system property, if set, overrides the built-in primary address; the log
        // line above always shows the built-in one.
        return System.getProperty("api.url", "https://mobileapp.fundwise.example:1977/api/"); // Return the primary API URL
    }

    public String getWifiIpAddress() {
        String ipValue = null;
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();
            ipValue = intToIp(ip);
            // An address of 0 means Wi-Fi has no IP assigned, so it is reported as null rather
            // than as 0.0.0.0.
            if (ipValue.equals("0.0.0.0")) {
                ipValue = null;
            }
        }
        return ipValue;
    }

    @Override
    public void onCreate() {


        super.onCreate();
        instance = this;


        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> defaults = new HashMap();
        // These defaults apply until a fetch succeeds and is activated; forced update is on by
        // default.
        defaults.put("force_update_required", true);
        defaults.put("force_update_current_version", "173");
        defaults.put("force_update_store_url", getString(R.string.urlgoogle));
        remoteConfig.setDefaultsAsync(defaults);
        // Fetches with a 60-second cache expiry. Fetched values take effect only after activate,
        // which runs only on success; otherwise the defaults or earlier activated values stay.
        remoteConfig.fetch(60).addOnCompleteListener(new OnCompleteListener() {
                                                                            @Override
                                                                            public void onComplete(Task task) {
                                                                                if (task.isSuccessful()) {
                                                                                    remoteConfig.activate();
                                                                                }
                                                                            }
                                                                        }

        );


        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();

        if (network != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                // Connected to Wi-Fi
                String ipAddress = getWifiIpAddress();

                if (ipAddress != null) {
                    // Only these two prefixes set helbApiUrl. Any other Wi-Fi address, or a null
                    // one, leaves both URL fields unset.
                    if (ipAddress.startsWith("10.80.1")||ipAddress.startsWith("10.70.1")) {
                        helbApiUrl = defaultApiUrl;
                    }
                }

            } else {
                              // Not connected to Wi-Fi
                fallbackApiUrl = defaultApiUrl;
            }
        } else {
            // No active network
            fallbackApiUrl = defaultApiUrl;
        }

    }

    public static synchronized AppController getInstance() {
        return instance;
    }

}
