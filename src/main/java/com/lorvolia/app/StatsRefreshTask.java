/*
 * Applies the results computed off the UI thread to the home screen in one step, returning early
 * if the fragment is gone.
 */
package com.lorvolia.app;

import java.util.ArrayList;

import com.lorvolia.app.util.DateUtils;

/**
 * Main-thread end of DispatchTask 17: hands the loaded apps to the home list and shows today's
 * cancels and saved minutes, then stops the refresh spinner.
 */
public final class StatsRefreshTask implements Runnable {
    public final HomeFragment fragment;
    public final ArrayList apps;
    public final int savedMinutes;
    public final int cancelTotal;

    public StatsRefreshTask(HomeFragment fragment, ArrayList apps, int savedMinutes, int cancelTotal) {
        this.fragment = fragment;
        this.apps = apps;
        this.savedMinutes = savedMinutes;
        this.cancelTotal = cancelTotal;
    }

    @Override
    public final void run() {
        HomeFragment home = fragment;
        // A fragment that was detached or destroyed while the data loaded is left untouched, so no
        // view is written after it has gone.
        if (!home.isAdded() || home.destroyed) return;
        // The fragment and its adapter are given the same list object.
        home.items = apps;
        home.adapter.apps = apps;
        home.adapter.notifyDataSetChanged();
        // The cancel total is shown as a bare number, while the minutes go through
        // DateUtils.formatMinutes after a fixed prefix.
        home.countText.setText(String.valueOf(cancelTotal));
        home.statusText.setText("今日已节省 " + DateUtils.formatMinutes(savedMinutes));
        HomeFragment.refreshIfAttached(home);
    }
}
