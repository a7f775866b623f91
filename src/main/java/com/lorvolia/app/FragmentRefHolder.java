/*
 * Pull-to-refresh listener that reloads the home data and also shows a new tip.
 */
package com.lorvolia.app;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Holds the home fragment for the adapter, and reloads the guarded apps and today's counts on a
 * pull to refresh. StatsRefreshTask stops the spinner when the list arrives.
 */
public final class FragmentRefHolder implements SwipeRefreshLayout.OnRefreshListener {
    public final HomeFragment fragment;

    public FragmentRefHolder(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        // Neither call stops the spinner, so onRefresh returns with it still shown.
        fragment.loadQuotesAsync();
        fragment.showRandomTip();
    }
}
