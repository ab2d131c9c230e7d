/*
 * Reads the ID string from the private "ID_PREFS" preferences file, giving null when nothing was
 * saved.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class IdPreferences {
    // Retrieve the stored ID
    public String getStoredId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "ID_PREFS", Context.MODE_PRIVATE);
        return sharedPref.getString("ID_PREFS_String", null);
    }
}
