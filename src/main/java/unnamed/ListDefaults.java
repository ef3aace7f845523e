/*
 * The shared empty list.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class ListDefaults {
    public static final List EMPTY = Collections.emptyList();
}
