/*
 * A named part ("all", "start", "middle" or "end") of a measurement's per-second series.
 */
package unnamed;

import java.util.List;

public final class SeriesWindow {
    public final String name;
    public final List rows;

    public SeriesWindow(String name, List rows) {
        this.name = name;
        this.rows = rows;
    }
}
