package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads from its own NAME_GSF preferences file, separate from the files other classes read.
 */
public class GsfPreferences {

    public String getGsf(Context context) {
        SharedPreferences preferences2 = context.getSharedPreferences(
                "NAME_GSF",
                Context.MODE_PRIVATE);
        return preferences2.getString(
                "NAME_GSF_String", //this is the key name
                "1" //this is the default string if unset
        );
    }
}
