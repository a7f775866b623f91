/*
 * Runs one step of a self-repeating loop for one of four owners. Each run queues the next one
 * itself (kind 2 through schedulePoll), so a loop goes on until one of its own checks fails. Kinds
 * 0 and 2 first check that the owner still holds this exact instance, so a loop that was replaced
 * ends on its next run. Kind 2 carries the interception. From the foreground app it decides
 * whether to start an overlay or end the pending one. When an allowance has run out, it sends the
 * user back to the overlay or into a mapped app.
 */
package com.lorvolia.app;

import app.shim.DispatchTask;

import com.lorvolia.app.model.AllowedPackage;
import com.lorvolia.app.model.ProAction;
import com.lorvolia.app.util.AppLaunchHelper;
import com.lorvolia.app.util.GuardAppUtils;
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
    /**
     * Picks which cast of target is used; the object passed must match the kind, or the cast
     * throws.
     */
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
                // Set again on every beat, not only on the first.
                svc.running = true;
                svc.scheduleWatchdog();
                // The next beat is queued only after the watchdog has been pushed ahead.
                svc.handler.postDelayed(this, 60000L);
                return;
            }
            case 1: {
                AccessibilityMonitorService svc = (AccessibilityMonitorService) target;
                // checkTarget runs before the check below, so its outcome decides whether another
                // round is queued.
                AccessibilityMonitorService.checkTarget(svc);
                // checkTarget stops the checker thread when it clears the target; while the target
                // is still allowed, the check comes again a minute later.
                synchronized (svc.lock) {
                    // Both fields are read together under svc.lock, so they are seen in one
                    // consistent state.
                    if (svc.targetPackage != null && svc.checkerHandler != null) {
                        svc.checkerHandler.postDelayed(this, 60000L);
                    }
                }
                return;
            }
            case 2: {
                ForegroundWatcherService svc = (ForegroundWatcherService) target;
                // A poll task that has been replaced stops without rescheduling.
                if (svc.pollTask != this) return;
                String pkg = ForegroundWatcherService.getForegroundPackage(svc);
                // The query sees resumes of the last 5 s only: with none, the app seen last is still in front.
                if (pkg == null) pkg = svc.lastForeground;
                // While any overlay is on screen the foreground app is not evaluated, but the poll
                // still reschedules.
                boolean overlayShown = PauseOverlayService.running || SchulteOverlayService.running
                        || PlanOverlayService.running || ClosedOverlayService.overlayShowing;
                // This app, system UI and system manager packages are skipped and do not update
                // lastForeground, so returning from them keeps the last real app.
                if (pkg != null && !overlayShown && !pkg.equals(svc.getPackageName()) && !pkg.contains("systemui")
                        && !PackageWhitelist.isSystemManager(pkg)) {
                    svc.lastForeground = pkg;
                    // The package whose overlay is pending, or null when none is.
                    String allowed = svc.overlayPending ? svc.pendingPackage : null;
                    if (pkg.equals(allowed)) {
                        // Still in the app when its allowance runs out: a redirect rule opens the rule's
                        // app, else the overlay comes back with the allowance's minutes (as checkTarget).
                        AllowedPackage ap = PackageWhitelist.allowedPackages.get(allowed);
                        if (ap != null && !PackageWhitelist.isAllowed(svc, allowed)) {
                            // The pending overlay is dismissed before the app is launched or its
                            // overlay is started again.
                            svc.dismissPendingOverlay();
                            String mapped;
                            synchronized (AppLaunchHelper.appPackages) {
                                mapped = AppLaunchHelper.appPackages.get(allowed);
                            }
                            if (mapped != null && !mapped.isEmpty() && GuardAppUtils.hasCapability(ProAction.APP_RULES)) {
                                AppLaunchHelper.launchApp(svc, allowed);
                                // lastForeground becomes the mapped app, so a later poll that sees
                                // no resumes treats the launched app as in front.
                                svc.lastForeground = mapped;
                            } else {
                                // pendingPackage is set again after the dismiss, so the new
                                // overlay belongs to this app.
                                svc.pendingPackage = allowed;
                                svc.launchOverlayFor(allowed, true, ap.getAllowMinutes());
                            }
                        }
                    } else {
                        // Blocked means the app is intercepted and has no live allowance.
                        boolean blocked = InterceptCache.isPackageIntercepted(pkg) && !PackageWhitelist.isAllowed(svc, pkg);
                        // Leaving the app an overlay was started for frees the next overlay and ends its
                        // allowance: at once for another guarded app or in high sense (an excluded app
                        // aside), else once the allowance has run out.
                        if (allowed != null && (blocked || "high".equals(svc.senseMode) && !PackageWhitelist.excludedPackages.contains(pkg)
                                || !PackageWhitelist.isAllowed(svc, allowed))) {
                            // For example, in high sense, leaving the allowed app for a browser
                            // that is not excluded dismisses at once. With any other sense mode,
                            // the dismiss waits until isAllowed for the allowed app turns false.
                            svc.dismissPendingOverlay();
                        }
                        // Only one overlay is started at a time. A blocked app met while another
                        // overlay is still pending is left for a later poll.
                        if (blocked && !svc.overlayPending) {
                            svc.pendingPackage = pkg;
                            svc.launchOverlayFor(pkg, false, 0);
                        }
                    }
                }
                // Reached on every path past the ownership check, including when an overlay is
                // showing or the app was skipped.
                ForegroundWatcherService.schedulePoll(svc, this);
                return;
            }
            default: {
                HomeFragment home = (HomeFragment) target;
                // The loop ends for good once the fragment is marked destroyed or has no tip view;
                // it is not queued again.
                if (home.destroyed || home.tipText == null) return;
                // The tip fades out, DispatchTask 18 puts the next one in and fades it in.
                home.tipText.animate().alpha(0f).setDuration(300L)
                        .withEndAction(new DispatchTask(home, QuoteManager.nextQuote(), 18)).start();
                // The next rotation counts from the start of the fade, so each cycle lasts 5 s
                // with the 300 ms fade inside it.
                home.handler.postDelayed(this, 5000L);
            }
        }
    }
}
