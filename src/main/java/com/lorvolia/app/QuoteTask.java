/*
 * Deletes one custom quote through the DAO, then on the UI thread removes it from the screen's
 * list, updates the empty view and rebuilds the overlays' quotes. The delete runs on the calling
 * thread, and all view work is posted back.
 */
package com.lorvolia.app;

import android.widget.Toast;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.CustomQuote;
import com.lorvolia.app.util.QuoteManager;

import java.util.ArrayList;

import app.core.EntityDeleteUpdateAdapter;

/**
 * Work on one custom quote of CustomQuoteActivity. Mode 0 (the long-press delete confirmed in
 * app.image.ConfirmDialogListener 3, on the database executor): deletes the row from
 * custom_quotes, then drops it from the list on the UI thread.
 */
public final class QuoteTask implements Runnable {
    public final CustomQuoteActivity activity;
    public final CustomQuote quote;
    public final int mode;

    public QuoteTask(CustomQuoteActivity activity, CustomQuote quote, int mode) {
        this.activity = activity;
        this.quote = quote;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // The DAO's editor deletes the quote by id.
        ((EntityDeleteUpdateAdapter) AppDatabase.getInstance(activity).customQuoteDao().deleteAdapter).handle(quote);
        activity.runOnUiThread(() -> {
            ArrayList items = (ArrayList) activity.quoteAdapter.items;
            // The row is found with indexOf, so the same or an equal quote object must still be in
            // the adapter's list. If it is gone, no removal is notified.
            int index = items.indexOf(quote);
            if (index >= 0) {
                items.remove(index);
                // notifyItemRemoved lets just this row animate out, and it needs the index taken
                // before the removal.
                activity.quoteAdapter.notifyItemRemoved(index);
            }
            // This runs even when the row was not found, so the empty view matches the list either
            // way.
            activity.updateEmptyState();
            // The overlays' quote list is built again, so a deleted quote is not shown any more.
            QuoteManager.resetQuotes(activity.getApplicationContext());
            Toast.makeText(activity, "已删除", Toast.LENGTH_SHORT).show();
        });
    }
}
