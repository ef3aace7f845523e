/*
 * Kind 0 runs a ReportJob in the background and posts its result (null when it failed) to the
 * main thread; kind 1 hands that result to the callback there.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class ReportRunnable implements Runnable {
    public final Object job;
    public final FileEventListener callback;
    public final byte kind;

    public ReportRunnable(Object job, FileEventListener callback, byte kind) {
        this.job = job;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            callback.apply(job);
            return;
        }
        Object result;
        try {
            result = ((ReportJob) job).createReport();
        } catch (Throwable t) {
            Log.e("SDC", "Report job failed", t);
            result = null;
        }
        new Handler(Looper.getMainLooper()).post(new ReportRunnable(result, callback, (byte) 1));
    }
}
