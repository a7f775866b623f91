/*
 * Keeps a shared name-to-package map and launches apps by name: preloadApps queues a
 * BackgroundTask on a single-thread executor, registerPackage fills the map and sets loaded, and
 * launchApp reads the map. Reads and writes of the map lock on the map itself.
 */
package com.lorvolia.app.util;

import android.content.Context;
import android.content.Intent;

import com.lorvolia.app.BackgroundTask;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AppLaunchHelper {

    public static final HashMap<String, String> appPackages = new HashMap<>();
    public static boolean loaded = false;
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void launchApp(Context context, String appName) {
        String packageName;
        synchronized (appPackages) {
            packageName = appPackages.get(appName);
        }
        // Unknown names and empty package names return without launching anything.
        if (packageName == null || packageName.isEmpty()) {
            return; // package not known
        }
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage gives null when the package has no launchable activity, and
        // then nothing starts.
        if (launchIntent != null) {
            // Needed because context may not be an Activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }

    public static void preloadApps(Context context) {
        // Until loaded is set and the map holds at least one entry, each call queues another task;
        // the single thread runs them one at a time.
        if (loaded && !appPackages.isEmpty()) return; // already loaded
        executor.execute(new BackgroundTask(context, 3));
    }

    public static void registerPackage(String appName, String packageName) {
        synchronized (appPackages) {
            appPackages.put(appName, packageName);
        }
        loaded = true;
    }
}
