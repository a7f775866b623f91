/*
 * Handles the buttons on the plan overlay by mode: 0 dismisses the overlay and goes home, 1 counts
 * continue presses toward requiredClicks with a minimum interval, and any other mode excludes the
 * current foreground package. The counting state lives on the shared PlanOverlayService, so
 * presses on the same service add up in sessionCount and startTime.
 */
package com.lorvolia.app;

import android.view.View;
import android.widget.TextView;

import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.PackageWhitelist;

import app.webpay.UploadHelper;

public final class OverlayButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final PlanOverlayService service;

    public OverlayButtonClickListener(PlanOverlayService planOverlayService, int i) {
        this.mode = i;
        this.service = planOverlayService;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.service.dismissAndGoHome();
                return;
            case 1: {
                PlanOverlayService planOverlayService = this.service;
                long currentTimeMillis = System.currentTimeMillis();
                // A press that comes sooner than minIntervalMs after the last accepted one is
                // rejected and not counted; startTime moves only on an accepted press.
                if (currentTimeMillis - planOverlayService.startTime < planOverlayService.minIntervalMs) {
                    TextView textView = planOverlayService.countText;
                    if (textView != null) {
                        textView.setText("操作太快了！");
                        planOverlayService.countText.setVisibility(View.VISIBLE);
                        // The message is shown, and PlanOverlayTask with mode 1 runs 600 ms later;
                        // if countText is null the press is simply dropped.
                        planOverlayService.handler.postDelayed(new PlanOverlayTask(planOverlayService, 1), 600);
                        return;
                    }
                    return;
                }
                planOverlayService.startTime = currentTimeMillis;
                planOverlayService.sessionCount++;
                // Removing before posting keeps only one timeoutTask pending, so each accepted
                // press restarts the 25-second window.
                planOverlayService.handler.removeCallbacks(planOverlayService.timeoutTask);
                planOverlayService.handler.postDelayed(planOverlayService.timeoutTask, 25000);
                // With requiredClicks 3: the first press gives 2 and shows the count, the second
                // gives 1 and asks for confirmation, and the third gives 0 and opens the
                // countdown; any later press also lands in that last branch.
                int remaining = planOverlayService.requiredClicks - planOverlayService.sessionCount;
                if (remaining > 1) {
                    planOverlayService.continueButton.setText("继续 (" + remaining + ")");
                    return;
                } else if (remaining == 1) {
                    planOverlayService.continueButton.setText("真的要继续吗");
                    return;
                } else {
                    if (planOverlayService.cardLayer != null) {
                        planOverlayService.cardLayer.setVisibility(View.GONE);
                    }
                    // Created once and reused, so later presses only call show again.
                    if (planOverlayService.countdownTimer == null) {
                        planOverlayService.countdownTimer = new UploadHelper(planOverlayService, planOverlayService.backgroundLayer, new ActivityHolder(planOverlayService, 7));
                    }
                    planOverlayService.countdownTimer.show();
                    return;
                }
            }
            default: {
                PlanOverlayService planOverlayService2 = this.service;
                // Rapid repeats are ignored, and a null or empty foreground package leaves the
                // hint text unchanged.
                if (!GuardAppUtils.isRapidClick()) {
                    String foregroundPackage = PackageWhitelist.getForegroundPackage();
                    if (foregroundPackage != null && !foregroundPackage.isEmpty()) {
                        PackageWhitelist.excludePackage(foregroundPackage);
                        planOverlayService2.hintText.setText("已排除");
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
