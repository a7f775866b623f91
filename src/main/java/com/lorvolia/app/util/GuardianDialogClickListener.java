/*
 * Handles button presses in guard-related dialogs and branches on a mode fixed when the listener
 * is built. In mode 1, which is read as a list index, and item 0 goes through a pro access check
 * for friend supervision. When that passes and a guardian is bound or unbinding, the mode
 * selection opens with the lock requested. Otherwise an invite dialog is shown whose neutral
 * button reuses this class in mode 2 and whose positive button opens the invite guide.
 */
package com.lorvolia.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.lorvolia.app.GuideDialogClickListener;
import com.lorvolia.app.model.ProAction;

/**
 * Dialog button handler for the guard flow.
 * Mode 0 stops the guard, mode 1 handles the choice
 * between friend supervision and normal guard, any other mode opens the
 * mode selection without guardian lock.
 */
public final class GuardianDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the behaviour; 0 and 1 have their own branches and every other value falls to
     * default.
     */
    public final int mode;
    public final Context context;
    public final Button button;

    public GuardianDialogClickListener(Context context, Button button, int mode) {
        this.mode = mode;
        this.context = context;
        this.button = button;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Button button = this.button;
        Context context = this.context;
        switch (mode) {
            case 0:
                // The which index is ignored here; the guard is stopped for the captured button.
                GuardAppUtils.stopGuard(context, button, true);
                return;
            case 1:
                // Item 0 means friend supervision; any other index goes straight to normal guard
                // without a lock.
                if (which == 0) {
                    ProAction action = ProAction.FRIEND_SUPERVISION;
                    // When access is refused nothing more happens in this listener.
                    if (GuardAppUtils.checkProAccess(context, action)) {
                        // Read from the application context's "guardian_lock" file, the same one
                        // GuardianLockUtil uses; a missing status reads as empty and fails the
                        // test below.
                        String status = context.getApplicationContext().getSharedPreferences("guardian_lock", Context.MODE_PRIVATE)
                                .getString("status", "");
                        // A bound (or unbinding) guardian allows the locked mode right away
                        if (GuardAppUtils.hasCapability(action) && ("active".equals(status) || "unbind_pending".equals(status))) {
                            GuardAppUtils.showModeSelectDialog(context, button, true);
                        } else {
                            // Mode 2 on the neutral button later opens the mode selection
                            // unlocked, through the default branch.
                            GuardAppUtils.showStyledDialog(new AlertDialog.Builder(context).setTitle("邀请好友监督")
                                    .setMessage("好友确认后，即可开启好友监督模式")
                                    .setNegativeButton("取消", null)
                                    .setNeutralButton("普通守护", new GuardianDialogClickListener(context, button, 2))
                                    .setPositiveButton("前往邀请", new GuideDialogClickListener(context, 2))
                                    .create(), context);
                        }
                    }
                } else {
                    GuardAppUtils.showModeSelectDialog(context, button, false);
                }
                return;
            default:
                GuardAppUtils.showModeSelectDialog(context, button, false);
                return;
        }
    }
}
