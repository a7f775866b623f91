/*
 * Runnable wrapper around GuardAppUtils.stopGuard with a fixed context and button, so stopping the
 * guard can be posted or delayed like any other task.
 */
package com.lorvolia.app.util;

import android.content.Context;
import android.widget.Button;

/** Stops the guard, showing it on the given button. */
public final class StopGuardRunnable implements Runnable {
    public final int mode;
    public final Context context;
    /**
     * Passed straight to stopGuard, which decides what the button shows.
     */
    public final Button button;

    public StopGuardRunnable(Context context, Button button, int mode) {
        this.mode = mode;
        this.context = context;
        this.button = button;
    }

    @Override
    public final void run() {
        // Both modes make the same call with true. mode only selects a branch and does not change
        // the outcome.
        switch (mode) {
            case 0:
                GuardAppUtils.stopGuard(context, button, true);
                return;
            default:
                GuardAppUtils.stopGuard(context, button, true);
                return;
        }
    }
}
