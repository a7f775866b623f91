/*
 * Applies each animation frame's float value to the end icon view of a DropdownEndIconDelegate:
 * kind 0 writes it as alpha, and any other kind writes it as both X and Y scale.
 * DropdownEndIconDelegate.setUp attaches kind 1 to its 0.8 to 1 animator and kind 0 to both alpha
 * animators.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.view.View;

public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final int kind;
    public final DropdownEndIconDelegate owner;

    public AnimationUpdater (final DropdownEndIconDelegate owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {
        switch (kind) {
            case 0 -> {
                // The cast to Float holds because every animator given this listener in
                // DropdownEndIconDelegate is built with ValueAnimator.ofFloat.
                float value = (Float) animation.getAnimatedValue();
                View iconView = owner.endIconView;
                iconView.setAlpha(value);
            }
            default -> {
                float value = (Float) animation.getAnimatedValue();
                View iconView = owner.endIconView;
                iconView.setScaleX(value);
                iconView.setScaleY(value);
            }
        }
    }
}
