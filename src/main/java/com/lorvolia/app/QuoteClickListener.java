/*
 * Handles the two buttons of the custom-quote screen. The add path counts the stored quotes off
 * the UI thread, then returns to the UI thread either to run the limit task or to open the add
 * dialog.
 */
package com.lorvolia.app;

import android.view.View;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.util.GuardAppUtils;

import app.ui.MultiCallback;

/**
 * Clicks of the custom-quote screen. Mode 0 adds a quote: the count is checked on the database
 * executor (at most 50), then the edit dialog opens with MultiCallback 9, which reloads the list.
 * Mode 1 closes the screen.
 */
public final class QuoteClickListener implements View.OnClickListener {
    public final CustomQuoteActivity activity;
    public final int mode;

    public QuoteClickListener(CustomQuoteActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        CustomQuoteActivity act = activity;
        // Any mode other than 0 closes the screen without the rapid-click check.
        if (mode != 0) {
            act.finish();
            return;
        }
        if (GuardAppUtils.isRapidClick()) return;
        AppDatabase.dbExecutor.execute(() -> {
            // Example: with 50 stored quotes the add is refused; with 49 the dialog opens, because
            // the limit counts the quote about to be added.
            if (act.database.customQuoteDao().count() >= 50) {
                act.runOnUiThread(new CustomQuoteTask(act, 1));
                return;
            }
            act.runOnUiThread(() -> act.showQuoteDialog("添加语录", null, new MultiCallback(9, act)));
        });
    }
}
