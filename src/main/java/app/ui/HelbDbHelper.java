/*
 * Opens a local SQLite database named HELB with three tables: institution, profile and employer.
 * Each table is keyed by an auto-incrementing id, and every other column is TEXT. onCreate builds
 * the tables on first open, and onUpgrade drops and recreates each one, so any version change
 * discards all stored rows. The same CREATE statements appear in both methods and must be changed
 * in both to stay in step.
 */
package app.ui;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HelbDbHelper extends SQLiteOpenHelper {



    public HelbDbHelper(Context context) {
        // 63 is the schema version. Raising it makes SQLiteOpenHelper call onUpgrade on the next
        // open, and lowering it calls onDowngrade, whose default throws.
        super(context, "HELB", null, 63);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // A failing statement is caught and printed, and the statements after it in this block are
        // skipped.
        try {

            // Queries must match these column names exactly, including instituiton.
            db.execSQL("CREATE TABLE institution(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "campus TEXT ," +
                    "coursetype TEXT ," +
                    "regno TEXT,"+
                    "admyear TEXT ," +
                    "studydur TEXT ," +
                    "completionyr TEXT ," +
                    "levelstudy TEXT,"+
                    "studentid TEXT ," +
                    "instituiton TEXT );");

            db.execSQL("CREATE TABLE profile(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "name TEXT ," +
                    "email TEXT ," +
                    "idno TEXT);");


            db.execSQL("CREATE TABLE employer(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "employername TEXT ," +
                    "employeeid TEXT ," +
                    "employmenttype TEXT,"+
                    "employeremail TEXT ," +
                    "employeeidno TEXT ," +
                    "employmentpin TEXT );");

        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {

            // Each table is dropped before it is created, so CREATE TABLE does not meet an
            // existing table, and its rows are lost.
            db.execSQL("DROP TABLE IF EXISTS "+"institution");
            db.execSQL("CREATE TABLE institution(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "campus TEXT ," +
                    "coursetype TEXT ," +
                    "regno TEXT,"+
                    "admyear TEXT ," +
                    "studydur TEXT ," +
                    "completionyr TEXT ," +
                    "levelstudy TEXT,"+
                    "studentid TEXT ," +
                    "instituiton TEXT );");

            db.execSQL("DROP TABLE IF EXISTS "+"profile");
            db.execSQL("CREATE TABLE profile(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "name TEXT ," +
                    "email TEXT ," +
                    "idno TEXT);");

            db.execSQL("DROP TABLE IF EXISTS "+"employer");
            db.execSQL("CREATE TABLE employer(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "employername TEXT ," +
                    "employeeid TEXT ," +
                    "employmenttype TEXT,"+
                    "employeremail TEXT ," +
                    "employeeidno TEXT ," +
                    "employmentpin TEXT );");



        } catch (SQLException e) {
            e.printStackTrace();
        }



    }


}
