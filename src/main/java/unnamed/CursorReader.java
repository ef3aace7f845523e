/*
 * Reads the rows of a results cursor into StoredResults; a missing column reads as null.
 */
package unnamed;

import android.database.Cursor;

import java.util.ArrayList;

public final class CursorReader {
    /**
     * expected only presizes the list. Rows are read from the cursor's current position onward, so
     * rows it has already passed are skipped. The cursor is not closed here.
     */
    public static ArrayList readMeasurements(Cursor c, int expected) {
        ArrayList<StoredResult> rows = new ArrayList<>(expected);
        while (c.moveToNext()) {
            StoredResult r = new StoredResult();
            // _id is the only required column: getColumnIndexOrThrow throws
            // IllegalArgumentException when it is absent.
            r.id = c.getInt(c.getColumnIndexOrThrow("_id"));
            r.date = text(c, "timestamp");
            // These names must match the results table's columns exactly, including the upper-case
            // KEY_ ones.
            r.testTypeCode = text(c, "key_raw_test_type");
            r.testTypeText = text(c, "test_type");
            r.sdCardTotal = text(c, "removable_file_size");
            r.internalTotal = text(c, "internal_file_size");
            r.path = text(c, "storage_path");
            r.runTime = text(c, "run_time");
            r.processed = text(c, "processed_data");
            r.avgSpeed = text(c, "key_raw_speed");
            r.speedText = text(c, "speed");
            r.customName = text(c, "key_custom_sd_card_name");
            r.comment = text(c, "comment");
            r.numberOfFiles = text(c, "number_of_files");
            r.fileSizeMb = text(c, "KEY_CARD_SIZE");
            r.freeSpaceMb = text(c, "KEY_CARD_FREE_SPACE");
            r.deviceName = text(c, "KEY_DEVICE_NAME");
            r.sdClassText = text(c, "key_class");
            r.memoryTypeText = text(c, "memory_type");
            r.verificationText = text(c, "data_verification_status");
            r.extraInfo = text(c, "error_message");
            r.averageSpeeds = text(c, "avg_speed_series");
            r.currentSpeeds = text(c, "current_speed_series");
            r.storageType = text(c, "storage_type");
            rows.add(r);
        }
        return rows;
    }

    private static String text(Cursor c, String column) {
        // getColumnIndex gives -1 for a missing column, which yields null. getString also yields
        // null for an SQL NULL value.
        int i = c.getColumnIndex(column);
        return i >= 0 ? c.getString(i) : null;
    }
}
