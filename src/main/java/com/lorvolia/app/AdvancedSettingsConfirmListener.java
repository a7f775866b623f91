/*
 * Handles the advanced settings dialogs' buttons, where the position fixed at construction selects
 * the action: log out and return to sign-in, or start the stat-event-log export, whose reply
 * ActivityHolder kind 0 handles.
 */
package com.lorvolia.app;

import android.content.DialogInterface;

import com.lorvolia.app.util.GuardAppUtils;

/**
 * 高级设置页对话框按钮的点击处理，按 position 分派。
 */
public final class AdvancedSettingsConfirmListener implements DialogInterface.OnClickListener {
    public final int position;
    public final AdvancedSettingsActivity activity;

    public AdvancedSettingsConfirmListener(AdvancedSettingsActivity srcActivity, int pos) {
        this.position = pos;
        this.activity = srcActivity;
    }

    /**
     * The pressed button (which) is ignored and only the position decides the action. Positions 0
     * and 1 both log out, and every other position starts the export.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (position) {
            case 0:
                // 退出登录会停止当前守护（好友监督解锁页所说）
                if (GuardAppUtils.isGuardRunning(activity)) GuardAppUtils.stopGuard(activity, null, false);
                // 清除会话，回到登录界面
                UserSession.logout(activity);
                // The auth screen opens only after logout has returned, so it starts from a
                // cleared session.
                UserSession.openAuthActivity(activity);
                break;

            case 1:
                // 退出登录会停止当前守护（好友监督解锁页所说）
                if (GuardAppUtils.isGuardRunning(activity)) GuardAppUtils.stopGuard(activity, null, false);
                // 清除会话，回到登录界面
                UserSession.logout(activity);
                // Same steps in the same order as position 0: guard stop, logout, then the auth
                // screen.
                UserSession.openAuthActivity(activity);
                break;

            default:
                // 显示加载并请求导出事件日志
                GuardAppUtils.showLoading(activity, null);
                // Loading is shown before the request is queued, and ActivityHolder with 0
                // receives the result.
                ApiClient.enqueueGet(
                        "https://www.service.example/api/v2/export/stat-event-log",
                        new ActivityHolder(activity, 0));
                // The loading stays up until ActivityHolder kind 0 dismisses it, on either failure
                // or reply.
                break;
        }

    }

}
