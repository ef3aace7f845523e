/*
 * A fixed-size list over an array.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class ListFactory {
    public static List fromArray(Object[] items) {
        return Arrays.asList(items);
    }
}
