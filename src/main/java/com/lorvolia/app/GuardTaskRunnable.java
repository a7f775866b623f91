package com.lorvolia.app;

import app.shim.DispatchTask;

import com.lorvolia.app.util.PackageWhitelist;
import com.lorvolia.app.util.QuoteManager;

/**
 * Repeating task of a guard component; kind picks the owner:
 * <p>0: AccessibilityGuardService heartbeat: marks the service running and pushes the watchdog
 * alarm ahead every minute, so the alarm only fires once the service is gone
 * <p>1: AccessibilityMonitorService allow check (checkTarget), repeated each minute while a target
 * is allowed
 * <p>2: ForegroundWatcherService poll of the foreground app
 * <p>3: HomeFragment tip rotation every 5 s (DispatchTask 18 shows the next tip)
 */
public final class GuardTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public GuardTaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                AccessibilityGuardService svc = (AccessibilityGuardService) target;
                // A replaced or removed task stops here, so only one heartbeat chain runs.
                if (svc.guardTask != this || svc.handler == null) return;
                svc.running = true;
                svc.scheduleWatchdog();
                svc.handler.postDelayed(this, 60000L);
                return;
            }
            case 1: {
                AccessibilityMonitorService svc = (AccessibilityMonitorService) target;
                AccessibilityMonitorService.checkTarget(svc);
                // checkTarget stops the checker thread when it clears the target; while the target
                // is still allowed, the check comes again a minute later.
                synchronized (svc.lock) {
                    if (svc.targetPackage != null && svc.checkerHandler != null) {
                        svc.checkerHandler.postDelayed(this, 60000L);
                    }
                }
                return;
            }
            case 2: {
                ForegroundWatcherService svc = (ForegroundWatcherService) target;
                if (svc.pollTask != this) return;
                String pkg = ForegroundWatcherService.getForegroundPackage(svc);
                boolean overlayShown = PauseOverlayService.running || SchulteOverlayService.running
                        || PlanOverlayService.running || ClosedOverlayService.overlayShowing;
                if (pkg != null && !overlayShown && !pkg.equals(svc.getPackageName()) && !pkg.contains("systemui")
                        && !PackageWhitelist.isSystemManager(pkg)) {
                    // Leaving the app an overlay was started for ends its allowance and frees the
                    // next overlay.
                    if (svc.overlayPending && !pkg.equals(svc.pendingPackage)) {
                        svc.dismissPendingOverlay();
                    }
                    if (InterceptCache.isPackageIntercepted(pkg) && !PackageWhitelist.isAllowed(svc, pkg)) {
                        // Still in the same app after its allowance ran out: the overlay comes back
                        // marked as over the limit.
                        boolean limitReached = svc.overlayPending && pkg.equals(svc.pendingPackage);
                        if (limitReached) {
                            svc.overlayPending = false;
                        }
                        if (!svc.overlayPending) {
                            svc.pendingPackage = pkg;
                            svc.launchOverlayFor(pkg, limitReached, 0);
                        }
                    }
                }
                ForegroundWatcherService.schedulePoll(svc, this);
                return;
            }
            default: {
                HomeFragment home = (HomeFragment) target;
                if (home.destroyed || home.tipText == null) return;
                // The tip fades out, DispatchTask 18 puts the next one in and fades it in.
                home.tipText.animate().alpha(0f).setDuration(300L)
                        .withEndAction(new DispatchTask(home, QuoteManager.nextQuote(), 18)).start();
                home.handler.postDelayed(this, 5000L);
            }
        }
    }
}
