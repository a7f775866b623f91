/* Stand-in for MPAndroidChart (not served by the registries here): a plain class with the members the app calls, keeping what it is given. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Extends View, not ViewGroup as the library's Chart does, and draws nothing.
 */
public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private BarData data;
    /**
     * Starts empty here. The library's chart starts with a text saying no chart data is available.
     */
    private String noDataText = "";
    private OnChartValueSelectedListener listener;
    public boolean scaleEnabled = true, pinchZoom, doubleTapToZoomEnabled = true, dragEnabled = true;
    public float extraBottomOffset;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public BarData getData() { return data; }
    /**
     * Only stores the data. The library's setData also sets up formatters and recomputes the
     * chart.
     */
    public void setData(BarData data) { this.data = data; }
    public void clear() { data = null; }
    public String getNoDataText() { return noDataText; }
    public void setNoDataText(String text) { noDataText = text; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoomEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setExtraBottomOffset(float offset) { extraBottomOffset = offset; }
    public OnChartValueSelectedListener getOnChartValueSelectedListener() { return listener; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }
}
