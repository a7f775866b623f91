/*
 * Routes a value by kind. Kind 0 expects a KeyValuePair and starts a new thread running PostedTask
 * for it. Any other kind expects a String and runs DispatchRunnable for it on the activity's UI
 * thread.
 */
package com.lorvolia.app.util;

import android.app.Activity;

import com.lorvolia.app.PostedTask;
import com.lorvolia.app.ProUpgradeCallback;

import java.util.function.Consumer;

public final class ActivityConsumer implements Consumer {
    public final int kind;
    public final Activity activity;
    public final ProUpgradeCallback target;

    public ActivityConsumer(Activity activity, ProUpgradeCallback target, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.target = target;
    }

    /**
     * Each cast must match kind; passing the other type throws ClassCastException.
     */
    public void accept(Object value) {
        switch (kind) {
            case 0: {
                KeyValuePair pair = (KeyValuePair) value;
                (new Thread(new PostedTask(this.activity, pair, this.target, 10))).start();
                return;
            }
            default: {
                String s = (String) value;
                DispatchRunnable dispatchRunnable = new DispatchRunnable(target, s, 9);
                activity.runOnUiThread(dispatchRunnable);
                return;
            }
        }
    }
}
