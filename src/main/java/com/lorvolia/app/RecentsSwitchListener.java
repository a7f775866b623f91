package com.lorvolia.app;

import android.widget.CompoundButton;

import com.lorvolia.app.util.GuardAppUtils;

/**
 * 权限页中「从最近任务中隐藏」开关的监听。
 */
public final class RecentsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final PermissionActivity activity;
    public final HideRecentsListener listener;

    public RecentsSwitchListener(PermissionActivity srcActivity, HideRecentsListener consumer) {
        this.activity = srcActivity;
        this.listener = consumer;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        PermissionActivity srcActivity = activity;
        // stopGuard runs first, then the listener saves and applies the new state. This
        // order makes the listener's per-task flag the last one set.
        GuardAppUtils.stopGuard(srcActivity, null, false);
        listener.accept(isChecked);
    }

}
