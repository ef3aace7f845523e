/*
 * A fixed-size list over an array, and the error for an index past Integer.MAX_VALUE.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class ListFactory {
    public static List fromArray(Object[] items) {
        return Arrays.asList(items);
    }

    public static void indexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }
}
