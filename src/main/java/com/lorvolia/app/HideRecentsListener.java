/*
 * Saves the hide-from-recents choice as "hide_recents" in the private "app_prefs" preferences,
 * then applies it to every task of this app that ActivityManager.getAppTasks returns. The
 * preference is written before the system call, so it is kept even when that call throws and only
 * the toast appears.
 */
package com.lorvolia.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.function.Consumer;

/**
 * 切换「从最近任务中隐藏」：保存设置并应用到当前应用的任务。
 */
public final class HideRecentsListener implements Consumer<Boolean> {
    public final PermissionActivity activity;

    public HideRecentsListener(PermissionActivity srcActivity) {
        this.activity = srcActivity;
    }

    @Override
    public final void accept(Boolean value) {
        Boolean isChecked = value;

        int requestCode = PermissionActivity.defaultCode;
        // 保存到 SharedPreferences
        PermissionActivity srcActivity = activity;
        SharedPreferences prefs = srcActivity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes them to disk
        // asynchronously.
        prefs.edit().putBoolean("hide_recents", isChecked).apply();

        try {
            ActivityManager am = (ActivityManager) srcActivity.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                for (ActivityManager.AppTask task : am.getAppTasks()) {
                    task.setExcludeFromRecents(isChecked);
                }
            }
        } catch (Exception e) {
            Toast.makeText(srcActivity, "系统不支持此功能", Toast.LENGTH_SHORT).show();
        }

    }

}
