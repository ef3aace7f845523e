/*
 * How a graph series is drawn: line colour (ARGB) and line width in pixels.
 */
package unnamed;

public final class SeriesStyle {
    public int color = 0xff0077cc;
    public int thickness = 3;
}
