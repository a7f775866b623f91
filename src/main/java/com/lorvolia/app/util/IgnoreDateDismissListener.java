/*
 * Dismiss listener that, unless ignoreToday is true, saves ignoreDate under "last_ignore_date" in
 * the given preferences.
 */
package com.lorvolia.app.util;

import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class IgnoreDateDismissListener implements DialogInterface.OnDismissListener {
    public final boolean ignoreToday;
    public final SharedPreferences prefs;
    public final String ignoreDate;

    public IgnoreDateDismissListener(boolean ignoreToday, SharedPreferences prefs, String ignoreDate) {
        this.ignoreToday = ignoreToday;
        this.prefs = prefs;
        this.ignoreDate = ignoreDate;
    }

    @Override
    public final void onDismiss(DialogInterface d) {
        if (!ignoreToday) {
            // apply() updates the in-memory value at once and writes to disk in the background.
            prefs.edit().putString("last_ignore_date", ignoreDate).apply();
        }
    }
}
