/*
 * Watches window changes while the guard is on and decides whether the app now in front should be
 * covered by a pause, Schulte-grid or plan overlay. onAccessibilityEvent filters and debounces
 * events, sends the user away from system settings while the guardian lock holds without a pass,
 * and then either blocks an intercepted package through blockPackage and showOverlay or queues a
 * delayed MonitorTaskRunnable. targetPackage holds the app last given an overlay, and
 * pendingPackage holds the foreground app seen while that app's allowance runs. checkTarget and
 * clearTarget end such an allowance. ACTION_CONTINUE_OPEN starts a HandlerThread that runs the
 * allowance check 60 seconds later, and stopCheckerThread tears it down under lock. The guard is
 * on only when the "watchdog" preferences have enabled set and mode equal to "accessibility".
 */
package com.lorvolia.app;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import com.lorvolia.app.model.AllowedPackage;
import com.lorvolia.app.model.AppStrengthConfig;
import com.lorvolia.app.model.GuardianAction;
import com.lorvolia.app.model.ProAction;
import com.lorvolia.app.model.ThemeType;
import com.lorvolia.app.util.AppLaunchHelper;
import com.lorvolia.app.util.DispatchHolder;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.GuardianLockUtil;
import com.lorvolia.app.util.PackageWhitelist;

import java.util.HashMap;

public class AccessibilityMonitorService extends AccessibilityService {

    /**
     * Set true in onServiceConnected and false in onDestroy.
     */
    public static volatile boolean running;
    /**
     * Created by ACTION_CONTINUE_OPEN and cleared by stopCheckerThread; both steps run under lock,
     * so the thread and its handler change together.
     */
    public volatile HandlerThread checkerThread;
    public volatile Handler checkerHandler;
    public ScreenReceiver screenOffReceiver;
    /**
     * Loaded from the "sense" preference by updateGuardState; "high" selects the stricter
     * branches, which end an allowance as soon as the user leaves the target app.
     */
    public String sense = "";
    public String lastPackage = null;
    public long lastEventTime = 0;
    /**
     * The foreground package seen by the event handler while an allowance is running; checkTarget
     * compares it with targetPackage.
     */
    public volatile String pendingPackage = null;
    public volatile String targetPackage = null;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Object lock = new Object();
    public volatile boolean guardEnabled = false;
    /**
     * At most one delayed launcher check is queued; each new one removes the previous one first.
     */
    public MonitorTaskRunnable pendingCheck = null;
    public long lastSettingsRedirect = 0;
    public boolean settingsRedirecting = false;
    /**
     * A single reused runnable, so removeCallbacksAndMessages before each post leaves at most one
     * allowance check pending.
     */
    public final GuardTaskRunnable allowCheckRunnable = new GuardTaskRunnable(this, 1);

    @Override
    public final void onServiceConnected() {
        super.onServiceConnected();
        running = true;
        // App lists are loaded before the first event, so the lookups below have data.
        UserSession.ensureAppListLoaded(getApplicationContext());
        AppLaunchHelper.preloadApps(getApplicationContext());
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("watchdog", Context.MODE_PRIVATE);
        boolean enabled = prefs.getBoolean("enabled", false);
        String mode = prefs.getString("mode", "");
        guardEnabled = enabled && "accessibility".equals(mode);
        // guardEnabled is already set, so both sides of the comparison in updateGuardState match
        // and the call only refreshes sense; the screen-off receiver is then registered by the
        // first event instead.
        updateGuardState(guardEnabled);
    }

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
        if (!guardEnabled) return;
        // Only window-state changes signal that a new app came to the front; every other event
        // type is ignored.
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return;
        CharSequence pkgName = event.getPackageName();
        String packageName = pkgName != null ? pkgName.toString() : null;
        if (packageName == null) return;
        // Events from this app, including its own overlays, never trigger a check.
        if (packageName.equals(getPackageName())) return;

