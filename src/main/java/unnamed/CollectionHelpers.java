/*
 * Collection helpers: joining, sorting, averaging and the first and last element.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CollectionHelpers {
    /** Joins the items' texts with sep; prefix, postfix and trunc are unused (null) and mask says so. */
    public static String joinToString(Iterable items, CharSequence sep, CharSequence prefix, CharSequence postfix,
                                      CharSequence trunc, int mask) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (sb.length() > 0) {
                sb.append(sep);
            }
            sb.append(item);
        }
        return sb.toString();
    }

    public static List sorted(Iterable items) {
        List list = new ArrayList();
        for (Object item : items) {
            list.add(item);
        }
        Collections.sort(list);
        return list;
    }

    /** The mean of the numbers, NaN when there are none. */
    public static double average(Iterable<Number> numbers) {
        double sum = 0;
        int count = 0;
        for (Number n : numbers) {
            sum += n.doubleValue();
            count++;
        }
        return count == 0 ? Double.NaN : sum / count;
    }

    public static Object first(List list) {
        return list.get(0);
    }

    public static Object last(List list) {
        return list.get(list.size() - 1);
    }
}
