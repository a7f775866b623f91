/*
 * Carries the result of a capability sync from the network callback to the main thread. Every mode
 * that reaches the activity sets state 3.
 */
package com.lorvolia.app;

import android.widget.Toast;

/**
 * Mode 0 reports a network error, mode 1 applies a successful upgrade, and any other mode reports
 * a parse error. It calls Toast and must run on the main thread.
 */
public final class CapabilitySyncResultTask implements Runnable {
    /**
     * Only 0 and 1 have their own branch; every other value takes the parse-error branch.
     */
    public final int mode;
    public final ProUpgradeCallback host;

    public CapabilitySyncResultTask(ProUpgradeCallback callback, int mode) {
        this.mode = mode;
        this.host = callback;
    }

    @Override
    public final void run() {
        // The activity is read from host when the task runs, not when it was created.
        ProUpgradeCallback callback = host;
        switch (mode) {
            case 0:
                ProUpgradeActivity activity0 = callback.activity;
                // No toast or state change is made once the activity is finishing or destroyed.
                if (!activity0.isFinishing() && !activity0.isDestroyed()) {
                    Toast.makeText(activity0, "网络异常，请稍后刷新权益", Toast.LENGTH_SHORT).show();
                    activity0.applyState(3);
                }
                return;
            // This branch has no finishing check. It refreshes the account, sets state 3, then
            // confirms.
            case 1:
                ProUpgradeActivity activity1 = callback.activity;
                activity1.refreshAccountInfo();
                activity1.applyState(3);
                Toast.makeText(activity1, "权益已生效", Toast.LENGTH_SHORT).show();
                return;
            default:
                ProUpgradeActivity activity2 = callback.activity;
                if (!activity2.isFinishing() && !activity2.isDestroyed()) {
                    Toast.makeText(activity2, "解析失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    activity2.applyState(3);
                }
                return;
        }
    }
}
