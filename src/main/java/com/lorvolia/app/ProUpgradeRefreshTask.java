/*
 * Runnable that calls ProUpgradeActivity.resetPlanState on the activity held by its
 * ProUpgradeCallback. Every mode, 0 to 2 and any other, runs the same call, so the mode has no
 * effect on what happens.
 */
package com.lorvolia.app;

public final class ProUpgradeRefreshTask implements Runnable {
    public final int mode;
    public final ProUpgradeCallback host;

    public ProUpgradeRefreshTask(ProUpgradeCallback callback, int mode) {
        this.mode = mode;
        this.host = callback;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:

                ProUpgradeCallback parent = host;

                // The host's activity is read when the task runs, not when it is constructed.
                ProUpgradeActivity.resetPlanState(parent.activity);
                break;
            case 1:
                ProUpgradeCallback cb = host;

                ProUpgradeActivity.resetPlanState(cb.activity);
                break;
            case 2:
                ProUpgradeCallback p = host;

                ProUpgradeActivity.resetPlanState(p.activity);
                break;
            default:
                ProUpgradeCallback p_2 = host;

                ProUpgradeActivity.resetPlanState(p_2.activity);
                break;
        }
    }
}
