/*
 * Stand-in for the chart library's BarDataSet (not available here): bars with one colour and a
 * legend label.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {
    public final List<BarEntry> entries;
    public final String label;
    public int color = 0xff8ceaff;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
