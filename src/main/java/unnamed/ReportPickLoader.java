/*
 * Loads the stored results for the report picker, newest first.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.quasarel.sdcardtesterpro.MyContentProvider;

import java.util.ArrayList;

/**
 * Runs as a ReportJob, so ReportRunnable calls createReport off the main thread and posts the list
 * back.
 */
public final class ReportPickLoader implements ReportJob {
    public final Context context;

    public ReportPickLoader(Context context) {
        this.context = context;
    }

    @Override
    public Object createReport() {
        ArrayList<ReportPickItem> items = new ArrayList<>();
        // A null cursor yields an empty list. try-with-resources closes the cursor on every path.
        try (Cursor c = context.getContentResolver().query(MyContentProvider.CONTENT_URI, null, null, null, null)) {
            if (c == null) {
                return items;
            }
            // Reads all c.getCount() rows and keeps the order CursorReader returns.
            for (Object o : CursorReader.readMeasurements(c, c.getCount())) {
                StoredResult r = (StoredResult) o;
                // When the custom name cleans to null, the row shows the storage type instead.
                String name = ValueUtils.cleanText(r.customName);
                // A non-empty avgSpeed is shown raw with the unit "MB/s". Otherwise the
                // preformatted speedText is shown with no unit.
                boolean raw = ValueUtils.cleanText(r.avgSpeed) != null;
                items.add(new ReportPickItem(r.id, name != null ? name : r.storageType, raw ? r.avgSpeed : r.speedText,
                        raw ? "MB/s" : null, r.date, r.testTypeText));
            }
        }
        return items;
    }
}
