/*
 * Drives the pause overlay's entrance over two frames. Mode 0 swaps in the full-screen background
 * and fades the title in. It then fills the footer with today's usage against the daily limit,
 * shows the continue button, queues the upload task when last_upload_date is not today, and posts
 * mode 1 with postOnAnimation. Mode 1 slides slidePanel down over 8 s, or clears animationStarted
 * when the panel is no longer attached. Both modes change the service's views through owner, so
 * they must run on the thread that owns those views.
 */
package com.lorvolia.app;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.lorvolia.app.model.AppStrengthConfig;
import com.lorvolia.app.util.AppStateHelper;
import com.lorvolia.app.util.DateUtils;

import app.ui.AnimatorEndListener;
import tasks.RunnableTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * Runs the two steps of the pause sequence. Mode 0 shows the pause screen and queues mode 1 for
 * the next frame; any other mode slides the panel to endTranslationY, in pixels.
 */
public final class PauseSequenceTask implements Runnable {
    public final int mode;
    public final PauseOverlayAnimListener owner;
    /**
     * The slide's target offset in pixels. Only mode 1 uses it, and mode 0 passes it on unchanged.
     */
    public final int endTranslationY;

    public PauseSequenceTask(PauseOverlayAnimListener owner, int endTranslationY, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.endTranslationY = endTranslationY;
    }

    @Override
    public final void run() {
        PauseOverlayAnimListener owner = this.owner;
        switch (this.mode) {
            case 0: {
                PauseOverlayService service = owner.service;
                service.rootLayout.setBackground(AppStateHelper.fullScreenBackground);
                service.summaryText.setVisibility(View.GONE);
                service.titleText.setText(service.titleLine);
                // Alpha is set to 0 before the view becomes visible, so the title never flashes at
                // full opacity before the 300 ms fade.
                service.titleText.setAlpha(0.0F);
                service.titleText.setVisibility(View.VISIBLE);
                service.titleText.animate()
                        .alpha(1.0F)
                        .setDuration(300L)
                        .start();
                // The footer and the continue button are updated only when overlayView exists.
                if (service.overlayView != null) {
                    int usageMinutes = service.usageMinutes;
                    // The footer is written only when both text views exist and a positive limit
                    // is configured; otherwise these views are left untouched.
                    if (service.footerText != null &&
                            service.footerSubText != null &&
                            service.strengthConfig != null && service.strengthConfig.usageLimitMinutes > 0) {
                        int limitMinutes = service.strengthConfig.usageLimitMinutes;
                        // A negative value means time is left. For example, 90 minutes used
                        // against a 60 limit gives 30, which still falls in the first over-limit
                        // band.
                        int overMinutes = usageMinutes - limitMinutes;
                        String label;
                        String color;

                        // The further past the daily limit, the warmer the text color
                        if (overMinutes < 0) {
                            label = "今日剩余时长 " + DateUtils.formatMinutes(-overMinutes);
                            color = "#FFFFFF";
                        } else if (overMinutes <= 30) {
                            label = "已超出上限 " + DateUtils.formatMinutes(overMinutes);
                            color = "#FFE082";
                        } else if (overMinutes <= 120) {
                            label = "明显超出上限 " + DateUtils.formatMinutes(overMinutes);
                            color = "#FFAB91";
                        } else {
                            label = "严重超出上限 " + DateUtils.formatMinutes(overMinutes);
                            color = "#FF80AB";
                        }

                        service.footerText.setTextColor(Color.parseColor(color));
                        service.footerText.setText(label);
                        service.footerSubText.setText("每日上限 " + DateUtils.formatMinutes(limitMinutes));
                        // #CCFFFFFF is white with an alpha of 0xCC, which is 204 of 255, or about
                        // 80 percent opacity.
                        service.footerSubText.setTextColor(Color.parseColor("#CCFFFFFF"));
                    }

                    service.continueButton.setVisibility(View.VISIBLE);
                }

                SharedPreferences preferences = service.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
                // The upload runs only when the stored date differs from today's yyyyMMdd string.
                String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
                // This code only reads last_upload_date and never writes it.
                if (!today.equals(preferences.getString("last_upload_date", ""))) {
                    // A shut-down executor rejects new tasks, so a fresh single-thread executor
                    // replaces it before submitting.
                    if (service.executor == null ||
                            service.executor.isShutdown() ||
                            service.executor.isTerminated()) {
                        service.executor = Executors.newSingleThreadExecutor();
                    }

                    // The task runs on the service's single-thread executor, off the main thread.
                    service.executor.execute(new RunnableTask(16, owner));
                }

                // Mode 1 runs on the next animation frame, after the view changes made above.
                service.rootLayout.postOnAnimation(new PauseSequenceTask(owner, endTranslationY, 1));
                return;
            }
            default: {
                PauseOverlayService service = owner.service;
                View slidePanel = service.slidePanel;
                // A panel without a parent is detached. In that case animationStarted is cleared
                // instead of animating it.
                if (slidePanel != null && slidePanel.getParent() != null) {
                    // Slides from 0 to endTranslationY pixels over 8 seconds, slowing toward the end.
                    // AnimatorEndListener mode 3 runs when it finishes.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(service.slidePanel, "translationY", new float[]{0.0F, endTranslationY});
                    animator.setDuration(8000L);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.addListener(new AnimatorEndListener(3, service));
                    animator.start();
                } else {
                    service.animationStarted = false;
                }
                return;
            }
        }
    }
}
