/*
 * Asks for confirmation on a long press before an item is deleted, and mode decides what owner and
 * item are cast to: 0 is a CustomQuote in CustomQuoteActivity, 1 is an AppInfo in
 * InterceptedAppAdapter, and any other value is a RuleEntity in RecordListFragment. Mode 0 and the
 * default show a plain confirm dialog whose delete button hands the item to ConfirmDialogListener.
 * Mode 1 chooses one of three confirmation paths, each given a RemoveAppRunnable. Each branch
 * returns true, so the long press counts as consumed and no ordinary click follows.
 */
package com.lorvolia.app;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.lorvolia.app.model.CustomQuote;
import com.lorvolia.app.model.GuardianAction;
import com.lorvolia.app.model.RuleEntity;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.GuardianLockUtil;

import app.image.ConfirmDialogListener;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final int mode;
    /**
     * owner and item are untyped, so they must match what the mode casts them to, or onLongClick
     * throws ClassCastException.
     */
    public final Object owner;
    public final Object item;

    public ItemLongClickListener(Object owner, Object item, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View view) {
        Object item = this.item;
        Object owner = this.owner;
        switch (this.mode) {
            case 0: {
                CustomQuoteActivity activity = (CustomQuoteActivity) ((ActivityHolder) owner).activity;
                GuardAppUtils.showStyledDialog(new AlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage("是否确认删除这条语录？")
                        .setPositiveButton("删除", new ConfirmDialogListener(activity, (CustomQuote) item, 3))
                        .setNegativeButton("取消", null)
                        .create(), activity);
                return true;
            }
            case 1: {
                InterceptedAppAdapter adapter = (InterceptedAppAdapter) owner;
                Context context = adapter.context;
                // Locking needs both conditions: when the guard is not running, the guardian lock
                // is ignored.
                boolean locked = GuardAppUtils.isGuardRunning(context) && GuardianLockUtil.isGuardianLocked(context);
                AppInfo info = (AppInfo) item;
                if (locked) {
                    // While locked, removal goes through GuardianUnlockActivity, which is handed
                    // RemoveAppRunnable mode 0 along with the app's package and name.
                    RemoveAppRunnable removeRunnable = new RemoveAppRunnable(adapter, info, 0);
                    GuardianUnlockActivity.launch(adapter.context, GuardianAction.REMOVE_APP, info.getPackageName(),
                            info.getName(), "移除守护应用", removeRunnable);
                } else if (!GuardAppUtils.currentCapabilities().pro) {
                    GuardAppUtils.showConfirmDialog(context, "删除提示",
                            "是否确认删除 " + info.getName(), new RemoveAppRunnable(adapter, info, 1));
                } else {
                    // Pro users get the editable dialog with the same sentence twice: htmlText
                    // shows the app name in bold red, and plainText is the same words without
                    // markup.
                    String plainText = "我确认要放弃对" + info.getName() + "的守护";
                    String htmlText = "我确认要放弃对<font color='#FF0000'><b>" + info.getName() + "</b></font>的守护";
                    RemoveAppRunnable removeRunnable = new RemoveAppRunnable(adapter, info, 2);
                    GuardAppUtils.showEditableDialog(adapter.context, "放弃守护提示", "确认放弃", htmlText, plainText, removeRunnable);
                }
                return true;
            }
            default: {
                // The dialog is built on fragment.requireContext() and follows the same confirm-then-delete
                // pattern as mode 0.
                androidx.fragment.app.Fragment fragment = (RecordListFragment) owner;
                GuardAppUtils.showStyledDialog(new AlertDialog.Builder(fragment.requireContext())
                        .setTitle("温馨提示")
                        .setMessage("是否确认删除这条行为规则？")
                        .setPositiveButton("删除", new ConfirmDialogListener(fragment, (RuleEntity) item, 2))
                        .setNegativeButton("取消", null)
                        .create(), fragment.requireContext());
                return true;
            }
        }
    }
}
