/*
 * Runs one of two home-screen steps chosen by kind; both touch views, so the task is meant to be
 * posted to the main thread.
 */
package com.lorvolia.app;

/**
 * Main-thread step of the home screen. Kind 0 stops the pull-to-refresh spinner; kind 1 shows a
 * tip from the quotes just restored from the same-day cache.
 */
public final class RefreshTask implements Runnable {
    public final HomeFragment fragment;
    public final int kind;

    public RefreshTask(HomeFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                fragment.swipeRefresh.setRefreshing(false);
                return;
            // Every kind other than 0 shows a tip, not only kind 1.
            default:
                fragment.showRandomTip();
                return;
        }
    }
}
