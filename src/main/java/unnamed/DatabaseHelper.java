/*
 * Opens the app's SQLite database with the results table that MyContentProvider serves; one TEXT
 * column per value that SdCardTestTask stores for a finished test.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper creates or upgrades the file lazily, on the first request for a readable or
 * writable database.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // Version 1 with a null factory, so the default cursors are used. Raising the version
        // triggers onUpgrade.
        super(context, "results.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every value is TEXT, so numbers come back as strings that readers must parse.
        // AUTOINCREMENT keeps _id values from being reused after deletes.
        db.execSQL("CREATE TABLE results (_id INTEGER PRIMARY KEY AUTOINCREMENT, comment TEXT,"
                + " internal_file_size TEXT, number_of_files TEXT, processed_data TEXT, removable_file_size TEXT,"
                + " run_time TEXT, speed TEXT, storage_path TEXT, storage_type TEXT, test_type TEXT, timestamp TEXT,"
                + " avg_speed_series TEXT, current_speed_series TEXT, key_class TEXT, memory_type TEXT,"
                + " data_verification_status TEXT, error_message TEXT, key_custom_sd_card_name TEXT,"
                + " key_raw_test_type TEXT, key_raw_speed TEXT, KEY_CARD_SIZE TEXT, KEY_CARD_FREE_SPACE TEXT,"
                + " KEY_DEVICE_NAME TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table discards every stored result on any version change before the empty
        // table is recreated.
        db.execSQL("DROP TABLE IF EXISTS results");
        onCreate(db);
    }
}
