/*
 * Closes the floating guide screen. Both action 0 and every other value call finish, so the action
 * passed in does not change the result.
 */
package com.lorvolia.app;

import android.app.Activity;
import android.view.View;

public final class FloatingGuideClickListener implements View.OnClickListener {
    public final FloatingGuideActivity activity;
    public final int action;

    public FloatingGuideClickListener(FloatingGuideActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // Held as a plain Activity because only finish is called on it.
        Activity activity = this.activity;
        switch (action) {
            case 0:
                activity.finish();
                break;
            default:
                activity.finish();
                break;
        }
    }
}
