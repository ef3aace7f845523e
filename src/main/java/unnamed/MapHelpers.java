/*
 * Map helpers: the capacity for an expected number of entries and a lookup that must succeed.
 */
package unnamed;

import java.util.Map;
import java.util.NoSuchElementException;

public final class MapHelpers {
    public static int capacityFor(int n) {
        return n < 3 ? n + 1 : n < 1 << 30 ? (int) (n / 0.75f + 1f) : Integer.MAX_VALUE;
    }

    public static Object getValue(Map map, Object key) {
        if (!map.containsKey(key)) {
            throw new NoSuchElementException("Key " + key + " is missing in the map.");
        }
        return map.get(key);
    }
}
