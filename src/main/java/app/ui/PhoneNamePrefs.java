/*
 * Reads one stored string from the private SharedPreferences file NAME_PHONE.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class PhoneNamePrefs {


    public String getStoredPhoneName(Context context) {
//this function will return the data

        SharedPreferences sharedPreferences = context.getSharedPreferences("NAME_PHONE", Context.MODE_PRIVATE);


        // Returns the string "1" when nothing is stored under this key.
        return  sharedPreferences.getString("NAME_PHONE_String", "1");
    }
}
