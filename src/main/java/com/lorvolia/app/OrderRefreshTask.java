/*
 * Posted outcome of the order poll, chosen by kind: a granted order starts a capability sync, and
 * an expired one clears the pending order and resets the plan UI.
 */
package com.lorvolia.app;

import android.widget.Toast;

/**
 * Runs on the UI thread after an order poll. Kind 0: the server granted the order, so the
 * capabilities are synced again (ProUpgradeCallback 3 refreshes the account and the page). Kind 1:
 * the order expired, so the pending order is dropped and the plan state reset.
 */
public final class OrderRefreshTask implements Runnable {
    public final ProUpgradeCallback host;
    public final int kind;

    public OrderRefreshTask(ProUpgradeCallback host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ProUpgradeActivity activity = host.activity;
        // A poll result can arrive after the page has closed, and the toasts and resets are
        // skipped then.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        switch (kind) {
            case 0:
                Toast.makeText(activity, "支付成功，正在同步权益…", Toast.LENGTH_SHORT).show();
                ApiClient.enqueueGet("https://www.guardapp.example/api/v2/pro/order/synccapability", new ProUpgradeCallback(activity, 3));
                return;
            default:
                // Once pendingOrder is null, any remaining ticks of OrderStatusTimer kind 0 stop
                // sending status requests.
                activity.pendingOrder = null;
                Toast.makeText(activity, "订单已过期，请重新下单", Toast.LENGTH_SHORT).show();
                ProUpgradeActivity.resetPlanState(activity);
                return;
        }
    }
}
