/*
 * Background job that builds one app list for SelectAppActivity and hands the result back on the
 * UI thread. Kind 1 replaces both adapter lists directly, while other kinds pass the list to
 * DispatchTask 27.
 */
package com.lorvolia.app;

import com.lorvolia.app.model.SelectableApp;
import com.lorvolia.app.util.GuardAppUtils;

import app.shim.DispatchTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Loads SelectAppActivity's lists on its executor. Kind 1: the installed preset apps become the
 * recommended group. Kind 0: every other launcher app, handed to DispatchTask 27. Nothing is posted
 * once the screen is gone (onDestroy interrupts the executor).
 */
public final class AppListTask implements Runnable {
    public final SelectAppActivity activity;
    public final int kind;

    public AppListTask(SelectAppActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ArrayList apps;
        if (kind == 1) {
            apps = GuardAppUtils.getLaunchableApps(activity, SelectAppActivity.presetPackages);
        } else {
            // The preset packages are copied into a HashSet before being passed to
            // getLauncherApps, and duplicate names collapse.
            HashSet presets = new HashSet();
            Iterator it = SelectAppActivity.presetPackages.iterator();
            while (it.hasNext()) presets.add(it.next());
            apps = GuardAppUtils.getLauncherApps(activity, presets);
        }
        // Checked after the slow package query, because the activity may have closed meanwhile,
        // and posting then would touch a dead screen.
        if (Thread.currentThread().isInterrupted() || activity.isFinishing() || activity.isDestroyed()) return;
        if (kind != 1) {
            activity.runOnUiThread(new DispatchTask(activity, apps, 27));
            return;
        }
        activity.runOnUiThread(() -> {
            AppListAdapter adapter = activity.adapter;
            // recommendedApps receives the same SelectableApp objects as allApps, not copies.
            adapter.allApps.clear();
            for (Object info : apps) adapter.allApps.add(new SelectableApp((AppInfo) info));
            adapter.recommendedApps.clear();
            adapter.recommendedApps.addAll(adapter.allApps);
            // Runs last, after both lists are filled, so the items are built from the finished
            // data.
            adapter.rebuildItems();
        });
    }
}
