/*
 * Saves the text typed in the quote dialog: a null quote means add, and a non-null one means edit
 * that row. It queries and writes through the DAO on the calling thread, and every view change
 * goes back through runOnUiThread.
 */
package com.lorvolia.app;

import android.app.AlertDialog;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.CustomQuote;
import com.lorvolia.app.util.QuoteManager;

import app.core.CustomQuoteDao;
import app.core.EntityDeleteUpdateAdapter;
import app.core.EntityInsertAdapter;
import app.ui.MultiCallback;

/**
 * Runs on AppDatabase.dbExecutor: adds the text as a new quote (quote null) or changes the text of
 * the quote being edited, refusing a text that is already saved. On the UI thread the dialog is
 * closed, the callback updates the list (kind 9 reloads it, an edit refreshes the row) and the
 * overlays' quotes are reloaded.
 */
public final class QuoteSaveTask implements Runnable {
    public final CustomQuoteActivity activity;
    public final CustomQuote quote;
    public final String text;
    public final AlertDialog dialog;
    public final MultiCallback callback;

    public QuoteSaveTask(CustomQuoteActivity activity, CustomQuote quote, String text, AlertDialog dialog, MultiCallback callback) {
        this.activity = activity;
        this.quote = quote;
        this.text = text;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // An edit that leaves the text unchanged stops here: the dialog closes and nothing is
        // written, so the duplicate check below never counts the quote against itself.
        if (quote != null && text.equals(quote.text)) {
            activity.runOnUiThread(dialog::dismiss);
            return;
        }
        CustomQuoteDao dao = AppDatabase.getInstance(activity).customQuoteDao();
        // Any saved row with the same text blocks the save, so neither an add nor an edit made
        // through this path can create two equal quotes.
        if (dao.countQuotesByText(text) > 0) {
            activity.runOnUiThread(new CustomQuoteTask(activity, 2));
            return;
        }
        // The DAO's adapters: store inserts a new quote, helper updates one by id.
        CustomQuote saved = new CustomQuote(text);
        if (quote == null) {
            ((EntityInsertAdapter) dao.insertAdapter).insert(saved);
        } else {
            // A fresh entity carries the new text, and the edited row's id is copied into it so
            // the update targets that row instead of adding a new one.
            saved.id = quote.id;
            ((EntityDeleteUpdateAdapter) dao.updateAdapter).handle(saved);
        }
        activity.runOnUiThread(() -> {
            // The in-memory quote gets the new text only after the write, so the list matches the
            // stored value. For an add, quote is null and is passed on as null.
            if (quote != null) quote.text = text;
            dialog.dismiss();
            callback.removeQuote(quote);
            // The overlays' quote list is built again, so the new text is served at once.
            QuoteManager.resetQuotes(activity.getApplicationContext());
        });
    }
}
