/*
 * I/O failures about a file.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

public final class IoErrors {
    public static void fail(File file, String prefix) throws IOException {
        throw new IOException(prefix + file);
    }
}
