package com.lorvolia.app.util;

import M.q_2;
import M.t0_2;
import M.v0_2;

import android.view.View;

/**
 * Adds window insets to a view's padding: mode 0 adds the top inset,
 * any other mode adds the larger of two bottom insets.
 */
public final class PaddingInsetsListener implements q_2 {
    public final int mode;
    public final int extraPadding;

    public PaddingInsetsListener(int extraPadding, int mode) {
        this.mode = mode;
        this.extraPadding = extraPadding;
    }

    /**
     * Padding is set, not added to. Each dispatch writes inset plus extraPadding, so repeats don't
     * grow it: an inset of 24 plus 16 gives 40. The insets are returned unchanged.
     */
    @Override
    public final v0_2 l(View view, v0_2 windowInsets) {
        switch (mode) {
            case 0:
                E.f_2 insets = windowInsets.a.f(1);
                view.setPadding(view.getPaddingLeft(), insets.b + this.extraPadding, view.getPaddingRight(), view.getPaddingBottom());
                return windowInsets;
            default:
                t0_2 impl = windowInsets.a;
                E.f_2 insets1 = impl.f(7);
                E.f_2 insets2 = impl.f(8);
                // Only the bottom changes, and it uses the larger of the two insets.
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), this.extraPadding + Math.max(insets1.d, insets2.d));
                return windowInsets;
        }
    }
}
