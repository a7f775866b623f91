package com.lorvolia.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Shared {@code TextWatcher} for several screens; {@code kind} selects
 * which host {@code target} is and how it reacts to text changes.
 */
public final class FormTextWatcher implements TextWatcher {

    public final int      kind;
    public final KeyEvent.Callback target;

    public FormTextWatcher(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // kind must match the type of target: 0 AuthActivity, 1 CloseGuardPhraseActivity, 2 a
        // TextView, 3 PickAppActivity, any other value SelectAppActivity. A mismatch throws
        // ClassCastException.
        switch (kind) {
            case 3: {
                // PickAppActivity: debounce the search by 300 ms
                PickAppActivity a = (PickAppActivity) target;
                // Cancelling the previous task means only the last keystroke within 300 ms
                // triggers a search. For example, typing "abc" quickly runs a single search.
                if (a.pendingTask != null) a.mainHandler.removeCallbacks(a.pendingTask);
                a.pendingTask = new app.shim.DispatchTask(this, s, 22);
                a.mainHandler.postDelayed(a.pendingTask, 300);
                break;
            }
            case 0: {
                AuthActivity a = (AuthActivity) target;
                a.updateSubmitState();
                break;
            }
            case 1: {
                // Live "count/25" label, red once the limit is reached
                CloseGuardPhraseActivity a = (CloseGuardPhraseActivity) target;
                int len  = s.length();
                a.counterView.setText(len + "/25");
                // The label turns red at exactly 25 characters, not only past them. Colours are
                // ARGB ints.
                a.counterView.setTextColor(len >= 25 ? 0xFFFF4444 : 0xFF888888);
                break;
            }
            case 2: {
                // Live "count/20" label, red once the limit is reached
                TextView counter = (TextView) target;
                int len = s.length();
                counter.setText(len + "/20");
                counter.setTextColor(len >= 20 ? 0xFFFF4444 : 0xFF888888);
                break;
            }
            default: {
                // SelectAppActivity: debounce the search by 300 ms
                SelectAppActivity a = (SelectAppActivity) target;
                if (a.pendingTask != null) a.mainHandler.removeCallbacks(a.pendingTask);
                a.pendingTask = new app.shim.DispatchTask(this, s, 28);
                a.mainHandler.postDelayed(a.pendingTask, 300);
                break;
            }
        }
    }

    @Override public void afterTextChanged(Editable s) {}

}
