/*
 * Fades an overlay view to transparent over 300 ms and, when the animation ends, runs a PostedTask
 * built from the layout, the view and the callback. The visible and overlayView fields record
 * whether an overlay is showing, and hideRunnable holds a pending task that hiding cancels.
 */
package com.lorvolia.app.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvolia.app.PostedTask;

import java.util.List;
import java.util.Random;

import tasks.RunnableTask;

/**
 * 悬浮窗渐隐控制器
 */
public final class FadeOutController {

    public static final Random random = new Random();

    public View overlayView = null;
    public boolean visible = false;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public PostedTask hideRunnable = null;
    public long shownAt = 0;
    public List items = null;

    /** 渐隐动画时长（毫秒） */
    private static final long FADE_OUT_DURATION = 300;

    /**
     * 渐隐移除悬浮窗并在结束后执行回调。
     */
    public final void hideOverlay(FrameLayout layout,
                                  RunnableTask tk) {
        // When nothing is showing, the call returns at once, so a second call during a running
        // fade does nothing.
        if (!visible || overlayView == null) return;

        // State is cleared before the animation starts, so a call made during the fade returns at
        // the guard above.
        visible = false;
        if (hideRunnable != null) {
            // Cancels any queued hide task so it cannot run again after this fade.
            handler.removeCallbacks(hideRunnable);
        }
        // A local copy is kept because the field is cleared on the next line but the animation
        // still needs the view.
        View v = overlayView;
        overlayView = null;

        v.animate()
                .alpha(0f)
                .setDuration(FADE_OUT_DURATION)
                .withEndAction(new PostedTask(layout, v, tk, 9))
                .start();
    }
}
