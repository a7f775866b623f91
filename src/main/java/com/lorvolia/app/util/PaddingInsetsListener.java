/*
 * Sets a view's padding from window insets plus a fixed extra amount and returns the insets
 * unconsumed, so that later listeners and children still receive them.
 */
package com.lorvolia.app.util;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.graphics.Insets;

import android.view.View;

/**
 * Adds window insets to a view's padding: mode 0 adds the top inset,
 * any other mode adds the larger of two bottom insets.
 */
public final class PaddingInsetsListener implements OnApplyWindowInsetsListener {
    public final int mode;
    /**
     * Added in pixels, since setPadding works in pixels.
     */
    public final int extraPadding;

    public PaddingInsetsListener(int extraPadding, int mode) {
        this.mode = mode;
        this.extraPadding = extraPadding;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        switch (mode) {
            case 0:
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
                // The top padding is replaced rather than added to, so repeated inset passes do
                // not pile up; for example, a 24 px status bar plus 16 extra gives 40.
                view.setPadding(view.getPaddingLeft(), insets.top + this.extraPadding, view.getPaddingRight(), view.getPaddingBottom());
                // The insets are returned unchanged and are not consumed.
                return windowInsets;
            default:
                Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets ime = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
                // The bottom padding becomes the larger of the system-bar and keyboard insets plus
                // the extra. For example, bars 48, keyboard 800 and extra 8 give 808; with the
                // keyboard hidden it is 56.
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), this.extraPadding + Math.max(systemBars.bottom, ime.bottom));
                return windowInsets;
        }
    }
}
