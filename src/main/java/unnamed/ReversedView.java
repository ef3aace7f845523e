/*
 * A list read from its last element to its first.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public final class ReversedView implements Iterable<Object> {
    public final List list;

    public ReversedView(List list) {
        this.list = list;
    }

    @Override
    public Iterator<Object> iterator() {
        return new ReversedIterator(list.listIterator(list.size()));
    }
}
