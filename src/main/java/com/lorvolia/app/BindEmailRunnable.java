/*
 * Runs on the UI thread against the BindEmailActivity held in the DispatchHolder's second slot.
 * Kind 0 shows a network-error message in the verify text. Any other kind logs the user out and
 * then calls UserSession.postToMainThread with the same activity.
 */
package com.lorvolia.app;

import android.view.View;

/**
 * UI-thread work for the bind-email screen: shows a network error or
 * clears the session.
 */
public final class BindEmailRunnable implements Runnable {

    public final com.lorvolia.app.util.DispatchHolder holder;

    public final int kind;

    public BindEmailRunnable(com.lorvolia.app.util.DispatchHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        // Only 0 is handled on its own; every other value falls through to the logout branch.
        switch (kind) {
            case 0: {
                BindEmailActivity activity = (BindEmailActivity) holder.second;
                activity.verifyText.setText("网络异常，请稍后再试");
                activity.verifyText.setVisibility(View.VISIBLE);
                return;
            }
            default: {
                BindEmailActivity activity = (BindEmailActivity) holder.second;
                UserSession.logout(activity);
                UserSession.postToMainThread(activity);
                return;
            }
        }
    }

}
