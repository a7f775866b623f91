/*
 * Reacts to the background switch for one slot. Turning it off disables and clears that slot's
 * background. Turning it on requires a PRO check and an existing image file before the slot is
 * enabled and the image applied. The activity's toggleLocked flag and appState are shared with
 * other handlers, and this class never clears the lock itself.
 */
package com.lorvolia.app;

import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.lorvolia.app.model.ProAction;
import com.lorvolia.app.util.AppStateHelper;
import com.lorvolia.app.util.GuardAppUtils;

import java.io.File;

import tasks.RunnableTask;

/**
 * 自定义背景开关的监听。
 *
 * <p>处理期间置位 {@code toggleLocked} 防止重入，无论结果如何，
 * 结束后都延时 300ms 投递 {@link RunnableTask}。
 */
public final class CustomBackgroundToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final CustomFloatingBgActivity activity;
    public final int slot;
    public final File backgroundFile;

    public CustomBackgroundToggleListener(CustomFloatingBgActivity activity, int slot, File backgroundFile) {
        this.activity = activity;
        this.slot = slot;
        this.backgroundFile = backgroundFile;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        File targetFile = backgroundFile;
        // 处理中（包括下面 setChecked 引起的回调）直接忽略
        if (activity.toggleLocked) return;
        // Set before any setChecked call below, so the callbacks those calls trigger return at the
        // guard above.
        activity.toggleLocked = true;
        try {
            if (!isChecked) {
                activity.appState.setBackgroundEnabled(slot, false);
                AppStateHelper.applyBackground(null, slot);
                return;
            }
            // 自定义背景属于 PRO 功能，未通过校验时恢复为已保存的状态
            if (!GuardAppUtils.checkProAccess(activity, ProAction.CUSTOM_SKIN)) {
                // On a failed check, appState is left as it was and the switch is moved back to
                // match it.
                button.setChecked(activity.appState.isBackgroundEnabled(slot));
                return;
            }
            if (!targetFile.exists()) {
                button.setChecked(false);
                Toast.makeText(activity, "请先设置自定义背景", Toast.LENGTH_SHORT).show();
                return;
            }
            activity.appState.setBackgroundEnabled(slot, true);
            Drawable drawable = Drawable.createFromPath(targetFile.getAbsolutePath());
            AppStateHelper.applyBackground(drawable, slot);
        } finally {
            // Because it sits in finally, this is posted on every path, including each early
            // return.
            button.postDelayed(new RunnableTask(14,activity), 300);
        }
    }
}
