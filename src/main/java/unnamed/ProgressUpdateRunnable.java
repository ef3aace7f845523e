/*
 * Runs one progress update of a test pass on the main thread.
 */
package unnamed;

public final class ProgressUpdateRunnable implements Runnable {
    public final SdCardTestTask task;
    public final Boolean[] values;

    public ProgressUpdateRunnable(SdCardTestTask task, Boolean[] values) {
        this.task = task;
        this.values = values;
    }

    @Override
    public void run() {
        task.onProgressUpdate(values);
    }
}
