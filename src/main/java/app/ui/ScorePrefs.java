package app.ui;

import android.content.Context;
import android.content.SharedPreferences;


public class ScorePrefs {




    public void saveScore(Context context, String data) {
//data : String that wants to be stored in SP database

        SharedPreferences sharedpreferences = context.getSharedPreferences("SCORE_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences .edit();
        editor.putString("SCORE_PREFS_String", data);
        // apply() writes in the background and replaces any earlier value under this key. Nothing
        // is read back here.
        editor.apply();

    }
}
