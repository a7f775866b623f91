/*
 * Frame listener whose kind is fixed by the constructor used. The PopupDelegate constructor gives
 * kind 0, which copies each animated float into the end icon's alpha. The InputLayoutHolder
 * constructor gives kind 1, which ignores the value and invalidates the anchor's parent so it
 * redraws on every frame.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.view.View;

import layouts.InputLayoutHolder;
import popups.ParentHolder;

public final class InvalidateUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final int kind;
    public final Object owner;

    public InvalidateUpdater (final PopupDelegate owner) {
        this.kind = 0;
        this.owner = owner;
    }

    public InvalidateUpdater (final InputLayoutHolder owner, final View coreView){
        this.kind = 1;
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {
        switch (kind) {
            case 0 -> { // PopupDelegate
                BaseEndIconDelegate self = (PopupDelegate) owner;
                float value = (float) animation.getAnimatedValue();
                View iconView = self.endIconView;
                iconView.setAlpha(value);
            }

            default -> {
                InputLayoutHolder holder = ((InputLayoutHolder) owner);
                ParentHolder parent = (ParentHolder) holder.target;
                // holder.target must be a ParentHolder whose anchor is attached to a parent,
                // because getParent is cast to View and used directly.
                View layoutParent = (View) parent.anchor.getParent();
                layoutParent.invalidate();
            }
        }
    }
}
