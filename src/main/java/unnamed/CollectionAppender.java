/*
 * Adds all elements of one collection to another.
 */
package unnamed;

import java.util.Collection;

public final class CollectionAppender {
    public static void appendAll(Collection source, Collection destination) {
        destination.addAll(source);
    }
}
