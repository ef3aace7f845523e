/*
 * A measurement's per-second speed series: its first and last second and the windows kept.
 */
package unnamed;

import java.util.List;

public final class Series {
    public final int first, last;
    public final List windows;

    public Series(int first, int last, List windows) {
        this.first = first;
        this.last = last;
        this.windows = windows;
    }
}
