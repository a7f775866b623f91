/*
 * Handles taps on the advanced-settings screen; each listener is bound to one activity and a fixed
 * index that selects the action when clicked. Index 0 closes the screen, 2 opens the about page, 3
 * opens the excluded-package list, and 4 asks to export data behind a pro check and a confirm
 * dialog. Index 1 and any unmatched index run a LogoutAction, routed first through
 * GuardianUnlockActivity when the guard is running and locked. The rapid-click check guards
 * indexes 1, 3, 4 and the default branch, not closing or the about page.
 */
package com.lorvolia.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.lorvolia.app.model.GuardianAction;
import com.lorvolia.app.model.ProAction;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.GuardianLockUtil;

// 高级设置页各按钮的点击处理, 按 index 分派
public final class AdvancedSettingsClickListener implements View.OnClickListener {
    private static final int CLOSE             = 0;
    private static final int LOGOUT_SIMPLE     = 1;
    private static final int SHOW_ABOUT        = 2;
    private static final int SHOW_EXCEPTION    = 3;
    private static final int HANDLE_EXPORT     = 4;
    /**
     * Fixed at construction; values outside 0 to 4 are not rejected but fall to the default
     * branch.
     */
    public final int index;
    public final AdvancedSettingsActivity activity;
    public AdvancedSettingsClickListener(AdvancedSettingsActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AdvancedSettingsActivity self = activity;
        switch (index) {
        case CLOSE:
            self.finish();
            break;

        // Written before case 1 but reached only by indexes that match no case, such as 5 or -1;
        // it builds LogoutAction mode 0 with the 注销账户 titles, while case 1 uses mode 1 with 退出登录.
        default:
            // 防重点击
            if (GuardAppUtils.isRapidClick()) {
                return;
            }
            // 守护锁检查：守护运行中且有锁 → 弹出验证 Activity
            // 验证通过后回调 LogoutAction 执行退出
            LogoutAction logoutCallback = new LogoutAction(self, 0);
            // Both checks must pass for the unlock screen to appear; with the guard stopped, or
            // running without a lock, the logout callback runs at once on this click.
            if (GuardAppUtils.isGuardRunning(self)) {
                if (GuardianLockUtil.isGuardianLocked(self)) {
                    GuardianUnlockActivity.launch(self, GuardianAction.LOGOUT,
                        self.getPackageName(),
                        "注销账户", "注销账户", logoutCallback);
                    return;
                }
            }
            logoutCallback.run();
            break;

        case LOGOUT_SIMPLE:
            if (GuardAppUtils.isRapidClick()) {
                return;
            }
            LogoutAction logoutCallback2 = new LogoutAction(self, 1);
            if (GuardAppUtils.isGuardRunning(self)) {
                if (GuardianLockUtil.isGuardianLocked(self)) {
                    GuardianUnlockActivity.launch(self, GuardianAction.LOGOUT,
                        self.getPackageName(),
                        "退出登录", "退出登录", logoutCallback2);
                    return;
                }
            }
            logoutCallback2.run();
            break;

        case SHOW_ABOUT:
            self.startActivity(new Intent(self, AboutActivity.class));
            break;

        case SHOW_EXCEPTION:
            // 防重点击保护
            if (GuardAppUtils.isRapidClick()) {
                return;
            }
            self.startActivity(new Intent(self, ExcludedPackageListActivity.class));
            break;

        case HANDLE_EXPORT:
            if (GuardAppUtils.isRapidClick()) {
                return;
            }
            // Export goes on only when requireProAction returns true; on false the click ends and
            // no dialog is built.
            if (!GuardAppUtils.requireProAction(self, ProAction.EXPORT_DATA)) {
                return;
            }
            // Only the positive button acts, through AdvancedSettingsConfirmListener mode 2; 取消
            // has a null listener, so it just dismisses the dialog.
            AlertDialog dialog = new AlertDialog.Builder(self)
                    .setTitle("确认下载？")
                    .setMessage("将导出你最近7天的使用记录，生成下载链接供查看和分析，是否继续？")
                    .setPositiveButton("确认", new AdvancedSettingsConfirmListener(self, 2))
                    .setNegativeButton("取消", null)
                    .create();
            GuardAppUtils.showStyledDialog(dialog, self);
            break;

        } // end switch
    }
}
