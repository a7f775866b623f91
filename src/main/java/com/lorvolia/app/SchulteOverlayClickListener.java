/*
 * Handles taps on the intercept overlay: mode 0 gives up, mode 1 counts deliberate taps toward the
 * required number and then shows the next step, and other modes exclude the current foreground
 * app. Tap counting shares lastTapTime, tapCount, the handler and the timeout task with the
 * service.
 */
package com.lorvolia.app;

import android.view.View;

import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.PackageWhitelist;

import app.webpay.UploadHelper;

/**
 * 舒尔特拦截层事件监听器。根据 mode 切换不同点击行为。
 */
public final class SchulteOverlayClickListener implements View.OnClickListener {
    public final int mode;
    public final SchulteOverlayService service;

    public SchulteOverlayClickListener(SchulteOverlayService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void onClick(View v) {
        SchulteOverlayService svc = service;
        switch (mode) {
            case 0: {
                // 放弃
                svc.giveUp();
                break;
            }
            case 1: {
                // 计数按钮
                long now = System.currentTimeMillis();
                // Taps closer together than minIntervalMs are not counted; a warning shows, and
                // OverlayTask mode 0 hides it 600 ms later.
                if (now - svc.lastTapTime < svc.minIntervalMs) {
                    if (svc.titleText != null) {
                        svc.titleText.setText("操作太快了！");
                        svc.titleText.setVisibility(View.VISIBLE);
                        svc.handler.postDelayed(new com.lorvolia.app.OverlayTask(svc, 0), 600);
                    }
                    break;
                }
                svc.lastTapTime = now;
                svc.tapCount++;
                // Each counted tap restarts the 25 s timeout, so inactivity is measured from the
                // last valid tap.
                svc.handler.removeCallbacks(svc.timeoutTask);
                svc.handler.postDelayed(svc.timeoutTask, 25000);
                // For example, with requiredClicks 5, tap 3 leaves 2 and shows "继续 (2)", tap 4
                // shows the confirm text, and tap 5 reaches zero.
                int remaining = svc.requiredClicks - svc.tapCount;
                if (remaining > 1) {
                    svc.continueButton.setText("继续 (" + remaining + ")");
                } else if (remaining == 1) {
                    svc.continueButton.setText("真的要继续吗");
                } else {
                    // tapCount >= requiredClicks，进入倒计时
                    if (svc.resultPanel != null) {
                        svc.resultPanel.setVisibility(View.GONE);
                    }
                    // The UploadHelper is built once and reused on later completions.
                    if (svc.pendingTask == null) {
                        svc.pendingTask = new UploadHelper(svc, svc.gridContainer, new com.lorvolia.app.ActivityHolder(svc, 8));
                    }
                    svc.pendingTask.show();
                }
                break;
            }
            default: {
                // 排除按钮
                if (GuardAppUtils.isRapidClick()) break;
                String currentPkg = PackageWhitelist.getForegroundPackage();
                // Nothing is excluded when the foreground package is unknown or empty.
                if (currentPkg == null || currentPkg.isEmpty()) break;
                PackageWhitelist.excludePackage(currentPkg);
                svc.hintText.setText("已排除");
                break;
            }
        }
    }
}
