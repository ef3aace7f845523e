/*
 * How a worker's pass ended: the error text (null on success), the file piece it stopped in, the
 * bytes it processed, the exception and the SHA-1 of the data (only when verifying).
 */
package unnamed;

public final class PassOutcome {
    public final String error;
    public final int fileIndex;
    public final long bytes;
    public final Throwable cause;
    public final byte[] checksum;

    public PassOutcome(String error, int fileIndex, long bytes, Throwable cause, byte[] checksum) {
        this.error = error;
        this.fileIndex = fileIndex;
        this.bytes = bytes;
        this.cause = cause;
        this.checksum = checksum;
    }
}
