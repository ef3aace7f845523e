/*
 * The starting dialog's Cancel button: stops the workers of the running test.
 */
package unnamed;

import android.content.DialogInterface;

public final class CancelTestListener implements DialogInterface.OnClickListener {
    public final SdCardTestTask task;

    public CancelTestListener(SdCardTestTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.cancelled = true;
    }
}
