/*
 * Writes or reads one worker's files in 1 MiB blocks. When verifying (randomData), every block
 * written gets fresh random bytes and a SHA-1 is taken of every byte written or read.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Random;

public final class PassRunner {
    static final int BLOCK = 1048576;

    public final TestFilePlan plan;
    public final byte[] data;
    public final boolean randomData;
    public final Random random;
    public final CounterUpdater counter;
    public final WorkerCallback callback;

    public PassRunner(TestFilePlan plan, byte[] data, boolean randomData, Random random, CounterUpdater counter,
                      WorkerCallback callback) {
        this.plan = plan;
        this.data = data;
        this.randomData = randomData;
        this.random = random;
        this.counter = counter;
        this.callback = callback;
    }

    /**
     * Processes the pieces of plan.pieceSizes in order, opening job.progress.file(piece) for each
     * one and writing or reading at most that many bytes. It stops early once callback.stopped()
     * is true. On success it returns the piece index reached and the total bytes. Any exception
     * ends the pass with its text, the piece it was in and the bytes done so far.
     */
    public PassOutcome execute(PassJob job) {
        int piece = 0;
        long done = 0;
        try {
            // The digest exists only when verifying. Otherwise the outcome's checksum is null.
            MessageDigest sha1 = randomData ? MessageDigest.getInstance("SHA-1") : null;
            for (; piece < plan.pieceSizes.size(); piece++) {
                long left = plan.pieceSizes.get(piece);
                if (job.write) {
                    try (FileOutputStream out = new FileOutputStream(job.progress.file(piece))) {
                        while (left > 0 && !callback.stopped()) {
                            // Example: a piece of 2621440 bytes goes out as blocks of 1048576,
                            // 1048576 and 524288. The cast cannot overflow because the result is
                            // never above BLOCK.
                            int n = (int) Math.min(BLOCK, left);
                            if (randomData) {
                                // nextBytes refills the whole buffer, but only the first n bytes
                                // are hashed and written, so the digest covers exactly the bytes
                                // in the file. data must hold at least n bytes, or write throws
                                // and the pass fails.
                                random.nextBytes(data);
                                sha1.update(data, 0, n);
                            }
                            out.write(data, 0, n);
                            left -= n;
                            done += n;
                            // Each block is counted as soon as it is written, so progress moves
                            // during a piece, not only at its end.
                            counter.add(n);
                        }
                        // Blocks until the file's bytes reach the storage device. This also runs
                        // after a stop, on the part already written.
                        out.getFD().sync();
                    }
                } else {
                    try (FileInputStream in = new FileInputStream(job.progress.file(piece))) {
                        int n;
                        // A read of -1 at end of file, or of 0, ends the loop even when bytes are
                        // left. A file shorter than its piece size therefore ends without an
                        // error.
                        while (left > 0 && !callback.stopped() && (n = in.read(data, 0, (int) Math.min(BLOCK, left))) > 0) {
                            if (randomData) {
                                sha1.update(data, 0, n);
                            }
                            left -= n;
                            done += n;
                            counter.add(n);
                        }
                    }
                }
                // break leaves piece at the interrupted piece. After a full run the loop leaves
                // piece equal to pieceSizes.size().
                if (callback.stopped()) {
                    break;
                }
            }
            return new PassOutcome(null, piece, done, null, sha1 == null ? null : sha1.digest());
        } catch (Exception e) {
            // A failed pass carries no checksum, even when verifying.
            return new PassOutcome(e.toString(), piece, done, e, null);
        }
    }
}
