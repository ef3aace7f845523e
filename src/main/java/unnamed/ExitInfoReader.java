/*
 * Logs the most recent process exit records of the app (API 30+).
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

public final class ExitInfoReader {
    public static void read(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (Object o : CompatApi.getRecentExitReasons(am)) {
            Log.i("SDC", "Earlier exit: " + CompatApi.describeExit(CompatApi.asExitInfo(o)));
        }
    }
}
