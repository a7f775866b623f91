/*
 * Reads which mode and which sensitivity option is selected in the dialog, saves both to the
 * "watchdog" preferences, and then moves the guard onto either the accessibility path or the
 * polling path. The accessibility path stops the polling watcher and needs both the accessibility
 * permission and a running AccessibilityMonitorService. Only then does it start
 * AccessibilityGuardService and send the monitor an update intent. The polling path stops
 * AccessibilityGuardService and starts ForegroundWatcherService. Each path that starts a service
 * marks the guard enabled, sets the button pending and posts a GuardStartCallback 800 ms later to
 * confirm the start and settle the guardian lock.
 */
package com.lorvolia.app.util;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolia.app.AccessibilityGuardService;
import com.lorvolia.app.AccessibilityMonitorService;
import com.lorvolia.app.ForegroundWatcherService;
import com.lorvolia.app.GuideDialogClickListener;
import com.lorvolia.app.UserSession;

/**
 * Saves the chosen guard mode and sensitivity, then starts the matching
 * guard service and checks its start after a short delay.
 */
public final class GuardModeClickListener implements View.OnClickListener {
    public final Context context;
    public final TextView accessibilityOption;
    public final TextView highSenseOption;
    public final Button button;
    /**
     * Requested guardian lock state; it is only handed to GuardStartCallback, which applies it
     * once the service is confirmed running.
     */
    public final boolean guardianLock;
    public final AlertDialog dialog;
    /**
     * Only the first two entries of this array and of senseOptions are examined, so each needs at
     * least two elements.
     */
    public final TextView[] modeOptions;
    public final TextView[] senseOptions;

