/*
 * The constants of an enum as a list, in declaration order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public final class EnumEntryList extends ArrayList<Object> {
    public EnumEntryList(Object[] values) {
        super(Arrays.asList(values));
    }
}
