/*
 * Dispatches one posted Runnable to one of several unrelated targets, casting target to the type
 * the kind requires. A caller must therefore pair each kind with the matching object.
 */
package tasks;

import android.widget.TextView;

import com.lorvolia.app.CustomFloatingBgActivity;
import com.lorvolia.app.FeedbackOverlayService;
import com.lorvolia.app.PauseOverlayAnimListener;
import com.lorvolia.app.UserSession;

/**
 * Small posted tasks; kind picks the target:
 * <p>14: CustomFloatingBgActivity, unlocks the background switches again
 * <p>15: FeedbackOverlayService, removes the card and stops the service (once)
 * <p>16: PauseOverlayAnimListener, the daily upload of the intercept events
 * <p>other (19): a Schulte grid cell, its right/wrong tint is cleared after the flash
 */
public final class RunnableTask implements Runnable {
    public final int kind;
    public final Object target;

    public RunnableTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 14:
                ((CustomFloatingBgActivity) target).toggleLocked = false;
                return;
            case 15: {
                FeedbackOverlayService service = (FeedbackOverlayService) target;
                // The shown flag is set before the overlay goes, so a second posted run of this
                // task finds it true and does nothing.
                if (!service.shown) {
                    service.shown = true;
                    service.removeOverlay();
                    service.stopSelf();
                }
                return;
            }
            case 16:
                UserSession.uploadDaily(((PauseOverlayAnimListener) target).service.getApplicationContext());
                return;
            // Every kind outside 14 to 16 casts target to TextView, so only views may be passed
            // with those kinds.
            default:
                ((TextView) target).setBackgroundTintList(null);
        }
    }
}
