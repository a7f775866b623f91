package com.lorvolia.app;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.Toast;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.CustomQuote;

import app.ui.MultiCallback;

/**
 * Runs on AppDatabase.dbExecutor: adds the text as a new quote (quote null) or changes the text of
 * the quote being edited, refusing a text that is already saved. On the UI thread the dialog is
 * closed and the callback updates the list (kind 9 reloads it, an edit refreshes the row).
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
            activity.runOnUiThread(() -> Toast.makeText(activity, "这条语录已经存在啦~", Toast.LENGTH_SHORT).show());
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
        });
    }
}
