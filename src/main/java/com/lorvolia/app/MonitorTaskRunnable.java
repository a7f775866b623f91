/*
 * Posted work of the accessibility monitor, chosen by kind. One kind opens the guardian unlock
 * screen for system settings. The other re-reads the foreground app after a launcher event and
 * blocks it if it is intercepted.
 */
package com.lorvolia.app;

import com.lorvolia.app.model.GuardianAction;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.PackageWhitelist;

/**
 * Delayed work of AccessibilityMonitorService:
 * <p>0: after system settings were sent back home, asks for the guardian's unlock code; the unlock
 * screen reports ACTION_SETTINGS_UNLOCK_FINISHED when it closes
 * <p>other: 150 ms after a launcher event, checks the real foreground app again, since the launcher
 * event may come while a guarded app is opening
 */
public final class MonitorTaskRunnable implements Runnable {
    public final int kind;
    public final AccessibilityMonitorService service;

    public MonitorTaskRunnable(AccessibilityMonitorService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        AccessibilityMonitorService svc = service;
        switch (kind) {
            case 0:
                GuardianUnlockActivity.launch(svc, GuardianAction.OPEN_SYSTEM_SETTINGS, null, null, "打开系统设置", null);
                return;
            default: {
                // The service keeps one pending check and clears it only if it is still this one,
                // so a newer check scheduled in the meantime stays recorded.
                if (svc.pendingCheck == this) {
                    svc.pendingCheck = null;
                }
                String fg = GuardAppUtils.getForegroundPackage(svc.getApplicationContext());
                // A null or launcher package ends the check without blocking, and only a package
                // that InterceptCache reports as intercepted reaches blockPackage.
                if (fg != null && !PackageWhitelist.isLauncher(fg) && InterceptCache.isPackageIntercepted(fg)) {
                    svc.blockPackage(fg);
                }
            }
        }
    }
}
