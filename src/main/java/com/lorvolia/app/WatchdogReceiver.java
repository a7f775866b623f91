/*
 * Broadcast receiver that starts the guard service named by the mode in the watchdog prefs.
 */
package com.lorvolia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class WatchdogReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("watchdog", Context.MODE_PRIVATE);
        // enabled defaults to true, while an empty or unknown mode starts no service.
        boolean enabled = prefs.getBoolean("enabled", true);
        String mode = prefs.getString("mode", "");
        if (enabled) {
            if ("polling".equals(mode)) {
                // startForegroundService needs API 26 or higher, and the started service must
                // promptly call startForeground.
                context.startForegroundService(new Intent(context, ForegroundWatcherService.class));
            } else if ("accessibility".equals(mode)) {
                context.startForegroundService(new Intent(context, AccessibilityGuardService.class));
            }
        }
    }
}
