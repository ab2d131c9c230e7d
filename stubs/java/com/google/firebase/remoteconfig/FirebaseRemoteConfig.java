// Stand-in for com.google.firebase:firebase-config (FirebaseRemoteConfig; the library can't be had): only the
// members the app calls, answering with Tasks from the served play-services-tasks.
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Remote config with no server: it keeps the in-app defaults, a fetch succeeds at once with nothing new, and
 * activation changes nothing, so every value read is its default.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Replaces the defaults with {@code defaults}. */
    public synchronized Task<Void> setDefaultsAsync(@NonNull Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
        return Tasks.forResult(null);
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forResult(null);
    }

    /** Nothing was fetched, so nothing new is activated: the result is {@code false}. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    /** The default for {@code key}: a Boolean as it is, a text true when it reads 1, true, t, yes, y or on. */
    public synchronized boolean getBoolean(@NonNull String key) {
        Object value = defaults.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value == null) {
            return false;
        }
        switch (String.valueOf(value).trim().toLowerCase(Locale.ROOT)) {
            case "1":
            case "true":
            case "t":
            case "yes":
            case "y":
            case "on":
                return true;
            default:
                return false;
        }
    }

    /** The default for {@code key} as text, or "" when there is none. */
    @NonNull
    public synchronized String getString(@NonNull String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
