/*
 * Stand-in for the chart library's BarEntry (not available here): one bar at x with height y.
 */
package com.github.mikephil.charting.data;

public class BarEntry {
    public final float x;
    public final float y;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
