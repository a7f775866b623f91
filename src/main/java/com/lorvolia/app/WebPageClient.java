/*
 * WebViewClient that reacts only to onPageFinished, and always treats its host as a
 * WebViewActivity, whatever kind holds.
 */
package com.lorvolia.app;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewActivity's page client (kind 1): when the page has finished loading, the loading view
 * fades out and HideOnAnimationEndListener hides it.
 */
public final class WebPageClient extends WebViewClient {
    public final Object activity;
    public final int kind;

    public WebPageClient(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebViewActivity activity = (WebViewActivity) this.activity;
        // Runs only while the loading view exists and is VISIBLE, so page loads after it has been
        // hidden do nothing.
        if (activity.webViewLoadingView == null || activity.webViewLoadingView.getVisibility() != View.VISIBLE) {
            return;
        }
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(300L);
        // The alpha animation alone does not change visibility; the view is hidden by the listener
        // when the animation ends.
        fadeOut.setAnimationListener(new HideOnAnimationEndListener(this));
        activity.webViewLoadingView.startAnimation(fadeOut);
    }
}
