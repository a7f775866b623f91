/*
 * Runs once on the main looper, posted with a delay after a guard start request, to confirm that
 * the guard came up and to settle the resulting state. Both branches follow the same steps with a
 * different test. On failure they write enabled=false, clear the guardian lock and show a failure
 * toast. On success they apply the requested guardianLock and show a success toast. In both cases
 * the button is refreshed last, so it reflects the stored outcome.
 */
package com.lorvolia.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.Toast;

import com.lorvolia.app.AccessibilityMonitorService;
import com.lorvolia.app.ForegroundWatcherService;

/**
 * Checks whether the guard service came up after a start request and
 * updates the guard state, the guardian lock and the guard button.
 * Mode 0 checks the accessibility service, any other mode the polling watcher.
 */
public final class GuardStartCallback implements Runnable {
    public final int mode;
    public final Context context;
    /**
     * The "watchdog" preferences passed in by GuardModeClickListener; a failure undoes the
     * enabled=true written there.
     */
    public final SharedPreferences prefs;
    /**
     * Requested lock; setGuardianLocked still stores false when the friend supervision capability
     * is missing.
     */
    public final boolean guardianLock;
    public final Button button;

    public GuardStartCallback(Context context, SharedPreferences prefs, boolean guardianLock, Button button, int mode) {
        this.mode = mode;
        this.context = context;
        this.prefs = prefs;
        this.guardianLock = guardianLock;
        this.button = button;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Context context = this.context;
                // Counts as started only if the permission is still granted and the monitor
                // reports running; losing either within the delay means failure.
                boolean started = GuardAppUtils.isAccessibilityEnabled(context) && AccessibilityMonitorService.running;
                if (!started) {
                    prefs.edit().putBoolean("enabled", false).apply();
                    GuardianLockUtil.setGuardianLocked(context, false);
                    Toast.makeText(context, "守护启动失败，请重试", Toast.LENGTH_SHORT).show();
                } else {
                    GuardianLockUtil.setGuardianLocked(context, guardianLock);
                    Toast.makeText(context, "守护已开启", Toast.LENGTH_SHORT).show();
                }
                // Refreshing after the preference write lets the button read the final enabled
                // state.
                Button button = this.button;
                if (button != null) {
                    GuardAppUtils.refreshGuardButton(button, context);
                }
                return;
            }
            default: {
                // The polling mode depends solely on the watcher's static running flag.
                boolean started = ForegroundWatcherService.running;
                Context context = this.context;
                if (!started) {
                    prefs.edit().putBoolean("enabled", false).apply();
                    GuardianLockUtil.setGuardianLocked(context, false);
                    Toast.makeText(context, "守护启动失败，请重试", Toast.LENGTH_SHORT).show();
                } else {
                    GuardianLockUtil.setGuardianLocked(context, guardianLock);
                    Toast.makeText(context, "守护已开启", Toast.LENGTH_SHORT).show();
                }
                Button button = this.button;
                if (button != null) {
                    GuardAppUtils.refreshGuardButton(button, context);
                }
                return;
            }
        }
    }
}
