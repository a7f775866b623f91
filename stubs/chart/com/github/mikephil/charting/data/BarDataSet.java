/* Stand-in for MPAndroidChart (not served by the registries here): a plain class with the members the app calls, keeping what it is given. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {
    private final List<BarEntry> entries;
    private final String label;
    /**
     * Starts empty here. The library's data set starts with one default color.
     */
    private final List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;

    /**
     * Keeps the list as passed. A null list fails later here, whereas the library substitutes an
     * empty one.
     */
    public BarDataSet(List<BarEntry> entries, String label) { this.entries = entries; this.label = label; }
    public String getLabel() { return label; }
    public int getEntryCount() { return entries.size(); }
    public BarEntry getEntryForIndex(int i) { return entries.get(i); }
    public List<Integer> getColors() { return colors; }
    public void setColor(int color) { colors.clear(); colors.add(color); }
    public void setColors(int... values) { colors.clear(); for (int c : values) colors.add(c); }
    public boolean isDrawValuesEnabled() { return drawValues; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
}
