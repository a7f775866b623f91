/*
 * Routes clicks on the behavior report screen by mode: mode 0 closes the activity, mode 1 opens a
 * period picker built from the activity's range labels, and any other mode opens the add-action
 * dialog, but only once both calendar permissions are granted.
 */
package com.lorvolia.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.lorvolia.app.util.GuardAppUtils;

import app.crop.DialogClickListener;
import app.ui.MultiCallback;

/**
 * BehaviorReportActivity 按钮事件监听器。根据 mode 切换行为。
 */
public final class BehaviorReportClickListener implements View.OnClickListener {
    public final int mode;
    public final BehaviorReportActivity activity;

    /**
     * The mode is fixed per instance, so each button gets its own listener object with its own
     * mode value.
     */
    public BehaviorReportClickListener(BehaviorReportActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        BehaviorReportActivity act = activity;
        switch (mode) {
            case 0: {
                act.finish();
                break;
            }
            case 1: {
                // 选择查看周期
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(act);
                // The chosen item is handled by a DialogClickListener in mode 2 that holds the
                // activity.
                builder.setTitle("选择查看周期")
                        .setItems(act.rangeLabels, new DialogClickListener(2, act));
                GuardAppUtils.showStyledDialog(builder.create(), act);
                break;
            }
            default: {
                // 检查日历权限
                boolean hasRead = androidx.core.content.ContextCompat.checkSelfPermission(act, "android.permission.READ_CALENDAR")
                        == PackageManager.PERMISSION_GRANTED;
                boolean hasWrite = androidx.core.content.ContextCompat.checkSelfPermission(act, "android.permission.WRITE_CALENDAR")
                        == PackageManager.PERMISSION_GRANTED;
                // If either permission is missing, both are requested together with request code
                // 1001 and the click ends without the dialog, so the user has to tap again after
                // granting.
                if (!hasRead || !hasWrite) {
                    androidx.core.app.ActivityCompat.requestPermissions(act,
                            new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                            1001);
                    break;
                }
                GuardAppUtils.showAddActionDialog(act, new MultiCallback(6, act));
                break;
            }
        }
    }
}
