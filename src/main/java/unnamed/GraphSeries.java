/*
 * A named line of a speed graph. The points are replaced as a whole array on every change, so a
 * reader on another thread always sees a complete array.
 */
package unnamed;

import java.util.Arrays;

public final class GraphSeries {
    public final String description;
    public final SeriesStyle style;
    public volatile GraphPoint[] samples;

    public GraphSeries(String description, SeriesStyle style, GraphPoint[] points) {
        this.description = description;
        this.style = style;
        this.samples = points.clone();
    }

    public void resetPoints(GraphPoint[] points) {
        this.samples = points.clone();
    }

    /**
     * Appends p and keeps the newest max points. A point whose x lies before the last point's x
     * throws IllegalArgumentException.
     */
    public synchronized void appendPoint(GraphPoint p, int max) {
        GraphPoint[] old = this.samples;
        if (old.length > 0 && p.seconds < old[old.length - 1].seconds) {
            throw new IllegalArgumentException("new x-value must be greater than the last value. x-values must be ordered in ASC.");
        }
        int keep = Math.min(old.length, Math.max(1, max) - 1);
        GraphPoint[] next = Arrays.copyOfRange(old, old.length - keep, old.length + 1);
        next[keep] = p;
        this.samples = next;
    }
}
