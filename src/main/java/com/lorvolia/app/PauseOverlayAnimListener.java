/*
 * Drives the middle step of the pause overlay's animation. When the animation starts, the decline
 * button fades in, and the action text appears if a foreground package is known. When it ends,
 * three stats are written into the service's text views and PauseSequenceTask is scheduled 3 s
 * later with offset.
 */
package com.lorvolia.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.TextView;

import com.lorvolia.app.util.PackageWhitelist;

/**
 * offset is passed on as the end translationY for the slide that PauseSequenceTask starts.
 */
public final class PauseOverlayAnimListener extends AnimatorListenerAdapter {
    public final PauseOverlayService service;
    public final int offset;

    public PauseOverlayAnimListener(PauseOverlayService service, int offset) {
        this.service = service;
        this.offset = offset;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        PauseOverlayService service = this.service;
        TextView durationText = service.durationText;
        // The three stat views are null-checked and skipped if absent; durationText shows
        // triggerCount, e.g. 4 becomes "4", while the two minute values get an "m" suffix, e.g.
        // "12m".
        if (durationText != null) {
            durationText.setText(String.valueOf(service.triggerCount));
        }

        TextView detailText = service.detailText;
        if (detailText != null) {
            detailText.setText(service.usageMinutes + "m");
        }

        TextView infoText = service.infoText;
        if (infoText != null) {
            infoText.setText(service.savedMinutes + "m");
        }

        // The task is posted on the service's handler, so the next step runs 3000 ms after this
        // animation ends.
        service.handler.postDelayed(new PauseSequenceTask(this, this.offset, 0), 3000L);
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        PauseOverlayService service = this.service;
        // Alpha is set to zero before VISIBLE so the button does not show at full opacity during
        // the 200 ms delay that comes before the 250 ms fade.
        service.declineButton.setAlpha(0.0F);
        service.declineButton.setVisibility(View.VISIBLE);
        service.declineButton.animate()
                .alpha(1.0F)
                .setDuration(250L)
                .setStartDelay(200L)
                .start();
        String foregroundPackage = PackageWhitelist.getForegroundPackage();
        if (foregroundPackage != null && !foregroundPackage.isEmpty()) {
            service.actionText.setVisibility(View.VISIBLE);
        }
    }
}