    public GuardModeClickListener(TextView[] modeOptions, TextView[] senseOptions, TextView accessibilityOption, TextView highSenseOption, Context context, Button button, boolean guardianLock, AlertDialog dialog) {
        this.modeOptions = modeOptions;
        this.senseOptions = senseOptions;
        this.accessibilityOption = accessibilityOption;
        this.highSenseOption = highSenseOption;
        this.context = context;
        this.button = button;
        this.guardianLock = guardianLock;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        TextView selectedMode;
        TextView selectedSense;
        // Finds the first selected mode option; if neither of the two is selected, selectedMode
        // ends as null.
        int i = 0;
        while (true) {
            if (i >= 2) {
                selectedMode = null;
                break;
            }
            selectedMode = this.modeOptions[i];
            if (selectedMode.isSelected()) {
                break;
            } else {
                i++;
            }
        }
        // Same search for sensitivity; a null result later counts as "low".
        int i2 = 0;
        while (true) {
            if (i2 >= 2) {
                selectedSense = null;
                break;
            }
            selectedSense = this.senseOptions[i2];
            if (selectedSense.isSelected()) {
                break;
            } else {
                i2++;
            }
        }
        // Anything other than accessibilityOption, including no selection, yields polling. For
        // example, with accessibilityOption at index 0 and index 1 selected, mode is "polling".
        String mode = selectedMode == this.accessibilityOption ? "accessibility" : "polling";
        String sense = selectedSense == this.highSenseOption ? "high" : "low";
        // The choice is saved before either path runs, so it persists even when the start below
        // fails or is refused.
        this.context.getSharedPreferences("watchdog", Context.MODE_PRIVATE).edit().putString("mode", mode).putString("sense", sense).apply();
        if ("accessibility".equals(mode)) {
            Context context = this.context;
            SharedPreferences sharedPreferencesGuardPrefs = context.getSharedPreferences("watchdog", Context.MODE_PRIVATE);
            // The lock is cleared up front and only set again by GuardStartCallback after a
            // confirmed start.
            GuardianLockUtil.setGuardianLocked(context, false);
            // The polling watcher is stopped so that it is not left running beside the
            // accessibility guard.
            if (ForegroundWatcherService.running) {
                context.stopService(new Intent(context, ForegroundWatcherService.class));
            }
            // Without the permission, the guard is marked disabled and a dialog links to the
            // settings guide (GuideDialogClickListener mode 1). No service is started.
            if (!GuardAppUtils.isAccessibilityEnabled(context)) {
                sharedPreferencesGuardPrefs.edit().putBoolean("enabled", false).apply();
                GuardianLockUtil.setGuardianLocked(context, false);
                GuardAppUtils.showStyledDialog(new AlertDialog.Builder(context).setTitle("开启精准模式").setMessage("此功能需授予辅助权限，用于识别正在使用的应用").setNegativeButton("取消", null).setPositiveButton("去设置", new GuideDialogClickListener(context, 1)).create(), context);
                Button button = this.button;
                if (button != null) {
                    GuardAppUtils.refreshGuardButton(button, context);
                }
            } else if (!AccessibilityMonitorService.running) {
                // The permission is granted but the monitor is not running yet: the guard is
                // disabled and the user is asked to retry, without starting anything.
                sharedPreferencesGuardPrefs.edit().putBoolean("enabled", false).apply();
                GuardianLockUtil.setGuardianLocked(context, false);
                Toast.makeText(context, "检测到服务未运行，请稍后重试", Toast.LENGTH_SHORT).show();
                Button button2 = this.button;
                if (button2 != null) {
                    GuardAppUtils.refreshGuardButton(button2, context);
                }
            } else {
                // The pending state lasts until the delayed callback refreshes the button.
                Button button3 = this.button;
                if (button3 != null) {
                    GuardAppUtils.setButtonPending(button3, true);
                }
                context.startForegroundService(new Intent(context, AccessibilityGuardService.class));
                sharedPreferencesGuardPrefs.edit().putBoolean("enabled", true).apply();
                UserSession.loadInterceptedApps(context);
                // Tells the already running monitor that the guard is now enabled.
                Intent intent = new Intent(context, AccessibilityMonitorService.class);
                intent.setAction("ACTION_UPDATE_GUARD");
                intent.putExtra("enabled", true);
                context.startService(intent);
                // After 800 ms, GuardStartCallback mode 0 rechecks the permission and the monitor;
                // a null button is passed through and skipped there.
                new Handler(context.getMainLooper()).postDelayed(new GuardStartCallback(context, sharedPreferencesGuardPrefs, this.guardianLock, button3, 0), 800L);
            }
        } else {
            Context context2 = this.context;
            SharedPreferences sharedPreferencesGuardPrefs2 = context2.getSharedPreferences("watchdog", Context.MODE_PRIVATE);
            GuardianLockUtil.setGuardianLocked(context2, false);
            Button button4 = this.button;
            if (button4 != null) {
                GuardAppUtils.setButtonPending(button4, true);
            }
            // Stopping is attempted even if the service is not running, and any exception is
            // swallowed so that the switch to polling still proceeds.
            try {
                context2.stopService(new Intent(context2, AccessibilityGuardService.class));
            } catch (Exception unused) {
            }
            // Cancels the notifications with ids 1001 and 1002 if the notification service is
            // available.
            NotificationManager notificationManager = (NotificationManager) context2.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(1001);
                notificationManager.cancel(1002);
            }
            context2.getSharedPreferences("watchdog", Context.MODE_PRIVATE).edit().putBoolean("enabled", true).apply();
            // The watcher is only started when it is not already running; ContextCompat chooses
            // the start call that fits the API level.
            if (!ForegroundWatcherService.running) {
                androidx.core.content.ContextCompat.startForegroundService(context2, new Intent(context2, ForegroundWatcherService.class));
            }
            sharedPreferencesGuardPrefs2.edit().putBoolean("enabled", true).apply();
            // Mode 1 of the callback checks only ForegroundWatcherService.running after 800 ms.
            new Handler(context2.getMainLooper()).postDelayed(new GuardStartCallback(context2, sharedPreferencesGuardPrefs2, this.guardianLock, button4, 1), 800L);
        }
        // Dismissed after either path, including the refused or retry cases.
        this.dialog.dismiss();
    }
}
