/*
 * Returns WindowInsets.CONSUMED for every type value, so the view it is attached to reports the
 * window insets as fully used instead of passing them on.
 */
package com.lorvolia.app;

import android.view.View;
import android.view.WindowInsets;

public final class ConsumeInsetsListener implements View.OnApplyWindowInsetsListener {
    public final int type;

    public ConsumeInsetsListener(int i) {
        this.type = i;
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        switch (this.type) {
            case 0:
                return WindowInsets.CONSUMED;
            case 1:
                return WindowInsets.CONSUMED;
            case 2:
                return WindowInsets.CONSUMED;
            default:
                return WindowInsets.CONSUMED;
        }
    }
}
