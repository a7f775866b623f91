/*
 * Shows and hides an end icon with animations driven by focus and text. Focus changes on the edit
 * text or the icon, state updates and end icon changes all lead to animateVisibility, which plays
 * either a combined scale-and-fade-in set or a fade-out. setUp must run before any of these, since
 * it creates both animators, and setEditText must supply the edit text before hasFocusedText can
 * return true. Whether updateState or onEndIconChanged drives the animation depends on whether the
 * layout has suffix text.
 */
package app.ui;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.EditText;

import anim.Interpolators;
import motion.MotionAttrs;
import tasks.RunnableTask2;

/**
 * End icon delegate that clears the edit text. The icon is animated in while the edit text or the
 * icon has focus and the edit text is not empty, and animated out otherwise.
 */
public final class DropdownEndIconDelegate extends BaseEndIconDelegate {

    public final ClickDispatcher clickListener = new ClickDispatcher(0, this);

    /** 使用接口代理获取焦点 */
    public final FocusDispatcher focusListener = new FocusDispatcher(this, 0);

    public final TimeInterpolator showInterpolator;
    public final TimeInterpolator hideInterpolator;

    public final int showDuration;
    public final int hideDuration;

    public EditText editText;

    public AnimatorSet animatorSet;

    public ValueAnimator fadeOutAnimator;

    public DropdownEndIconDelegate(final EndIconLayout endIconLayout) {
        super(endIconLayout);
        // Both durations are resolved from the same attribute id, with 100 passed for showing and
        // 150 for hiding.
        this.showDuration = MotionAttrs.resolveDuration(endIconLayout.getContext(), 2130903901, 100);
        this.hideDuration = MotionAttrs.resolveDuration(endIconLayout.getContext(), 2130903901, 150);
        this.showInterpolator = MotionAttrs.resolveInterpolator(endIconLayout.getContext(),
                2130903910, Interpolators.FADE);
        this.hideInterpolator = MotionAttrs.resolveInterpolator(endIconLayout.getContext(),
                2130903908, Interpolators.SCALE);
    }

    @Override
    public final void updateState() {
        // When suffix text is present this path does nothing and onEndIconChanged animates
        // instead; without suffix text, visibility follows hasFocusedText.
        if (endLayout.suffixText != null) {
            return;
        }
        animateVisibility(hasFocusedText());
    }

    @Override
    public final int getLayoutRes() {
        return 2131755059;
    }

    @Override
    public final int getIconRes() {
        return 2131165479;
    }

    @Override
    public final View.OnFocusChangeListener getOnFocusChangeListener() {
        return focusListener;
    }

    @Override
    public final View.OnClickListener getClickListener() {
        return clickListener;
    }

    @Override
    public final View.OnFocusChangeListener getEditTextFocusListener() {
        return focusListener;
    }

    @Override
    public final void setEditText(final EditText editText) {
        this.editText = editText;
        // Visibility is set directly, without animation, from the current focus and text.
        textInputLayout.setEndIconVisible(hasFocusedText());
    }

    @Override
    public final void onEndIconChanged(final boolean isEndIconVisile) {
        // This is the reverse of updateState: it acts only when the layout has suffix text.
        if (endLayout.suffixText == null) {
            return;
        }
        animateVisibility(isEndIconVisile);
    }

    @Override
    public final void setUp() {
        // The enter set plays a 0.8 to 1 scale (kind 1 updater) together with a 0 to 1 fade (kind
        // 0), so the icon grows and appears at once. The exit animator only fades from 1 to 0 and
        // leaves the scale at its last value.
        ValueAnimator animator = ValueAnimator.ofFloat(0.8F, 1.0F);
        animator.setInterpolator(hideInterpolator);
        animator.setDuration(hideDuration);
        animator.addUpdateListener(new AnimationUpdater(this, 1));

        ValueAnimator fadeIn = ValueAnimator.ofFloat(0.0F, 1.0F);
        fadeIn.setInterpolator(showInterpolator);
        fadeIn.setDuration(showDuration);
        fadeIn.addUpdateListener(new AnimationUpdater(this, 0));

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, fadeIn);
        animatorSet.addListener(new FadeAnimatorListener(this, 0));

        animator = ValueAnimator.ofFloat(1.0F, 0.0F);
        animator.setInterpolator(showInterpolator);
        animator.setDuration(showDuration);
        animator.addUpdateListener(new AnimationUpdater(this, 0));
        fadeOutAnimator = animator;

        animator.addListener(new FadeAnimatorListener(this, 1));
    }

    @Override
    public final void onEditTextAttached() {
        View editView = editText;
        if (editView != null) {
            // Posted to the edit text's message queue so the task runs after this call returns
            // instead of inline; nothing is posted while editText is null.
            editView.post(new RunnableTask2(2, this));
        }
    }

    public final void animateVisibility(final boolean visible) {
        // True when the icon already shows the requested state. In that case the animation is
        // started and immediately ended, jumping to its final values without visible motion; for
        // example, with the icon visible and visible=true, start then end puts alpha and scale at
        // 1 at once.
        final boolean isActiveAnimating = endLayout.isEndIconVisible() == visible;
        // A show request while the enter set is still running is ignored, so the set is not
        // restarted. A hide request always cancels the enter set and starts the fade-out.
        if (visible && !animatorSet.isRunning()) {
            fadeOutAnimator.cancel();
            animatorSet.start();
            if (isActiveAnimating) {
                animatorSet.end();
            }
        } else if (!visible) {
            animatorSet.cancel();
            fadeOutAnimator.start();
            if (isActiveAnimating) {
                fadeOutAnimator.end();
            }
        }
    }

    public final boolean hasFocusedText() {
        EditText editView = editText;
        // Returns false when no edit text is attached, when neither the edit text nor the icon has
        // focus, or when the text is empty. For example, a focused field containing "a" gives
        // true, and clearing it gives false.
        return editView != null && (editView.hasFocus() || endIconView.hasFocus()) && editText.getText().length() > 0;
    }
}
