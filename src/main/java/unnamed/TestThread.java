/*
 * Runs one worker of a multi-threaded read or write pass. run builds a PassRunner from the
 * SdCardTestTask's shared file plan, random data and random source, with a CounterUpdater on the
 * shared bytesProcessed counter. It then executes a PassJob in write or read mode. Results go back
 * through three shared objects: firstError holds the first failure message from any worker,
 * checksumOut receives thread 0's checksum, and doneLatch is counted down on every exit so a
 * waiting thread can collect them.
 */
package unnamed;

import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public final class TestThread extends Thread {
    public final SdCardTestTask tester;
    public final byte[] data;
    public final WorkerCallback callback;
    public final boolean write;
    public final int threadIndex;
    public final AtomicReference<String> firstError;
    public final AtomicReference<byte[]> checksumOut;
    public final CountDownLatch doneLatch;

    public TestThread(
            final SdCardTestTask tester,
            final byte[] data,
            final WorkerCallback callback,
            final boolean write,
            final int threadIndex,
            final AtomicReference firstError,
            final AtomicReference checksumOut,
            final CountDownLatch doneLatch) {
        super();
        this.data = data;
        this.callback = callback;
        this.write = write;
        this.threadIndex = threadIndex;
        this.firstError = firstError;
        this.checksumOut = checksumOut;
        this.doneLatch = doneLatch;
        this.tester = tester;
    }

    @Override
    public final void run() {
        try {
            SdCardTestTask tester = this.tester;
            // Every worker adds to the same bytesProcessed counter, so progress is summed across
            // threads.
            PassRunner runner = new PassRunner(tester.testFilePlan, this.data, tester.verifyData, tester.random,
                    new CounterUpdater(tester.bytesProcessed), this.callback);
            boolean write = this.write;
            int threadIndex = this.threadIndex;
            PassOutcome passOutcome;
            if (write) {
                ThreadProgress progress = new ThreadProgress(this, threadIndex);
                // The write and read branches differ only in the PassJob mode byte: 1 for write, 0
                // for read.
                passOutcome = runner.execute(new PassJob(progress, runner, (byte) 1));
            } else {
                ThreadProgress progress = new ThreadProgress(this, threadIndex);
                passOutcome = runner.execute(new PassJob(progress, runner, (byte) 0));
            }
            String error = passOutcome.error;
            if (error != null) {
                String operation = write ? "Write" : "Read";
                // Example: "Write failed in thread 2, file 5, after 4096 bytes: <error>", logged
                // with the outcome's cause. firstError stores only the bare error text.
                String message = operation + " failed in thread " + threadIndex + ", file " + passOutcome.fileIndex
                        + ", after " + passOutcome.bytes + " bytes: " + error;
                Log.e("SDCARDTESTER", message, passOutcome.cause);
                // Only the first error reported by any thread is kept
                while (!this.firstError.compareAndSet(null, error) && this.firstError.get() == null) {
                }
            }
            // Only thread 0 publishes its checksum. It is copied so the reader gets its own array,
            // and a null checksum is published as null.
            if (threadIndex == 0) {
                byte[] checksum = passOutcome.checksum;
                this.checksumOut.set(checksum != null ? Arrays.copyOf(checksum, checksum.length) : null);
            }
        } finally {
            // Counted down in finally, so the latch still reaches zero if the pass throws;
            // otherwise the waiting thread would block forever.
            this.doneLatch.countDown();
        }
    }
}
