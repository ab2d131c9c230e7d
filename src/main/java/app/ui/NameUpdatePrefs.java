package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class NameUpdatePrefs {


    public void saveNameUpdate(Context context, String data) {
//data : String that wants to be stored in SP database

        SharedPreferences sharedpreferences =  context.getSharedPreferences("NAME_Update", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences .edit();
        editor.putString("NAME_Update_f", data);
        // apply() commits in the background; each call overwrites the previous value stored under
        // this key.
        editor.apply();

    }
}
