/*
 * Immutable value for one stack frame: program counter, symbol, optional file, offset and
 * importance. It has value equality, a matching hash and a readable toString. symbol is
 * dereferenced directly, so it must be non-null; file may be null.
 */
package unnamed;

public final class StackFrame extends StackFrameBase {
    public final long pc;
    public final String symbol;
    public final String file;
    public final long offset;
    public final int importance;

    public StackFrame(long pc, String symbol, String file, long offset, int importance) {
        this.pc = pc;
        this.symbol = symbol;
        this.file = file;
        this.offset = offset;
        this.importance = importance;
    }

    @Override
    public final boolean equals(final Object that) {
        if (that == this) {
            return true;
        } else {
            if (that instanceof StackFrame) {
                final StackFrame thatFrame = (StackFrame) that;
                // All five fields must match. file is compared null-safely and the primitives with
                // ==.
                if (pc == thatFrame.pc
                        && symbol.equals(thatFrame.symbol)
                        && (file == null
                        ? thatFrame.file == null
                        : file.equals(thatFrame.file))
                        && offset == thatFrame.offset
                        && importance == thatFrame.importance) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public final int hashCode() {
        long value = pc;
        // Folds a long into an int by XORing its high and low halves: pc 0x100000002 gives 2 ^ 1 =
        // 3. offset is folded the same way below.
        int pcHash = (int) (value ^ value >>> 32);
        int symbolHash = symbol.hashCode();
        String fileValue = file;
        int fileHash;
        if (fileValue == null) {
            fileHash = 0;
        } else {
            fileHash = fileValue.hashCode();
        }

        value = offset;
        // The same multiply-by-1000003 and XOR chain as in the report classes, in the field order
        // used by equals.
        return ((((pcHash ^ 1000003) * 1000003 ^ symbolHash) * 1000003 ^ fileHash) * 1000003
                ^ (int) (value ^ value >>> 32)) * 1000003
                ^ importance;
    }

    @Override
    public final String toString() {
        return "Frame{pc="
                + pc
                + ", symbol="
                + symbol
                + ", file="
                + file
                + ", offset="
                + offset
                + ", importance="
                + importance
                + "}";
    }
}
