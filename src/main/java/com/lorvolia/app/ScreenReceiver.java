/*
 * Clears the accessibility service's pending check state when the screen turns off by writing the
 * service's fields directly.
 */
package com.lorvolia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen-off receiver of the accessibility service (kind 0). When the screen goes off the current
 * allowance target and a queued launcher check are dropped and the allowance checker stops, so a
 * check does not fire against an app the user has already left.
 */
public final class ScreenReceiver extends BroadcastReceiver {
    public final int kind;
    public final AccessibilityMonitorService service;

    public ScreenReceiver(int kind, AccessibilityMonitorService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast, or a null intent, is ignored.
        if (intent == null || !Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) return;
        AccessibilityMonitorService svc = this.service;
        if (svc.pendingCheck != null) {
            // The posted check is removed from the handler before its reference is dropped,
            // because nulling the field alone would still let it run.
            svc.mainHandler.removeCallbacks(svc.pendingCheck);
            svc.pendingCheck = null;
        }
        svc.targetPackage = null;
        svc.pendingPackage = null;
        // Both package fields are cleared before the checker stops, so no app is still named
        // afterwards.
        svc.stopCheckerThread();
    }
}
