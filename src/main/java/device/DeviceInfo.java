/*
 * Static getters, each read on its own, that turn platform identifiers and network details into
 * strings for the caller to send. Most call a system service or content provider and route null,
 * empty or refused values to UNDEFINED, through orUndefined or explicit checks. getDeviceInfo
 * builds its string from Build fields alone. getUuid is the only getter that keeps state: an id
 * stored in private preferences.
 */
package device;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Device-identity values sent with registration and sign-in. Each getter answers "undefined" where
 * the platform refuses the value or has none; none returns null or throws.
 */
public class DeviceInfo {

    private static final String UNDEFINED = "undefined";
    private static final Uri GSF_URI = Uri.parse("content://com.google.android.gsf.gservices");

    /**
     * Null and "" both become UNDEFINED. Any other value, including whitespace, passes through
     * unchanged.
     */
    private static String orUndefined(String value) {
        return (value == null || value.isEmpty()) ? UNDEFINED : value;
    }

    /** The Google Services Framework id, as hex, from the gservices provider's "android_id". */
    public static String getGsfId(Context context) {
        Cursor cursor = null;
        try {
            // The key is passed as a selection argument with no selection or projection. The code
            // then expects a first row with at least two columns and takes the value from column
            // index 1.
            cursor = context.getContentResolver().query(GSF_URI, null, null,
                    new String[]{"android_id"}, null);
            if (cursor == null || !cursor.moveToFirst() || cursor.getColumnCount() < 2) {
                return UNDEFINED;
            }
            String value = cursor.getString(1);
            if (value == null) {
                return UNDEFINED;
            }
            // The value is parsed as a decimal long and rewritten in hex, e.g. "255" becomes "ff"
            // and "-1" becomes "ffffffffffffffff". A non-numeric or empty value throws and ends in
            // the catch as UNDEFINED.
            return Long.toHexString(Long.parseLong(value));
        } catch (Exception e) {
            return UNDEFINED;
        } finally {
            // Runs on every path, including both early returns and the catch, so the cursor is
            // always released.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static String getSerial() {
        try {
            // From API 26 the serial comes from Build.getSerial(), which throws SecurityException
            // without the needed permission. The catch turns that into UNDEFINED. Older releases
            // read the Build.SERIAL field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return orUndefined(Build.getSerial());
            }
            return orUndefined(Build.SERIAL);
        } catch (Exception e) {
            return UNDEFINED;
        }
    }

    public static String getAndroidId(Context context) {
        try {
            return orUndefined(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return UNDEFINED;
        }
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return UNDEFINED;
            }
            // getImei exists from API 26 and getDeviceId before it. Both need phone-state
            // permission, and a refusal lands in the catch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return orUndefined(tm.getImei());
            }
            return orUndefined(tm.getDeviceId());
        } catch (Exception e) {
            return UNDEFINED;
        }
    }

    /** A random UUID made on first call and kept in preferences, so it stays the same for this install. */
    public static synchronized String getUuid(Context context) {
        try {
            // synchronized stops two first calls from creating two different ids. apply() writes
            // to disk later but updates the in-memory preferences at once, so the next call reads
            // the same uuid.
            SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
            String uuid = prefs.getString("uuid", null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                prefs.edit().putString("uuid", uuid).apply();
            }
            return uuid;
        } catch (Exception e) {
            return UNDEFINED;
        }
    }

    public static String getDeviceInfo() {
        // No fallback and no catch: the fields are joined as manufacturer, model, "Android" and
        // release, e.g. a release "13" ends the string with "Android 13".
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /** "WIFI", "MOBILE", another type name, or "undefined" when not connected. */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return UNDEFINED;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that exists but is not connected gives UNDEFINED, the same as having no
            // active network.
            if (info == null || !info.isConnected()) {
                return UNDEFINED;
            }
            return orUndefined(info.getTypeName());
        } catch (Exception e) {
            return UNDEFINED;
        }
    }

    public static String getSimOperatorName(Context context) {
        try {
            // If telephony returns null, the call throws NullPointerException, which the catch
            // turns into UNDEFINED along with any other failure.
            return orUndefined(telephony(context).getSimOperatorName());
        } catch (Exception e) {
            return UNDEFINED;
        }
    }

    public static String getNetworkOperator(Context context) {
        try {
            return orUndefined(telephony(context).getNetworkOperator());
        } catch (Exception e) {
            return UNDEFINED;
        }
    }

    public static String getSimOperator(Context context) {
        try {
            return orUndefined(telephony(context).getSimOperator());
        } catch (Exception e) {
            return UNDEFINED;
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
