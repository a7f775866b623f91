package com.lorvolia.app;

import android.view.View;
import android.view.animation.Animation;

public final class HideOnAnimationEndListener implements Animation.AnimationListener {
    public final WebPageClient holder;

    public HideOnAnimationEndListener(WebPageClient holder) {
        this.holder = holder;
    }

    /**
     * Hides the loading view with View.GONE (8) once the animation ends. holder.activity must be a
     * WebViewActivity, or the cast throws.
     */
    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationEnd(Animation animation) {
        ((WebViewActivity) this.holder.activity).webViewLoadingView.setVisibility(View.GONE);
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
    }
}
