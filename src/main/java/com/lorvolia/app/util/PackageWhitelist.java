/*
 * Keeps process-wide static state for package checks: a persisted exclusion set, a timed allowance
 * for one package at a time, and the last seen package. Until init has run, excludePackage keeps
 * exclusions in memory only. isAllowed compares the allowance with elapsed wall-clock time and,
 * once it has expired, calls revokeAllowance. That method queues an InterceptEventUsageTask for
 * the stored event id and clears every allowance. isLauncher and isSystemManager classify package
 * names by fixed names and substring matches.
 */
package com.lorvolia.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.AllowedPackage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 监控包名的临时白名单管理
 */
public abstract class PackageWhitelist {

    public static SharedPreferences prefs;

    /**
     * Holds at most one entry, because allowPackage clears the map before each put.
     */
    public static final HashMap<String, AllowedPackage> allowedPackages = new HashMap<>();

    /**
     * getForegroundPackage reads this field, and excludePackage resets it to null.
     */
    public static String lastPackage = null;

    public static final HashSet<String> excludedPackages = new HashSet<>();

    public static final Set<String> launcherPackages = Set.of(
        "com.miui.home",
        "com.bbk.launcher2",
        "com.huawei.android.launcher",
        "com.hihonor.android.launcher",
        "com.hihonor.hiboard",
        "com.android.launcher",
        "com.miui.securitycenter",
        "com.meizu.flyme.launcher"
    );

    /**
     * Binds prefs and loads the stored exclusions once per process. MyApplication calls it at
     * start, so the guard services and the exclusion list screen see the saved set.
     */
    public static void init(Context context) {
        // A second call keeps the first prefs and does not load the stored set again.
        if (prefs != null) return;
        prefs = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // Copies the stored strings into this set instead of keeping the set returned by
        // SharedPreferences.
        excludedPackages.addAll(prefs.getStringSet("excluded_packages", new HashSet<>()));
    }

    /**
     * 添加一个包到排除列表（持久化到 SharedPreferences）
     */
    public static void excludePackage(String packageName) {

        // packageName must not be null, because isEmpty is called on it.
        if (packageName.isEmpty()) return;
        
        excludedPackages.add(packageName);
        if (prefs != null) {
            // A fresh copy is stored, so later changes to excludedPackages are not part of the
            // saved value.
            prefs.edit().putStringSet("excluded_packages", new HashSet<>(excludedPackages)).apply();
        }
        // getForegroundPackage returns null until lastPackage is set again.
        lastPackage = null;
    }

    /**
     * 授予指定应用临时放行权限
     */
    public static void allowPackage(String packageName, int timeMinutes, String intercEventUsageId) {
        if (packageName == null || packageName.isEmpty()) return;
        // Clearing first means a new grant replaces any earlier one, so only one package is
        // allowed at a time.
        allowedPackages.clear();
        allowedPackages.put(packageName, new AllowedPackage(System.currentTimeMillis(), timeMinutes, intercEventUsageId));
    }

    /**
     * 获取有效的前台包名
     */
    public static String getForegroundPackage() {
        if (lastPackage == null) return null;
        if (excludedPackages.contains(lastPackage)) return null;
        return lastPackage;
    }

    /**
     * 静态方法，判断给定 包名 是否为系统管理应用
     */
    public static boolean isSystemManager(String packageName) {
        // A null name counts as a system manager, just as isLauncher treats null as a launcher.
        if (packageName == null) return true;
        return packageName.equals("com.hihonor.systemmanager") ||
               packageName.equals("com.huawei.systemmanager") ||
               packageName.equals("com.coloros.safecenter") ||
               packageName.equals("com.miui.securitycenter") ||
               packageName.equals("com.vivo.permissionmanager") ||
               packageName.equals("com.flyme.systemuiex") ||
               packageName.equals("com.vivo.appfilter") ||
               packageName.contains("manager") ||
               packageName.contains("safecenter") ||
               packageName.contains("securitycenter");
    }

    /**
     * 检查指定应用是否在临时白名单内且未过期
     */
    public static boolean isAllowed(Context context, String packageName) {
        AllowedPackage allowedApp = allowedPackages.get(packageName);
        if (allowedApp == null) return false;

        // 0 或负数表示不过期
        int timeMinutes = allowedApp.getAllowMinutes();
        // An allowance of zero or fewer minutes never expires.
        if (timeMinutes <= 0) return true;

        long duration = System.currentTimeMillis() - allowedApp.getStartTime();
        // The 60L keeps the arithmetic in long. For example, 30 minutes gives 1,800,000 ms, so a
        // check made 1,800,001 ms after the grant revokes it.
        long maxDurationMs = timeMinutes * 60L * 1000L;
        if (duration > maxDurationMs) {
            revokeAllowance(context, packageName);
            return false;
        }
        return true;
    }

    public static boolean isLauncher(String packageName) {
        if (packageName == null) return true;
        if (launcherPackages.contains(packageName)) return true;
        // This is a substring test, so a name such as "com.example.homework" also matches through
        // "home".
        String lower = packageName.toLowerCase();
        return lower.contains("launcher") || lower.contains("home")
            || lower.contains("desktop") || lower.contains("securitycenter");
    }

    /**
     * 取消临时放行权限，并在后台处理该应用对应的事件记录
     */
    public static void revokeAllowance(Context context, String packageName) {
        if (packageName != null) {
            // This reads "app_prefs" straight from the context, so it works even when init has not
            // set the static prefs.
            SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
            long eventId = prefs.getLong("event_id_".concat(packageName), -1);
            // Only positive ids stored under "event_id_<package>" are queued; the default is -1.
            if (eventId > 0) {
                AppDatabase db = AppDatabase.getInstance(context);
                AppDatabase.dbExecutor.execute(new InterceptEventUsageTask(db, eventId, context, packageName));
                // The key is removed once the task is queued, so a later revoke for the same
                // package queues nothing.
                prefs.edit().remove("event_id_".concat(packageName)).apply();
            }
        }
        // All allowances are cleared, even when packageName is null.
        allowedPackages.clear();

    }

    /**
     * This checks only that an entry exists, without the expiry test that isAllowed applies.
     */
    public static boolean hasAllowance(String packageName) {
        return packageName != null && allowedPackages.containsKey(packageName);
    }
}
