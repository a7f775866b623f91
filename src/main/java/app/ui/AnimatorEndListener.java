package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.transformation.ExpandableTransformationBehavior;
import com.lorvolia.app.PauseOverlayService;

import animators.AnimatorHolder;
import chips.ChipGroupItems;
import colors.ColorEntry;
import colors.ColorState;
import compat.AnimationCallbacks;
import hosts.ListenerHost;
import tint.TintHelper;
import tracking.AnimatorTracker;

import java.util.ArrayList;

/**
 * kind picks the owner type. The two-argument constructor always uses kind 2 and does not keep the
 * view.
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

    public AnimatorEndListener(final AnimationCallbacks target, final View view) {
        this.kind = 2;
        this.target = target;
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
        // Only kinds 2 and 5 react to cancel. Since Animator.cancel also calls onAnimationEnd,
        // kind 2 gets onCancel followed by onEnd.
        switch (kind) {
            case 2 -> { // AnimationCallbacks
                ((AnimationCallbacks) target).onCancel();
            }
            case 5 -> { // ActionBarOverlayLayout
                ActionBarOverlayLayout bar = (ActionBarOverlayLayout) target;
                // Cancel clears the same fields as end, so a cancelled animation leaves the bar in
                // the finished state.
                bar.x = null;
                bar.k = false;
            }
            default -> { // 原版 AnimatorListenerAdapter
                super.onAnimationCancel(animation);
            }
        }
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        switch (kind) {
            // Chains the fade-in after the fade-out. Because cancel also triggers end, a cancelled
            // fade-out still starts the fade-in.
            case 0 -> { // PopupDelegate：淡出结束后刷新图标并淡入
                PopupDelegate self = (PopupDelegate) this.target;
                self.refreshIconState();
                self.fadeInAnimator.start();
            }
            case 1 -> { // ExpandableTransformationBehavior
                ((ExpandableTransformationBehavior) this.target).b = null;
            }
            case 2 -> { // AnimationCallbacks
                ((AnimationCallbacks) this.target).onEnd();
            }
            case 3 -> { // PauseOverlayService
                PauseOverlayService service = (PauseOverlayService) this.target;
                // Clears the started flag, shows the continue button and drops the layer type back
                // to none.
                service.animationStarted = false;

                service.continueButton.setVisibility(View.VISIBLE);
                service.slidePanel.setLayerType(View.LAYER_TYPE_NONE, null);
            }
            case 4 -> { // HideBottomViewOnScrollBehavior
                ((HideBottomViewOnScrollBehavior) this.target).h = null;
            }
            case 5 -> { // ActionBarOverlayLayout
                ActionBarOverlayLayout bar = (ActionBarOverlayLayout) target;
                bar.x = null;
                bar.k = false;
            }
            case 6 -> { // ListenerHost
                {
                    ((ListenerHost) target).onAnimatorEnd();
                }
                // Removing itself means it fires at most once, even if the animator is started
                // again.
                animation.removeListener(this);
            }
            case 7 -> { // ChipGroupItems
                ChipGroupItems group = (ChipGroupItems) target;
                // Iterates a snapshot, so changes to group.entries during the loop don't affect
                // it.
                ArrayList<ColorEntry> entries = new ArrayList<>(group.entries);
                final int size = entries.size();
                for (int i = 0; i < size; ++i) {
                    ColorState state = entries.get(i).colorState;
                    ColorStateList tintList = state.tint;
                    if (tintList != null) {
                        TintHelper.applyTintList(group, tintList);
                    }
                }
            }
            case 8 -> { // AnimatorHolder
                AnimatorHolder holder = (AnimatorHolder) target;
                holder.state = 0;
                holder.animator = null;
            }
            default -> {
                {
                    AnimatorTracker t = (AnimatorTracker)this.target;
                    ValueAnimator va = (ValueAnimator)t.animator;
                    // Clears the field only if it still holds the animator that just ended, so a
                    // newer tracked animator is kept.
                    if (va == animation) {
                        t.animator = null;
                    }
                }
            }
        }
    }

    @Override
    public void onAnimationStart(final Animator animation) {
        switch (kind) {
            case 2 -> { // AnimationCallbacks
                ((AnimationCallbacks) target).onStart();
            }
            case 7 -> { // ChipGroupItems
                ChipGroupItems group = (ChipGroupItems) target;
                ArrayList<ColorEntry> entries = new ArrayList<>(group.entries);
                final int size = entries.size();
                for (int i = 0; i < size; ++i) {
                    ColorState state = entries.get(i).colorState;
                    ColorStateList tintList = state.tint;
                    if (tintList != null) {
                        // On start, a single colour for the entry's state set is applied, falling
                        // back to the list's default colour. On end, the whole tint list is
                        // applied.
                        TintHelper.applyTint(group, tintList.getColorForState(state.stateSet, tintList.getDefaultColor()));
                    }
                }
            }
            case 8 -> { // AnimatorHolder
                AnimatorHolder holder = (AnimatorHolder) target;
                // The listener is notified before the state becomes 2 and the animator is stored;
                // end resets the state to 0 and drops the animator.
                holder.listener.onStateChanged(0, false);
                holder.state = 2;
                holder.animator = animation;
            }
            default -> { // 原版 AnimatorListenerAdapter
                super.onAnimationStart(animation);
            }
        }
    }
}
