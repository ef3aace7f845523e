/*
 * Stand-in for the chart library's BarData (not available here): the data sets of one bar chart.
 */
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class BarData {
    public final List<BarDataSet> dataSets;

    public BarData(BarDataSet... sets) {
        this.dataSets = Arrays.asList(sets);
    }
}
