/*
 * Tells the workers to stop between blocks: on cancel or when any worker reported an error.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class WorkerCallback {
    public final SdCardTestTask task;
    public final AtomicReference<String> errorRef;

    public WorkerCallback(SdCardTestTask task, AtomicReference<String> errorRef) {
        this.task = task;
        this.errorRef = errorRef;
    }

    public boolean stopped() {
        return task.cancelled || errorRef.get() != null;
    }
}
