/*
 * Where the legend box sits along the right edge of a graph.
 */
package unnamed;

public enum LegendPosition {
    TOP, MIDDLE, BOTTOM
}
