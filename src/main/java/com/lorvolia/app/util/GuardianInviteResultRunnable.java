/*
 * Posted to the main thread once a guardian request finishes; it hides the loading indicator and
 * reports the outcome on the handler's GuardianSettingsActivity.
 */
package com.lorvolia.app.util;

import android.widget.Toast;

import com.lorvolia.app.GuardianSettingsActivity;
import com.lorvolia.app.UnbindResultHandler;

/**
 * Shows the result of a guardian request on the main thread.
 * Mode 0 shows the given message, any other mode reports a created invite.
 */
public final class GuardianInviteResultRunnable implements Runnable {
    public final int mode;
    public final UnbindResultHandler handler;
    /**
     * In mode 0 this is shown as is; otherwise only whether it is empty matters.
     */
    public final String message;

    public GuardianInviteResultRunnable(UnbindResultHandler handler, String message, int mode) {
        this.mode = mode;
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Loading is dismissed before any toast in both branches.
                GuardAppUtils.dismissLoading();
                Toast.makeText(handler.activity, message, Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                GuardAppUtils.dismissLoading();
                GuardianSettingsActivity activity = handler.activity;
                // The screen is refreshed before the toast so that it already shows the new invite
                // state.
                activity.refreshState();
                // A non-empty message picks the short text; null or empty picks the longer text
                // that asks to wait for the friend's confirmation.
                if (message != null && !message.isEmpty()) {
                    Toast.makeText(activity, "邀请已创建", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "邀请已创建，请等待好友确认", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
