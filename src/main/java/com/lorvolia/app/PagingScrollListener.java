/*
 * Asks for the next page of quotes while the list is scrolled down near its end.
 */
package com.lorvolia.app;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Loads the next page of custom quotes (kind 1) when the list is scrolled down to within two rows
 * of its end. loadQuotes itself ignores calls while a page is loading or after the last page.
 */
public final class PagingScrollListener extends RecyclerView.OnScrollListener {
    public final CustomQuoteActivity activity;
    public final LinearLayoutManager layoutManager;
    public final int kind;

    public PagingScrollListener(CustomQuoteActivity activity, LinearLayoutManager layoutManager, int kind) {
        this.activity = activity;
        this.layoutManager = layoutManager;
        this.kind = kind;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Upward scrolls and purely horizontal ones (dy of 0 or less) never trigger a load.
        if (dy <= 0) return;
        int last = layoutManager.findLastVisibleItemPosition();
        // With 20 items, loading starts once item 18 is the last one visible and repeats on every
        // further downward scroll event, and loadQuotes drops the repeats.
        if (last >= layoutManager.getItemCount() - 2) {
            activity.loadQuotes();
        }
    }
}
