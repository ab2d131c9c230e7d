package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads from its own NAME_GSF preferences file, separate from the files other classes read.
 */
public class GsfPreferences {

    public String getGsf(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "NAME_GSF",
                Context.MODE_PRIVATE);
        return preferences.getString(
                "NAME_GSF_String", //this is the key name
                "1" //this is the default string if unset
        );
    }
}
