/*
 * The sizes of the files that one worker writes or reads: the whole test size in one file, or
 * pieces of at most a file system's largest file size.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class TestFilePlan {
    public final List<Long> pieceSizes;

    private TestFilePlan(List<Long> pieceSizes) {
        this.pieceSizes = pieceSizes;
    }

    public static TestFilePlan create(long total, Long max) {
        if (total <= 0 || (max != null && max <= 0)) {
            throw new IllegalArgumentException("Invalid test file size: " + total);
        }
        List<Long> pieces = new ArrayList<>();
        long left = total;
        while (max != null && left > max) {
            pieces.add(max);
            left -= max;
        }
        pieces.add(left);
        return new TestFilePlan(pieces);
    }
}
