/*
 * Runs on an AuthActivity after a failed network call: it closes the loading dialog, shows an
 * error toast and then calls AuthActivity.scheduleDelayed. Mode 0 shows the long toast. Any other
 * mode also re-enables the submit button so the user can try again, and shows the short toast.
 */
package com.lorvolia.app;

import android.widget.Toast;

import com.lorvolia.app.util.GuardAppUtils;

public final class AuthFailureTask implements Runnable {
    public final int mode;
    public final ActivityHolder host;

    public AuthFailureTask(ActivityHolder host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                ActivityHolder holder = host;
                GuardAppUtils.dismissLoading();
                // The holder's activity field must be an AuthActivity, otherwise this cast throws
                // ClassCastException.
                AuthActivity activity = (AuthActivity) holder.activity;
                Toast.makeText(
                        activity,
                        "\u7f51\u7edc\u5f02\u5e38\u6216\u670d\u52a1\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
                        Toast.LENGTH_LONG
                ).show();
                AuthActivity.scheduleDelayed(activity);
                break;
            }
            default: {
                ActivityHolder holder = host;
                GuardAppUtils.dismissLoading();
                AuthActivity activity = (AuthActivity) holder.activity;
                activity.submitButton.setEnabled(true);
                Toast.makeText(activity, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                AuthActivity.scheduleDelayed(activity);
                break;
            }
        }
    }
}
