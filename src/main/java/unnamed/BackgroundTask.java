/*
 * An AsyncTask with a handler on the main thread for posting progress.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public abstract class BackgroundTask extends AsyncTask<Object, Object, Object> {
    public final Handler handler = new Handler(Looper.getMainLooper());
}
