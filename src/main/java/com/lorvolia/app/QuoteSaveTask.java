package com.lorvolia.app;

import android.app.AlertDialog;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.CustomQuote;
import com.lorvolia.app.util.QuoteManager;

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
        if (quote != null && text.equals(quote.text)) {
            activity.runOnUiThread(dialog::dismiss);
            return;
        }
        SupportSQLiteDatabase db = AppDatabase.getInstance(activity).getOpenHelper().getWritableDatabase();
        int same = 0;
        try (Cursor cursor = db.query("SELECT COUNT(*) FROM custom_quotes WHERE text = ?", new Object[]{text})) {
            if (cursor.moveToFirst()) same = cursor.getInt(0);
        }
        if (same > 0) {
            activity.runOnUiThread(new CustomQuoteTask(activity, 2));
            return;
        }
        if (quote == null) {
            db.execSQL("INSERT INTO custom_quotes (text) VALUES (?)", new Object[]{text});
        } else {
            db.execSQL("UPDATE custom_quotes SET text = ? WHERE id = ?", new Object[]{text, quote.id});
        }
        activity.runOnUiThread(() -> {
            if (quote != null) quote.text = text;
            dialog.dismiss();
            callback.removeQuote(quote);
            // The overlays' quote list is built again, so the new text is served at once.
            QuoteManager.resetQuotes(activity.getApplicationContext());
        });
    }
}
