/*
 * Walks an EnumEntryList from its first constant to its last.
 */
package unnamed;

import java.util.Iterator;

public final class EnumEntryIterator implements Iterator<Object> {
    public final EnumEntryList entries;
    public int index;

    public EnumEntryIterator(EnumEntryList entries) {
        this.entries = entries;
    }

    @Override
    public boolean hasNext() {
        return index < entries.size();
    }

    @Override
    public Object next() {
        return entries.get(index++);
    }
}
