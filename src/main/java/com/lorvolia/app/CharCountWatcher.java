/*
 * Sets a dirty flag on AddPlanActivity after every edit of one of its fields. This class only ever
 * sets the flags to true.
 */
package com.lorvolia.app;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the plan form as edited: kind 0 the title, kind 1 the note.
 */
public final class CharCountWatcher implements TextWatcher {
    public final AddPlanActivity activity;
    public final int kind;

    public CharCountWatcher(AddPlanActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any kind other than 0 counts as the note. The flag is set even if the text ends up
        // unchanged, for example a character typed and then deleted.
        if (kind == 0) {
            activity.titleChanged = true;
        } else {
            activity.noteChanged = true;
        }
    }
}
