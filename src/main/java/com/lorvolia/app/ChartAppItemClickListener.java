/*
 * Handles a tap in the app-range list dialog. It takes the name and package at the tapped
 * position, stores the package as the activity's selected range, shows the name on the range
 * button and closes the dialog. If the app list is loaded, it then reloads stats for the currently
 * selected app with the new range.
 */
package com.lorvolia.app;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.lorvolia.app.model.UsageInterceptApp;

import java.util.ArrayList;

public final class ChartAppItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertDialog dialog;
    public final ArrayList appNames;
    public final ChartActivity activity;
    public final ArrayList packageNames;

    public ChartAppItemClickListener(ChartActivity activity, ArrayList appNames, ArrayList packageNames, AlertDialog dialog) {
        this.activity = activity;
        this.appNames = appNames;
        this.packageNames = packageNames;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChartActivity chart = this.activity;
        // appNames and packageNames are read at the same position, so the two lists must stay
        // parallel and of equal length.
        String appName = (String) this.appNames.get(position);
        chart.selectedRange = (String) this.packageNames.get(position);
        chart.rangeButton.setText(appName);
        this.dialog.dismiss();
        ArrayList apps = chart.appItems;
        // With no loaded apps, selectedIndex has nothing to index, so stats are not reloaded.
        if (!apps.isEmpty()) {
            chart.loadStats(((UsageInterceptApp) apps.get(chart.selectedIndex)).packageName, chart.selectedRange);
        }
    }
}
