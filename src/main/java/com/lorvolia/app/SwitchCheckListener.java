/*
 * One OnCheckedChangeListener class serves three screens: kind picks the branch, and host is cast
 * to that screen's activity. Kinds 0 and 2 ask for a Pro capability before accepting an on switch,
 * and push the switch back off when it is refused. Kind 1 passes the new state straight on to the
 * settings upload.
 */
package com.lorvolia.app;

import android.widget.CompoundButton;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.ProAction;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.QuoteManager;

import app.shim.DispatchTask;

/**
 * Kind 0: AddPlanActivity's intercept switch sets isActive (Pro TODAY_PLAN_INTERCEPT), ignored
 * while the activity fills the switch itself. Kind 1: AdvancedSettingsActivity sends the new
 * post_intercept value. Kind 2: CustomQuoteActivity saves custom_quote_enabled (Pro CUSTOM_QUOTES)
 * and reloads the quotes; it goes off again while there is no quote.
 */
public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Must match kind: AddPlanActivity for 0, AdvancedSettingsActivity for 1, CustomQuoteActivity
     * for anything else, or the cast in onCheckedChanged throws on the first change.
     */
    public final Object host;
    public final int kind;

    public SwitchCheckListener(Object host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (kind) {
            case 0: {
                AddPlanActivity activity = (AddPlanActivity) host;
                if (activity.updatingSwitch) return;
                if (isChecked && !GuardAppUtils.requireProAction(activity, ProAction.TODAY_PLAN_INTERCEPT)) {
                    // setChecked(false) calls this listener again with false, which skips the Pro
                    // check and stores isActive as false.
                    button.setChecked(false);
                    return;
                }
                activity.isActive = isChecked;
                return;
            }
            // On becomes 1 and off becomes 0; the button is handed to uploadUserConfig along with
            // the value.
            case 1:
                ((AdvancedSettingsActivity) host).uploadUserConfig(isChecked ? 1 : 0, button);
                return;
            default: {
                CustomQuoteActivity activity = (CustomQuoteActivity) host;
                if (isChecked && !GuardAppUtils.requireProAction(activity, ProAction.CUSTOM_QUOTES)) {
                    // Unlike kind 0, the listener is detached while the switch is forced off, so
                    // the refusal neither saves false nor reloads the quotes.
                    button.setOnCheckedChangeListener(null);
                    button.setChecked(false);
                    button.setOnCheckedChangeListener(this);
                    return;
                }
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // resetQuotes, called next, can already read the new value.
                activity.prefs.edit().putBoolean("custom_quote_enabled", isChecked).apply();
                QuoteManager.resetQuotes(activity.getApplicationContext());
                // Switched on with no quote yet: DispatchTask 11 counts them and turns it off again.
                if (isChecked) AppDatabase.dbExecutor.execute(new DispatchTask(activity, button, 11));
                return;
            }
        }
    }
}
