/*
 * Builds and shows the confirmation dialog for closing or signing out of the account, and chooses
 * the title and message by kind. The positive button passes the same activity and kind on to
 * AdvancedSettingsConfirmListener. The negative button has no listener, so it only closes the
 * dialog.
 */
package com.lorvolia.app;

import android.app.AlertDialog;

import com.lorvolia.app.util.GuardAppUtils;

/**
 * Runs once the guardian lock allows it (or at once when there is none): asks for confirmation and
 * hands the positive button to AdvancedSettingsConfirmListener with the same kind. Kind 0 is
 * "注销账户", kind 1 "退出登录".
 */
public final class LogoutAction implements Runnable {
    public final AdvancedSettingsActivity activity;
    public final int kind;

    public LogoutAction(AdvancedSettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        AdvancedSettingsActivity act = activity;
        // The task may run after the activity has begun closing, and a dialog on a finishing or
        // destroyed window cannot be shown, so the run stops here.
        if (act.isFinishing() || act.isDestroyed()) return;
        String title = kind == 0 ? "注销账户" : "退出登录";
        String message = kind == 0 ? "注销后将清除当前账户的登录状态，是否继续？" : "确定要退出登录吗？";
        AlertDialog dialog = new AlertDialog.Builder(act)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", new AdvancedSettingsConfirmListener(act, kind))
                .setNegativeButton("取消", null)
                .create();
        GuardAppUtils.showStyledDialog(dialog, act);
    }
}
