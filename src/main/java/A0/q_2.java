package A0;

import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvolia.app.HideOnAnimationEndListener;
import com.lorvolia.app.WebViewActivity;

/**
 * WebViewActivity's page client (kind 1): when the page has finished loading, the loading view
 * fades out and HideOnAnimationEndListener hides it.
 */
public final class q_2 extends WebViewClient {
    public final Object b;
    public final int kind;

    public q_2(Object b, int kind) {
        this.b = b;
        this.kind = kind;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebViewActivity activity = (WebViewActivity) this.b;
        if (activity.webViewLoadingView == null || activity.webViewLoadingView.getVisibility() != 0) {
            return;
        }
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(300L);
        fadeOut.setAnimationListener(new HideOnAnimationEndListener(this));
        activity.webViewLoadingView.startAnimation(fadeOut);
    }
}
