/*
 * Pauses and resumes ForegroundWatcherService's polling as the screen turns off and on, by writing
 * the service's fields and its work handler's queue. pollingStarted is the flag both branches
 * share so that at most one poll chain is posted.
 */
package com.lorvolia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on/off receiver. Kind 1 drives ForegroundWatcherService: polling stops while the screen
 * is off and starts again, in state 2, one second after it comes back on.
 */
public final class ScreenStateReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public ScreenStateReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        ForegroundWatcherService svc = (ForegroundWatcherService) target;
        // A null intent gives a null action, which matches neither branch.
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            svc.screenOn = false;
            // The poll task is removed from the queue but stays in the field; the screen-on branch
            // replaces it with a new one.
            if (svc.workHandler != null && svc.pollTask != null) svc.workHandler.removeCallbacks(svc.pollTask);
            svc.pollingStarted = false;
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            svc.screenOn = true;
            // If polling is already marked as started, nothing is posted, so repeated screen-on
            // broadcasts do not stack poll chains. With no work handler, screenOn is set but
            // polling stays off.
            if (!svc.pollingStarted && svc.workHandler != null) {
                svc.pollingStarted = true;
                svc.pollState = 2;
                svc.pollTask = new GuardTaskRunnable(svc, 2);
                svc.workHandler.postDelayed(svc.pollTask, 1000L);
            }
        }
    }
}
