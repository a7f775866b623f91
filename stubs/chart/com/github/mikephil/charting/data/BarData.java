/* Stand-in for MPAndroidChart (not served by the registries here): a plain class with the members the app calls, keeping what it is given. */
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class BarData {
    private final List<BarDataSet> sets;
    private float barWidth = 0.85f;

    /**
     * Computes no value ranges, unlike the library's constructor.
     */
    public BarData(BarDataSet... sets) { this.sets = Arrays.asList(sets); }
    public int getDataSetCount() { return sets.size(); }
    public BarDataSet getDataSetByIndex(int i) { return sets.get(i); }
    public float getBarWidth() { return barWidth; }
    public void setBarWidth(float width) { barWidth = width; }
}
