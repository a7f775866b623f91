/*
 * Handles two buttons of the excluded-package list screen. Action 0 closes the screen. Any other
 * value opens a confirmation dialog whose confirm button runs DialogClickListener with code 3 to
 * clear the exception records, then refreshes the list.
 */
package com.lorvolia.app;

import android.app.AlertDialog;
import android.view.View;

import com.lorvolia.app.util.GuardAppUtils;

public final class ExcludedPackageClickListener implements View.OnClickListener {
    public final ExcludedPackageListActivity activity;
    public final int action;

    public ExcludedPackageClickListener(ExcludedPackageListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        ExcludedPackageListActivity activity = this.activity;
        // The action value is fixed per button when the listener is built; only 0 is handled
        // separately.
        switch (action) {
            case 0:
                activity.finish();
                break;
            default:
            {
                // The negative button has no listener, so cancelling only dismisses the dialog.
                GuardAppUtils.showStyledDialog(new AlertDialog.Builder(activity)
                        .setTitle("确认重置？")
                        .setMessage("重置后将清空所有异常放行记录，已排除的应用需要重新标记。是否继续？")
                        .setPositiveButton("确认", (dialog, which) -> { new app.crop.DialogClickListener(3, activity).onClick(dialog, which); activity.refreshList(); })
                        .setNegativeButton("取消", null)
                        .create(), activity);
                // This runs as soon as showStyledDialog returns, whichever button is chosen;
                // the clear and a second refresh run only from the confirm button.
                activity.refreshList();
            }
            break;
        }
    }
}
