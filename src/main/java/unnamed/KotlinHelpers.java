/*
 * Small helpers: whitespace test, the uninitialized-field error and a list copy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

public final class KotlinHelpers {
    public static boolean isWhitespace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    public static void throwUninitializedProperty(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }

    public static ArrayList toArrayList(Collection items) {
        return new ArrayList(items);
    }
}