        // Registered lazily here because onServiceConnected does not register it while the guard
        // is already on.
        if (screenOffReceiver == null) {
            screenOffReceiver = new ScreenReceiver(0, this);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOffReceiver, filter);
        }

        long now = System.currentTimeMillis();
        // Debounce: repeated events for one package within 300 ms are dropped, e.g. the same
        // package at 1000 and 1250 ms keeps only the first, while a different package at 1250 ms
        // passes and becomes lastPackage.
        if (packageName.equals(lastPackage) && (now - lastEventTime) < 300) return;
        lastPackage = packageName;
        lastEventTime = now;

        // While the guardian lock is on, system settings may only be opened with an active pass
        if ("com.android.settings".equals(packageName) && GuardianLockUtil.isGuardianLocked(getApplicationContext())) {
            if (!GuardianLockUtil.isActionPassActive(getApplicationContext(), GuardianAction.OPEN_SYSTEM_SETTINGS)) {
                // While a redirect is in progress, every further settings event just goes back;
                // the flag clears on ACTION_SETTINGS_UNLOCK_FINISHED or once a pass is active.
                if (settingsRedirecting) {
                    goHome();
                    return;
                }
                long nowTs = System.currentTimeMillis();
                // A second settings event within 500 ms of the last redirect goes back without
                // scheduling another follow-up.
                if (nowTs - lastSettingsRedirect < 500) {
                    goHome();
                    return;
                }
                lastSettingsRedirect = nowTs;
                settingsRedirecting = true;
                goHome();
                // Queues follow-up task 0 on the main thread 250 ms after leaving settings.
                mainHandler.postDelayed(new MonitorTaskRunnable(this, 0), 250);
                return;
            } else {
                // A valid pass resets the flag, so the next lock-out starts a fresh redirect.
                settingsRedirecting = false;
            }
        }

        // While any overlay service reports running, no further decision is made, so overlays
        // never stack.
        boolean overlayPresent = PauseOverlayService.running || SchulteOverlayService.running || PlanOverlayService.running;
        boolean isOverlayPkg = packageName.equals(getPackageName()) || packageName.contains("systemui");
        if (overlayPresent) return;

        // Runs only while targetPackage holds an allowance and the event is not from system UI or
        // a system manager: it checks whether the user has left the allowed app.
        if (!isOverlayPkg && !PackageWhitelist.isSystemManager(packageName) && !InterceptCache.blockedPackages.isEmpty() && targetPackage != null && PackageWhitelist.hasAllowance(targetPackage)) {
            // The event's package can lag behind the real foreground, so the real foreground is
            // queried.
            String actualFg = GuardAppUtils.getForegroundPackage(getApplicationContext());
            if (actualFg == null) pendingPackage = packageName;
            // No action when the foreground is unknown, this app, system UI, a system manager, or
            // on one device brand the "android" package or that vendor's own packages; an unknown
            // foreground still records the event package.
            if (actualFg == null || actualFg.equals(getPackageName()) || actualFg.contains("systemui") || PackageWhitelist.isSystemManager(actualFg) || ("meizu".equalsIgnoreCase(Build.BRAND) && actualFg != null && (actualFg.equals("android") || actualFg.startsWith("com.meizu.")))) {}
            else {
                pendingPackage = actualFg;
                if (!actualFg.equals(targetPackage) && PackageWhitelist.hasAllowance(targetPackage) && !PackageWhitelist.excludedPackages.contains(actualFg)) {
                    // In "high" mode, leaving the allowed app ends the allowance at once, e.g.
                    // target A with B in front revokes A, clears the target and stops the checker;
                    // in other modes the allowance keeps running.
                    if ("high".equals(sense)) {
                        PackageWhitelist.revokeAllowance(getApplicationContext(), targetPackage);
                        targetPackage = null;
                        // Launchers are never recorded as lastPackage.
                        if (!PackageWhitelist.isLauncher(actualFg)) {
                            boolean launchable = false;
                            Context appContext = getApplicationContext();
                            if (!actualFg.isEmpty()) {
                                try {
                                    launchable = appContext.getPackageManager().getLaunchIntentForPackage(actualFg) != null;
                                } catch (Exception ignored) {}
                            }
                            // Remember the foreground package only when it has no launcher entry
                            if (!launchable) {
                                PackageWhitelist.lastPackage = actualFg;
                            }
                        }
                        stopCheckerThread();
                    }
                }
            }
        }
        // Blocking is considered only when at least one package is intercepted.
        if (!InterceptCache.blockedPackages.isEmpty()) {
            if ("high".equals(sense)) {
                // High mode blocks whenever no target holds a live allowance, even if the event is
                // for the target itself.
                if (targetPackage == null || !PackageWhitelist.isAllowed(getApplicationContext(), targetPackage)) {
                    if (InterceptCache.isPackageIntercepted(packageName)) {
                        // An intercepted app reached the front, so any queued launcher check is
                        // cancelled.
                        if (pendingCheck != null) { mainHandler.removeCallbacks(pendingCheck); pendingCheck = null; }
                        String actualFg = GuardAppUtils.getForegroundPackage(getApplicationContext());
                        // The real foreground is preferred; the event package is used only when it
                        // is unknown.
                        String checkPkg = actualFg != null ? actualFg : packageName;
                        // Rechecked against checkPkg because it can differ from the event package.
                        if (InterceptCache.isPackageIntercepted(checkPkg) && !PackageWhitelist.isAllowed(getApplicationContext(), checkPkg) && !checkPkg.equals(targetPackage)) {
                            blockPackage(checkPkg);
                            return;
                        }
                    } else if (PackageWhitelist.isLauncher(packageName)) {
                        if (pendingCheck != null) mainHandler.removeCallbacks(pendingCheck);
                        pendingCheck = new MonitorTaskRunnable(this, 1);
                        mainHandler.postDelayed(pendingCheck, 150);
                        return;
                    }
                }
            } else {
                // In other modes, an event for the target while its allowance is live is left
                // alone; any other package is checked.
                if (!packageName.equals(targetPackage) || !PackageWhitelist.isAllowed(getApplicationContext(), targetPackage)) {
                    if (InterceptCache.isPackageIntercepted(packageName)) {
                        String actualFg = GuardAppUtils.getForegroundPackage(getApplicationContext());
                        String checkPkg = actualFg != null ? actualFg : packageName;
                        if (InterceptCache.isPackageIntercepted(checkPkg) && !PackageWhitelist.isAllowed(getApplicationContext(), checkPkg) && !checkPkg.equals(targetPackage)) {
                            blockPackage(checkPkg);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Called with the service instance; it does nothing unless the guard is on and a target
     * exists.
     */
    public static void checkTarget(AccessibilityMonitorService svc) {
        String pkg = svc.targetPackage;
        if (!svc.guardEnabled || pkg == null) return;
        // A target that is no longer intercepted, or has no allowance record, is simply cleared.
        if (!InterceptCache.isPackageIntercepted(pkg) || !PackageWhitelist.hasAllowance(pkg)) {
            svc.clearTarget(pkg);
            return;
        }
        // The record is read before isAllowed so that its minutes can still be passed on below; an
        // empty package gives null.
        AllowedPackage ap = pkg.isEmpty() ? null : (AllowedPackage) PackageWhitelist.allowedPackages.get(pkg);
        if (PackageWhitelist.isAllowed(svc.getApplicationContext(), pkg)) return;
        // With no other package seen, checkPkg equals the target, which means the user is still in
        // it.
        String checkPkg = svc.pendingPackage != null ? svc.pendingPackage : pkg;
        // The user is still in the target after its allowance lapsed: if a mapped package exists
        // and APP_RULES is available the mapped launch runs, otherwise ScreenTask variant 2 is
        // posted with the allowed minutes (0 without a record).
        if (checkPkg.equals(pkg)) {
            svc.clearTarget(pkg);
            HashMap ruleMap = AppLaunchHelper.appPackages;
            String mappedPkg;
            synchronized (ruleMap) {
                mappedPkg = (String) ruleMap.get(pkg);
            }
            if (mappedPkg != null && !mappedPkg.isEmpty() && GuardAppUtils.hasCapability(ProAction.APP_RULES)) {
                AppLaunchHelper.launchApp(svc.getApplicationContext(), pkg);
            } else {
                int allowMin = ap != null ? ap.getAllowMinutes() : 0;
                svc.mainHandler.post(new ScreenTask(svc, pkg, allowMin, 2));
            }
        } else {
            // The user is elsewhere, so the allowance only needs clearing.
            svc.clearTarget(pkg);
        }
    }

    /**
     * Tries the global back action first; only if it returns false or throws does it start the
     * home activity, which needs FLAG_ACTIVITY_NEW_TASK when started from a service.
     */
    public final void goHome() {
        try {
            boolean ok = performGlobalAction(GLOBAL_ACTION_BACK);
            if (ok) return;
        } catch (Throwable ignored) {}
        try {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (Throwable ignored2) {}
    }

    public final void clearTarget(String pkg) {
        // A null package leaves all state untouched.
        if (pkg == null) return;
        PackageWhitelist.revokeAllowance(getApplicationContext(), pkg);
        targetPackage = null; pendingPackage = null;
        stopCheckerThread();
    }

    public final void blockPackage(String pkg) {
        SharedPreferences prefs = PackageWhitelist.prefs;
        // System UI and launcher-like packages are never blocked; the substring tests also skip
        // any package whose name contains "launcher", "desktop" or "home".
        if (pkg.equals("com.android.systemui") || pkg.contains("systemui") || pkg.equals("com.bbk.launcher2") || pkg.equals("com.miui.home") || pkg.equals("com.hihonor.android.launcher") || pkg.equals("com.hihonor.hiboard") || pkg.equals("com.huawei.android.launcher") || pkg.equals("com.meizu.flyme.launcher") || pkg.equals("com.android.launcher") || pkg.contains("launcher") || pkg.contains("desktop") || pkg.contains("home")) return;
        if (pkg.equals(targetPackage)) return;
        if (!InterceptCache.isPackageIntercepted(pkg)) return;
        if (PackageWhitelist.isAllowed(getApplicationContext(), pkg)) return;
        // A block from here never carries a reached limit or allowed minutes.
        showOverlay(pkg, false, 0);
    }

    public final void showOverlay(String packageName, boolean limitExceeded, int allowedMinutes) {
        String appName = InterceptCache.getAppName(packageName);
        DispatchHolder holder = DispatchHolder.getInstance(getApplicationContext());
        AppStrengthConfig config = holder.getAppStrength(packageName, true);
        boolean businessOpen = holder.isInBusinessHours(packageName);
        // Outside business hours the closed overlay is shown instead; if it is already showing,
        // the method falls through to the theme overlay below.
        if (!businessOpen && !ClosedOverlayService.overlayShowing) {
            Intent closedIntent = new Intent(getApplicationContext(), ClosedOverlayService.class);
            closedIntent.putExtra("package_name", packageName);
            closedIntent.putExtra("app_name", appName);
            startService(closedIntent);
            return;
        }
        boolean anyVisible = PauseOverlayService.running || SchulteOverlayService.running || PlanOverlayService.running;
        if (anyVisible) return;
        Intent intent;
        ThemeType theme = ThemeType.from(config.theme);
        // SCHULTE and SCHULTE_SIMPLE open the Schulte overlay, PLAN opens the plan overlay, and
        // any other theme opens the pause overlay.
        switch (theme) {
            case SCHULTE: case SCHULTE_SIMPLE: intent = new Intent(getApplicationContext(), SchulteOverlayService.class); break;
            case PLAN: intent = new Intent(getApplicationContext(), PlanOverlayService.class); break;
            default: intent = new Intent(getApplicationContext(), PauseOverlayService.class); break;
        }
        intent.putExtra("package_name", packageName);
        intent.putExtra("app_name", appName);
        intent.putExtra("limit_reached", limitExceeded);
        intent.putExtra("allow_minutes", allowedMinutes);
        // targetPackage is set only after startService returns without throwing.
        try { startService(intent); targetPackage = packageName; }
        catch (Throwable ignored) {}
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("ACTION_CLEAR_TARGET".equals(action)) {
                String pkg = intent.getStringExtra("package_name");
                if (pkg != null) {
                    PackageWhitelist.revokeAllowance(getApplicationContext(), pkg);
                }
                // A queued launcher check is cancelled so it cannot block the app that was just
                // cleared.
                if (pendingCheck != null) { mainHandler.removeCallbacks(pendingCheck); pendingCheck = null; }
                targetPackage = null;
                stopCheckerThread();
            } else if ("ACTION_UPDATE_GUARD".equals(action)) {
                boolean enabled = intent.getBooleanExtra("enabled", false);
                updateGuardState(enabled);
            } else if ("ACTION_CONTINUE_OPEN".equals(action)) {
                synchronized (lock) {
                    // The thread is created on first use or recreated if it has died; holding lock
                    // keeps stopCheckerThread from interleaving.
                    if (checkerThread == null || !checkerThread.isAlive()) {
                        checkerThread = new HandlerThread("AllowCheckerThread");
                        checkerThread.start();
                        checkerHandler = new Handler(checkerThread.getLooper());
                    }
                    if (checkerHandler != null) {
                        // Earlier posts are removed, so each continue restarts the full 60 second
                        // wait.
                        checkerHandler.removeCallbacksAndMessages(null);
                        checkerHandler.postDelayed(allowCheckRunnable, 60000);
                    }
                }
            } else if ("ACTION_SETTINGS_UNLOCK_FINISHED".equals(action)) {
                settingsRedirecting = false;
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    public final void stopCheckerThread() {
        synchronized (lock) {
            if (checkerHandler != null) { checkerHandler.removeCallbacksAndMessages(null); checkerHandler = null; }
            // quitSafely lets messages already due finish; nulling both fields makes the next
            // ACTION_CONTINUE_OPEN build a new thread.
            if (checkerThread != null) { checkerThread.quitSafely(); checkerThread = null; }
        }
    }

    public final void updateGuardState(boolean enabled) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("watchdog", Context.MODE_PRIVATE);
        String mode = prefs.getString("mode", "");
        // sense is refreshed on every call, even when the guard state does not change.
        sense = prefs.getString("sense", "");
        boolean accessibilityMode = enabled && "accessibility".equals(mode);
        // Only a change of state acts: turning on registers the screen-off receiver, turning off
        // unregisters it, drops the target and stops the checker.
        if (accessibilityMode && !guardEnabled) {
            guardEnabled = true;
            if (screenOffReceiver == null) {
                screenOffReceiver = new ScreenReceiver(0, this);
                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                registerReceiver(screenOffReceiver, filter);
            }
        } else if (!accessibilityMode && guardEnabled) {
            guardEnabled = false;
            try { if (screenOffReceiver != null) unregisterReceiver(screenOffReceiver); } catch (Throwable ignored) {}
            screenOffReceiver = null;
            targetPackage = null;
            stopCheckerThread();
        }
    }

    @Override public final void onInterrupt() {}

    @Override
    public final void onDestroy() {
        super.onDestroy();
        running = false;
        stopCheckerThread();
        try { if (screenOffReceiver != null) unregisterReceiver(screenOffReceiver); } catch (Throwable ignored) {}
        screenOffReceiver = null;
        // Removes every main-thread task, including queued launcher checks and settings
        // follow-ups.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
