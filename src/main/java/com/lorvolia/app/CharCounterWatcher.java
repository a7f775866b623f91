/*
 * Runs after each change. The counter shows the text's current length against maxLength, so seven
 * characters with a maxLength of 20 read "7/20".
 */
package com.lorvolia.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Keeps the "len/max" counter of EditTextItemActivity current, and turns a rule line that
 * setErrorText coloured red back to the grey rule text once the user edits again.
 */
public final class CharCounterWatcher implements TextWatcher {
    public final EditTextItemActivity activity;
    public final TextView counterView;
    public final int maxLength;
    public final TextView ruleView;

    public CharCounterWatcher(EditTextItemActivity activity, TextView counterView, int maxLength, TextView ruleView) {
        this.activity = activity;
        this.counterView = counterView;
        this.maxLength = maxLength;
        this.ruleView = ruleView;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The length counts chars, so a character outside the Basic Multilingual Plane counts as
        // two. maxLength is only displayed here, not enforced.
        counterView.setText(s.length() + "/" + maxLength);
        String rule = activity.rule;
        // With no rule on the activity, the rule line is left as it is, including any red error
        // text.
        if (rule != null && !rule.isEmpty()) {
            ruleView.setText(rule);
            ruleView.setTextColor(-7829368);
        }
    }
}
