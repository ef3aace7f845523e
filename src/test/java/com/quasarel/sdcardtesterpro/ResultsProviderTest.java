/*
 * Drives MyContentProvider through a ContentResolver: insert, query, update and delete on the
 * whole table URI and on per-row URIs made by appending the id. It also checks that a URI with
 * another path is answered with a null cursor and no update.
 */
package com.quasarel.sdcardtesterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultsProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private long insert(String speed, String testType) {
        ContentValues v = new ContentValues();
        v.put("speed", speed);
        v.put("test_type", testType);
        v.put("key_raw_test_type", "1");
        v.put("avg_speed_series", "0.0:0;1.5:40;");
        v.put("KEY_DEVICE_NAME", "Acme Phone");
        // The provider answers with the bare row id.
        return Long.parseLong(resolver.insert(MyContentProvider.CONTENT_URI, v).toString());
    }

    /**
     * Null when the URI matches no row, as after a delete.
     */
    private String speedOf(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("speed")) : null;
        }
    }

    @Test
    public void storesReadsUpdatesAndDeletesResults() {
        long first = insert("40 MB/s", "Write");
        long second = insert("90 MB/s", "Read");
        assertTrue(second > first);

        try (Cursor c = resolver.query(MyContentProvider.CONTENT_URI, null, null, null, "_id ASC")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(second, c.getLong(c.getColumnIndexOrThrow("_id")));
            c.moveToNext();
            assertEquals("Write", c.getString(c.getColumnIndexOrThrow("test_type")));
            assertEquals("Acme Phone", c.getString(c.getColumnIndexOrThrow("KEY_DEVICE_NAME")));
        }
        // Appending the id targets exactly that row.
        Uri firstUri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI, String.valueOf(first));
        assertEquals("40 MB/s", speedOf(firstUri));

        ContentValues change = new ContentValues();
        change.put("speed", "41 MB/s");
        assertEquals(1, resolver.update(firstUri, change, null, null));
        assertEquals("41 MB/s", speedOf(firstUri));
        change.put("speed", "42 MB/s");
        // The selection is combined with the id, so a non-matching test_type updates nothing.
        assertEquals(0, resolver.update(firstUri, change, "test_type = ?", new String[]{"Read"}));
        assertEquals(1, resolver.update(firstUri, change, "test_type = ?", new String[]{"Write"}));
        assertEquals("42 MB/s", speedOf(firstUri));

        assertEquals(1, resolver.delete(firstUri, null, null));
        assertNull(speedOf(firstUri));
        insert("10 MB/s", "Write");
        // Deleting on the table URI removes every remaining row, here the second row and the new
        // one.
        assertEquals(2, resolver.delete(MyContentProvider.CONTENT_URI, null, null));
        assertEquals(null, speedOf(MyContentProvider.CONTENT_URI));
    }

    @Test
    public void unknownUriGivesNullQueryAndNoUpdate() {
        // Same provider authority, unknown path.
        Uri unknown = Uri.parse("content://sdcardtesterpro.contentprovider.example/other");
        assertNull(resolver.query(unknown, null, null, null, null));
        ContentValues change = new ContentValues();
        change.put("speed", "1 MB/s");
        assertEquals(0, resolver.update(unknown, change, null, null));
    }
}
