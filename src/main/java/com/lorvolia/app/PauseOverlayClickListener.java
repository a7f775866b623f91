/*
 * Handles the pause overlay's buttons by mode. The continue button needs requiredClicks accepted
 * taps, spaced at least minIntervalMs apart, and each one restarts timeoutTask. The last of those
 * taps hides panelFrame and shows the UploadHelper, which is built the first time it is needed.
 * The exclude button adds the current foreground package to PackageWhitelist's exclusions.
 */
package com.lorvolia.app;

import android.view.View;

import app.webpay.UploadHelper;

import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.PackageWhitelist;

/**
 * Buttons of the pause overlay. Mode 0 declines and ends the session, mode 1 is the continue
 * button (counted taps, then the reason-and-minutes dialog), any other mode excludes the
 * foreground package.
 */
public final class PauseOverlayClickListener implements View.OnClickListener {
    public final PauseOverlayService service;
    public final int mode;

    public PauseOverlayClickListener(PauseOverlayService service, int mode) {
        this.service = service;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        PauseOverlayService svc = this.service;
        switch (mode) {
            case 0:
                svc.endSession();
                return;
            case 1: {
                long now = System.currentTimeMillis();
                // Taps closer than minIntervalMs to the last accepted one are rejected, and the
                // hint hides again 600 ms later.
                if (now - svc.lastTapTime < svc.minIntervalMs) {
                    if (svc.hintText != null) {
                        svc.hintText.setText("操作太快了！");
                        svc.hintText.setVisibility(View.VISIBLE);
                        svc.handler.postDelayed(new PauseOverlayTask(svc, 4), 600L);
                    }
                    return;
                }
                // Only accepted taps move lastTapTime, so a burst of fast taps cannot keep pushing
                // the spacing window forward.
                svc.lastTapTime = now;
                svc.tapCount++;
                // Each accepted tap restarts the 25-second timeout.
                svc.handler.removeCallbacks(svc.timeoutTask);
                svc.handler.postDelayed(svc.timeoutTask, 25000L);
                // With requiredClicks at 3, the first tap shows "继续 (2)" and the second "真的要继续吗".
                // The third reaches 0 and opens the dialog, and later taps go negative and show it
                // again.
                int remaining = svc.requiredClicks - svc.tapCount;
                if (remaining > 1) {
                    svc.continueButton.setText("继续 (" + remaining + ")");
                } else if (remaining == 1) {
                    svc.continueButton.setText("真的要继续吗");
                } else {
                    if (svc.panelFrame != null) svc.panelFrame.setVisibility(View.GONE);
                    // It is created once and kept on the service, so later taps reuse the same
                    // helper.
                    if (svc.resourceReleaser == null) {
                        svc.resourceReleaser = new UploadHelper(svc, svc.rootLayout, new ActivityHolder(svc, 5));
                    }
                    svc.resourceReleaser.show();
                }
                return;
            }
            default: {
                // This uses the shared rapid-click guard, not the tap-spacing rule of the continue
                // button.
                if (GuardAppUtils.isRapidClick()) return;
                String foregroundPackage = PackageWhitelist.getForegroundPackage();
                // A null or empty package is ignored without any feedback.
                if (foregroundPackage != null && !foregroundPackage.isEmpty()) {
                    PackageWhitelist.excludePackage(foregroundPackage);
                    if (svc.hintText != null) {
                        svc.hintText.setText("已排除");
                        svc.hintText.setVisibility(View.VISIBLE);
                    }
                }
                return;
            }
        }
    }
}
