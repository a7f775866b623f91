/*
 * Shows a seven-bar weekly usage chart for Monday to Sunday, a vertical list of usage records and
 * a horizontal strip of apps, fetching stats from a web API for a chosen week range. The
 * constructor builds the weekday axis labels. onCreate sets up the chart with a fixed 0–360 left
 * axis, draws transparent placeholder bars, binds the two lists, reads the cached week options
 * from SharedPreferences and requests stats for the first option. Replies and bar taps both go to
 * UsageDataCallback instances. showAppDetail redraws the bars only when the daily values differ
 * from cachedHours, its copy of what is drawn.
 */
package com.lorvolia.app;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.lorvolia.app.model.UsageAppData;
import com.lorvolia.app.model.UsageInterceptApp;
import com.lorvolia.app.util.GuardAppUtils;

import app.image.EntryListAdapter;
import app.ui.ClickDispatcher;
import app.ui.MultiCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartActivity extends AppCompatActivity {
    public final ArrayList appItems = new ArrayList<>();
    public final ArrayList appUsageList = new ArrayList<>();
    public int selectedIndex = 0;
    /**
     * Built once in the constructor, so x value 0 shows the first weekday label and 6 the last.
     */
    public final IndexAxisValueFormatter weekFormatter;
    public BarChart barChart;
    public TextView summaryView;
    public RecyclerView appList;
    public RecyclerView recordList;
    public UsageAppAdapter appAdapter;
    public EntryListAdapter appUsageAdapter;
    /** Average use of the top app of the shown usage list, set by DispatchTask 8. */
    public TextView avgUsageText;
    public SharedPreferences prefs;
    public TextView rangeButton;
    /**
     * Range string sent by loadStats; it stays null when no cached week option exists, and then
     * onCreate starts no load.
     */
    public String selectedRange;
    /**
     * The seven values last drawn by showAppDetail; all zero at start and after empty data, and
     * only showAppDetail writes it.
     */
    public final float[] cachedHours = new float[7];

    public ChartActivity() {
        String[] weekdays = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        weekFormatter = new IndexAxisValueFormatter(weekdays);
    }

    /**
     * Null, missing or empty data clears the chart, shows zero-height placeholder bars and resets
     * cachedHours to them. Otherwise the chart is rebuilt only when one of the first seven values
     * differs from cachedHours.
     */
    public static void showAppDetail(ChartActivity activity, UsageAppData data) {
        if (data == null || data.dailyUsageHours == null || data.dailyUsageHours.length == 0) {
            // clear the chart, then show the zero-valued placeholder bars
            activity.barChart.clear();
            java.util.Arrays.fill(activity.cachedHours, 0f);
            activity.barChart.invalidate();
            activity.showEmptyChart();
            return;
        }
        boolean dataChanged = false;
        // Only indices 0 to 6 are read, one per weekday, and the scan stops at the first
        // difference, e.g. cached {0,0,…} against new {0,2.5,…} sets dataChanged at i = 1. Because
        // the cache starts at zero, a first reply of seven zeros returns here and the placeholder
        // bars stay.
        for (int i = 0; i < 7; i++) {
            float newHours = data.dailyUsageHours[i];
            if (activity.cachedHours[i] != newHours) {
                dataChanged = true;
                break;
            }
        }
        if (!dataChanged) return;
        // Copied before drawing so a repeat call with the same values returns at the check above.
        System.arraycopy(data.dailyUsageHours, 0, activity.cachedHours, 0, 7);
        ArrayList<BarEntry> values = new ArrayList();
        for (int i = 0; i < 7; i++) values.add(new BarEntry(i, data.dailyUsageHours[i]));
        BarDataSet dataSet = new BarDataSet(values, "使用时长");
        int maincolor = Color.parseColor("#6366F1");
        dataSet.setColor(maincolor);
        dataSet.setDrawValues(false);
        BarData barData = new BarData(dataSet);
        // Bars sit one x unit apart, so width 0.5 fills half of each slot and leaves an equal gap.
        barData.setBarWidth(0.5f);
        activity.barChart.setData(barData);
        activity.barChart.invalidate();
    }

    /**
     * Draws seven zero-height bars in color 0, which is fully transparent, so the axes and weekday
     * labels show instead of the no-data text; cachedHours is left untouched.
     */
    public final void showEmptyChart() {
        ArrayList<BarEntry> emptyEntries = new ArrayList();
        for (int i = 0; i < 7; i++) emptyEntries.add(new BarEntry(i, 0.0f));
        BarDataSet emptySet = new BarDataSet(emptyEntries, "");
        emptySet.setColor(0);
        emptySet.setDrawValues(false);
        BarData emptyData = new BarData(emptySet);
        emptyData.setBarWidth(0.5f);
        barChart.setData(emptyData);
        barChart.invalidate();
    }

    /**
     * Asks for stats of one package over one range, and onCreate passes an empty package name; the
     * reply goes to a new UsageDataCallback bound to this activity.
     */
    public final void loadStats(String packageName, String range) {
        String url = "https://www.app-api.example/api/v2/stats?range=" + range + "&package_name=" + packageName;
        ApiClient.enqueueGet(url, new UsageDataCallback(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        GuardAppUtils.applyTopInsets(findViewById(R.id.titlebar));
        GuardAppUtils.applyBottomInsets(findViewById(R.id.bottom));
        TextView title = findViewById(R.id.title);
        title.setText("数据统计");
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new ClickDispatcher(7, this));
        summaryView = findViewById(R.id.summary);
        barChart = findViewById(R.id.chart);
        barChart.setNoDataText("暂无数据！");
        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setDragEnabled(false);
        barChart.setExtraBottomOffset(15f);
        XAxis xAxis = barChart.getXAxis();
        IndexAxisValueFormatter formatter = weekFormatter;
        // without a formatter the axis falls back to the default decimal one
        if (formatter == null) {
            xAxis.setValueFormatter(new DefaultAxisValueFormatter(0));
        } else {
            xAxis.setValueFormatter(formatter);
        }
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1.0f);
        xAxis.setTextSize(12.0f);
        xAxis.setDrawGridLines(false);
        YAxis leftAxis = barChart.getAxisLeft();
        // fixed axis range from 0 to 360
        leftAxis.setAxisMinimum(0.0f);
        leftAxis.setGranularity(30.0f);
        leftAxis.setAxisMaximum(360.0f);
        // Thirteen forced labels over 0–360 give twelve steps of 30: 0, 30, …, 360.
        leftAxis.setLabelCount(13, true);
        leftAxis.setTextSize(12.0f);
        leftAxis.setDrawGridLines(true);
        barChart.getAxisRight().setEnabled(false);
        barChart.getDescription().setEnabled(false);
        barChart.getLegend().setEnabled(false);
        // Placeholder bars are drawn now so the empty axes show before any reply arrives.
        showEmptyChart();
        avgUsageText = findViewById(R.id.avg_usage);
        // Orientation 1 is vertical, unreversed.
        LinearLayoutManager recordManager = new LinearLayoutManager(this, 1, false);
        recordList = findViewById(R.id.records);
        recordList.setLayoutManager(recordManager);
        appUsageAdapter = new EntryListAdapter(4);
        // The adapter holds the same appUsageList instance, so changes to that list are what it
        // shows.
        appUsageAdapter.items = appUsageList;
        appUsageAdapter.owner = this;
        recordList.setAdapter(appUsageAdapter);
        // Orientation 0 lays the app strip out horizontally.
        LinearLayoutManager appManager = new LinearLayoutManager(this, 0, false);
        appList = findViewById(R.id.app_list);
        appList.setLayoutManager(appManager);
        appAdapter = new UsageAppAdapter(appItems, new MultiCallback(7, this));
        appList.setAdapter(appAdapter);
        // Bar taps go to a second UsageDataCallback, separate from the one loadStats creates.
        barChart.setOnChartValueSelectedListener(new UsageDataCallback(this));
        prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        rangeButton = findViewById(R.id.range);
        ArrayList<String> rangeLabels = new ArrayList();
        ArrayList<String> ranges = new ArrayList();
        try {
            // A missing key reads as "[]", giving no options, no selectedRange and no load.
            String cachedJson = prefs.getString("cachedWeekOptions", "[]");
            JSONArray jsonArray = new JSONArray(cachedJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Elements that are not objects give null and are skipped; label and range are
                // added together so both lists stay index-aligned, and a parse error keeps the
                // pairs read so far.
                JSONObject obj = jsonArray.optJSONObject(i);
                if (obj != null) {
                    // A missing label falls back to a 1-based week label, e.g. the third element
                    // gets 第3周; a missing range becomes the empty string.
                    String label = obj.optString("label", "第" + (i + 1) + "周");
                    String range = obj.optString("range", "");
                    rangeLabels.add(label);
                    ranges.add(range);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener gets both lists and starts at index 0, matching the default chosen below.
        rangeButton.setOnClickListener(new MultiActionClickListener(this, rangeLabels, ranges, 0));
        if (!ranges.isEmpty()) {
            selectedRange = ranges.get(0);
            rangeButton.setText(rangeLabels.get(0));
            if (!appItems.isEmpty()) {
                UsageInterceptApp first = (UsageInterceptApp) appItems.get(0);
                loadStats(first.packageName, selectedRange);
            }
        }
        // Runs whenever a range was chosen, requesting stats with an empty package name.
        if (selectedRange != null) loadStats("", selectedRange);
    }
}
