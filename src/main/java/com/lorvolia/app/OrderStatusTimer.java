/*
 * One countdown class serves two timers of ProUpgradeActivity, and the constructor picks the
 * length and interval by kind.
 */
package com.lorvolia.app;

import android.os.CountDownTimer;

/**
 * Kind 0 is the order poll (ProUpgradeActivity.pollTimer): every 3 s for up to 5 minutes it asks
 * for the status of the pending order, answered by ProUpgradeCallback 2. Kind 1 is the 10 s
 * cooldown of the "sync" button, which clears isRefreshing when it ends.
 */
public final class OrderStatusTimer extends CountDownTimer {
    public final ProUpgradeActivity activity;
    public final int kind;

    public OrderStatusTimer(ProUpgradeActivity activity, int kind) {
        // Kind 1 runs 10 s in 1 s steps. Any other kind runs 300 s in 3 s steps, which is about
        // 100 status requests at most.
        super(kind == 1 ? 10000L : 300000L, kind == 1 ? 1000L : 3000L);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Kind 1 ticks do nothing, and only its onFinish has an effect.
        if (kind == 0 && activity.pendingOrder != null) {
            ApiClient.enqueueGet("https://www.guardapp.example/api/v2/pro/order/status?order_no=" + activity.pendingOrder,
                    new ProUpgradeCallback(activity, 2));
        }
    }

    @Override
    public final void onFinish() {
        if (kind == 1) {
            activity.isRefreshing = false;
            activity.cooldownTimer = null;
        } else {
            // Clearing the field marks that no poll timer is running any more.
            activity.pollTimer = null;
        }
    }
}
