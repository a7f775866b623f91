/*
 * Holds two static lists shared across the app. installedApps is searched by getAppName to map a
 * package name to a display name. blockedPackages is checked by isPackageIntercepted.
 * InterceptedAppAdapter clears both after removing an app.
 */
package com.lorvolia.app;

import java.util.ArrayList;
import java.util.List;

import com.lorvolia.app.util.GuardAppUtils;

public abstract class InterceptCache {
    public static List installedApps = new ArrayList();
    public static ArrayList blockedPackages = new ArrayList();

    public static String getAppName(String str) {
        for (AppInfo appInfo : (List<AppInfo>) installedApps) {
            if (appInfo.getPackageName().equals(str)) {
                return appInfo.getName();
            }
        }
        // Null when no entry matches, which includes the time after the list has been cleared.
        return null;
    }

    public static boolean isPackageIntercepted(String str) {
        ArrayList arrayList = blockedPackages;
        if (str == null || arrayList == null || arrayList.isEmpty()) {
            return false;
        }
        // Only the first appLimit entries are enforced
        int gap = GuardAppUtils.currentCapabilities().appLimit;
        // Only entries below index appLimit count. With a limit of 2 and a list of [a, b, c], c is
        // not intercepted, and a limit of 0 or less intercepts nothing.
        if (gap >= arrayList.size()) {
            return arrayList.contains(str);
        }
        for (int i = 0; i < gap; i++) {
            if (str.equals(arrayList.get(i))) {
                return true;
            }
        }
        return false;
    }
}
