/*
 * The two constructors fix mode, so the casts in onClick always match the fields each one set.
 * Mode 0 checks the quote text on the UI thread and hands the write to the database executor. Mode
 * 1 compares the typed text with the expected text, and only on a match dismisses the dialog and
 * runs the follow-up.
 */
package com.lorvolia.app;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.CustomQuote;
import com.lorvolia.app.util.GuardAppUtils;

import app.ui.MultiCallback;

import java.util.concurrent.Executor;

/**
 * One listener serves two dialogs. Mode 0 saves a custom quote and mode 1 checks a typed
 * confirmation. The types of host, item and onDone depend on the mode.
 */
public final class InputConfirmClickListener implements View.OnClickListener {
    /**
     * Set only by the constructors: 0 by the quote constructor, 1 by the confirmation constructor.
     */
    public final int mode;
    public final EditText editText;
    public final Object host;
    public final Object item;
    public final AlertDialog dialog;
    public final Object onDone;

    /**
     * Here host holds the expected text and item holds the error view. onDone may be null.
     */
    public InputConfirmClickListener(EditText editText, String expectedText, TextView errorView, AlertDialog dialog, Runnable onDone) {
        this.mode = 1;
        this.editText = editText;
        this.host = expectedText;
        this.item = errorView;
        this.dialog = dialog;
        this.onDone = onDone;
    }

    /**
     * host is the activity, item is the quote passed on unchanged to QuoteSaveTask, and onDone is
     * the MultiCallback.
     */
    public InputConfirmClickListener(CustomQuoteActivity activity, EditText editText, CustomQuote quote, AlertDialog dialog, MultiCallback onDone) {
        this.mode = 0;
        this.host = activity;
        this.editText = editText;
        this.item = quote;
        this.dialog = dialog;
        this.onDone = onDone;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                CustomQuoteActivity activity = (CustomQuoteActivity) this.host;
                // Rapid clicks are ignored, so a double tap cannot queue two saves of the same
                // text.
                if (!GuardAppUtils.isRapidClick()) {
                    // The text is trimmed first, so whitespace-only input counts as empty and the
                    // 20-character limit ignores surrounding spaces.
                    String text = this.editText.getText().toString().trim();
                    if (text.isEmpty()) {
                        Toast.makeText(activity, "请填写语录内容~", Toast.LENGTH_SHORT).show();
                    } else if (text.length() > 20) {
                        Toast.makeText(activity, "语录短一点，更有力量（限 20 字）", Toast.LENGTH_SHORT).show();
                    } else {
                        Executor executor = AppDatabase.dbExecutor;
                        // The save runs on the database executor. The dialog and callback are
                        // passed to that task rather than handled here.
                        executor.execute(new QuoteSaveTask(activity, (CustomQuote) this.item, text, this.dialog, (MultiCallback) this.onDone));
                    }
                }
                return;
            }
            default:
                // The typed text must match the promise exactly before the action runs
                if (!this.editText.getText().toString().trim().equals((String) this.host)) {
                    TextView errorView = (TextView) this.item;
                    errorView.setText("请完整输入承诺内容，确认真的需要执行");
                    // On a mismatch the dialog stays open so the user can correct the text.
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    // The dialog is dismissed before onDone runs, so the action runs with the
                    // dialog already closed.
                    this.dialog.dismiss();
                    Runnable runnable = (Runnable) this.onDone;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
                return;
        }
    }
}
