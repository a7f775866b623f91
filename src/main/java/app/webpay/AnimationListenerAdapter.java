/*
 * Lets subclasses handle only animation end; the start and repeat callbacks are final no-ops.
 */
package app.webpay;

import android.view.animation.Animation;

public abstract class AnimationListenerAdapter implements Animation.AnimationListener {
    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
