/*
 * Animation listener whose behaviour is chosen by an integer kind, with target cast only inside
 * the branch that uses it. Only the end callback has a real branch; cancel and start always defer
 * to AnimatorListenerAdapter.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;


import com.lorvolia.app.PauseOverlayService;



/**
 * kind picks the owner type. Kind 3: the end of PauseOverlayService's slide-up animation; other
 * kinds only do what AnimatorListenerAdapter does.
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {

    /** 分发类型（switch case） */
    public final int kind;

    /**
     * 回调的宿主对象
     */
    public final Object target;


    public AnimatorEndListener(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
        switch (kind) {
            default -> { // 原版 AnimatorListenerAdapter
                super.onAnimationCancel(animation);
            }
        }
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        switch (kind) {
            // Clears the service's animationStarted flag, makes the continue button visible and
            // sets the slide panel to LAYER_TYPE_NONE, so it no longer draws through an offscreen
            // layer. For any kind other than 3, the end callback does nothing.
            case 3 -> { // PauseOverlayService
                PauseOverlayService service = (PauseOverlayService) this.target;
                service.animationStarted = false;

                service.continueButton.setVisibility(View.VISIBLE);
                service.slidePanel.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
    }

    @Override
    public void onAnimationStart(final Animator animation) {
        switch (kind) {
            default -> { // 原版 AnimatorListenerAdapter
                super.onAnimationStart(animation);
            }
        }
    }
}
