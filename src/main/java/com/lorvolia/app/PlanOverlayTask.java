/*
 * Carries one deferred action for PlanOverlayService, chosen by kind, so several steps share one
 * Runnable type posted to the service's handler.
 */
package com.lorvolia.app;

import android.content.Intent;
import android.view.View;

/**
 * Main-thread steps of PlanOverlayService: 0 the 25 s timeout ends the session, 1 hides the
 * "操作太快了" text, 2 opens the target app after an allowance and stops the service.
 */
public final class PlanOverlayTask implements Runnable {
    public final PlanOverlayService service;
    public final int kind;

    public PlanOverlayTask(PlanOverlayService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void run() {
        PlanOverlayService svc = this.service;
        switch (kind) {
            // Kind 0 is the service's own timeoutTask.
            case 0:
                svc.dismissAndGoHome();
                return;
            case 1:
                // INVISIBLE keeps the text's space, so the layout does not shift.
                if (svc.countText != null) svc.countText.setVisibility(View.INVISIBLE);
                return;
            default:
                // A missing launch intent or a failed start still reaches stopSelf, so the session
                // always ends here.
                try {
                    Intent launch = svc.getPackageManager().getLaunchIntentForPackage(svc.targetPackage);
                    if (launch != null) {
                        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        svc.startActivity(launch);
                    }
                } catch (Exception ignored) {
                }
                svc.stopSelf();
                return;
        }
    }
}
