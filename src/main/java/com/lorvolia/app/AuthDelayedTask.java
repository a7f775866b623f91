/*
 * Runnable whose action is picked by mode. Mode 0 posts a mode-2 task to the main looper one
 * second later, mode 1 toggles the agreement checkbox, and mode 2 or any other value re-enables
 * the submit button.
 */
package com.lorvolia.app;

import android.os.Handler;
import android.os.Looper;

public final class AuthDelayedTask implements Runnable {
    public final int mode;
    public final AuthActivity activity;

    public AuthDelayedTask(AuthActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        AuthActivity act = activity;
        switch (mode) {
            case 0:

                Handler handler = new Handler(Looper.getMainLooper());
                // The task is posted to the main looper, so the button is touched on the UI thread
                // whichever thread ran this.
                handler.postDelayed(new AuthDelayedTask(act, 2), 1000L);
                return;
            case 1:
                act.agreeCheckBox.toggle();
                return;
            case 2:
                act.submitButton.setEnabled(true);
                return;
            default:
                act.submitButton.setEnabled(true);
                return;
        }
    }
}
