/*
 * Runs one step of the permission guide, chosen by the mode fixed at construction, against the
 * PermissionActivity that created it. The battery, notification, overlay and usage-access modes
 * show a toast when the permission is already granted and otherwise open the system screen that
 * grants it. The autostart and battery-policy modes pick a vendor-specific settings component from
 * the activity's romVendor, start it and pass a matching step-by-step guide to
 * scheduleDelayedCheck. They fall back to openAppPermissionSettings with that guide when the
 * vendor is unlisted or the launch throws. The background-popup mode only picks guide text for
 * openAppPermissionSettings, and any other mode opens accessibility settings.
 */
package com.lorvolia.app;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Toast;

import com.lorvolia.app.util.GuardAppUtils;

// 权限引导页各项的处理, 按 mMode 分派
public final class PermissionGuideTask implements Runnable {

    /**
     * Selects the branch in run(): 0 to 8 each have a case, and every other value goes to the
     * accessibility branch.
     */
    public final int mMode;
    public final PermissionActivity mActivity;

    public PermissionGuideTask(PermissionActivity activity, int mode) {
        this.mActivity = activity;
        this.mMode = mode;
    }

    @Override
    public final void run() {
        PermissionActivity activity = mActivity;

        String text = "操作指南：\n\n1. 打开【应用启动管理】\n2. 找到【轻变计划】，关闭自动管理\n3. 启用【允许自启动】和【允许后台活动】";
        switch (mMode) {
            // Only mode 0 passes a drawable id to scheduleDelayedCheck; the other callers in this
            // class pass 0 together with a text guide.
            case 0:    activity.scheduleDelayedCheck(R.drawable.guide_autostart, "请按下图操作"); return;
            case 1: // 1. 电池优化 (无限制/不优化)
                try {
                    if (GuardAppUtils.isRapidClick()) return;

                    PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                    // A null PowerManager counts as not ignoring, so the request screen is still
                    // opened.
                    boolean ignoring = pm != null && pm.isIgnoringBatteryOptimizations(activity.getPackageName());

                    if (ignoring) {
                        // 已有权限，弹Toast告知一下
                        Toast.makeText(activity, "已获得权限，无须在设置", Toast.LENGTH_SHORT).show();
                    } else {
                        // 正常请求
                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    // Any exception in the try, including one from starting the per-package
                    // request screen, falls back to the general battery-optimization list, opened
                    // without a package URI.
                    activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                }
                break;
            case 2: // 2. 通知权限
                if (GuardAppUtils.isRapidClick()) return;
                // From API 33 notifications need a runtime permission requested in-app, and 1001
                // is the request code the activity's permission-result callback receives; older
                // versions have no such permission, so the app's notification settings page is
                // opened when notifications are off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(activity, "已获得权限，无须在设置", Toast.LENGTH_SHORT).show();
                    } else {
                        androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1001);
                    }
                } else {
                    if (androidx.core.app.NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                        Toast.makeText(activity, "已获得权限，无须在设置", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent i = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        // The package extra tells the notification settings screen which app's
                        // page to show.
                        i.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                        activity.startActivity(i);
                    }
                }
                break;
            case 3: // 3. 壁纸守护状态检查
                if (GuardAppUtils.isRapidClick()) return;
                // try-catch 防崩溃
                try {
                    activity.startActivity(new Intent(activity, WallpaperGuardActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "无法打开壁纸守护页面", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4: // 4. 悬浮窗 (特效)
                if (GuardAppUtils.isRapidClick()) return;
                if (Settings.canDrawOverlays(activity)) {
                    Toast.makeText(activity, "已获得权限，无须在设置", Toast.LENGTH_SHORT).show();
                } else {
                    activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName())));
                }
                break;
            case 5: // 5. 使用统计
                if (GuardAppUtils.isRapidClick()) return;
                if (activity.hasUsageStatsPermission()) {
                    Toast.makeText(activity, "已获得权限，无须在设置", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                break;
            // Modes 6, 7 and 8, like mode 0, run without the rapid-click check.
            case 6: // 自启动权限
                text = "操作指南：\n\n1. 打开系统设置\n2. 进入【应用管理】找到【轻变计划】\n3. 在【权限】相关设置中，启用【自启动】";
                // Declared in the switch block's scope, so mode 7 reuses this same variable by
                // plain assignment.
                Intent intent = new Intent();
                try {
                    boolean supported = true;
                    // romVendor is compared case-sensitively with lowercase names; a null value
                    // makes the String switch throw NullPointerException, which the catch below
                    // turns into the generic fallback. Unlisted vendors set supported to false and
                    // keep the generic text assigned above.
                    switch (activity.romVendor) {
                        case "huawei":
                            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$AppAndNotificationDashboardActivity"));
                            text = "操作指南：\n\n1. 找到【应用启动管理】\n2. 找到【轻变计划】，关闭自动管理\n3. 启用【允许自启动】和【允许后台活动】";
                            break;
                        case "xiaomi": case "redmi":
                            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                            text = "操作指南：\n\n1. 找到【轻变计划】\n2. 允许其【自启动】";
                            break;
                        case "vivo":
                            intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity"));
                            text = "操作指南：\n\n1. 找到【轻变计划】\n2. 查看【所有权限】\n3. 启用【自启动】";
                            break;
                        case "oppo":
                            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"));
                            text = "操作指南：\n\n1. 找到【耗电管理】\n2. 启用【允许完全后台行为】\n3. 启用【允许应用自启动】";
                            break;
                        case "meizu":
                            intent.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.ui.app.AppManagementActivity"));
                            text = "操作指南：\n\n1. 打开【应用启动管理】\n2. 找到【轻变计划】，关闭自动管理\n3. 启用【允许自启动】和【允许后台活动】";
                            break;
                        default:
                            supported = false;
                            break;
                    }
                    // For a listed vendor the component is started and the guide queued; if
                    // startActivity throws, for example because that component is absent on the
                    // device, control reaches openAppPermissionSettings with the vendor text
                    // already chosen. Example: romVendor vivo on a device without the vivo
                    // permission manager gets the vivo three-step guide over the app permission
                    // settings screen.
                    if (supported) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        activity.scheduleDelayedCheck(0, text);
                        return;
                    }
                } catch (Exception ignored) {}
                activity.openAppPermissionSettings(text);
                break;
            case 7: // 省电策略
                text = "操作指南：\n\n1. 打开系统设置\n2. 进入【应用管理】选择 轻变计划\n3. 在【电池】或【耗电】相关选项中，调整为【不限制】、【允许后台运行】或【允许高耗电】";
                // Same pattern as mode 6 but with battery-related components; here redmi and
                // xiaomi get different targets and texts, while mode 6 gives them one shared
                // branch.
                intent = new Intent();
                try {
                    boolean supported = true;
                    switch (activity.romVendor) {
                        case "redmi":
                            intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
                            text = "操作指南：\n\n1. 进入【应用详情】选择【省电策略】\n2. 将【轻变计划】设置为【无限制】";
                            break;
                        case "xiaomi":
                            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.powercenter.legacypowerrank.PowerDetailActivity"));
                            text = "操作指南：\n\n1. 打开【电量消耗】或【耗电详情】\n2. 设置为【无限制】";
                            break;
                        case "huawei":
                            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$AppAndNotificationDashboardActivity"));
                            text = "操作指南：\n\n1. 进入【应用和服务】\n2. 打开【应用启动管理】找到 轻变计划\n3. 启用【允许自启动】和【允许后台活动】";
                            break;
                        case "meizu":
                            intent.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.ui.app.AppManagementActivity"));
                            text = "操作指南：\n\n1. 打开【应用启动管理】\n2. 找到【轻变计划】，关闭自动管理\n3. 启用【允许自启动】和【允许后台活动】";
                            break;
                        case "vivo":
                            intent.setComponent(new ComponentName("com.iqoo.powersaving", "com.iqoo.powersaving.PowerSavingManagerActivity"));
                            text = "操作指南：\n\n1. 进入【后台耗电管理】\n2. 启用【允许后台高耗电】";
                            break;
                        case "oppo":
                            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"));
                            text = "操作指南：\n\n1. 进入【耗电管理】\n2. 启用【允许完全后台行为】\n3. 启用【允许应用自启动】";
                            break;
                        default:
                            supported = false;
                            break;
                    }
                    if (supported) {
                        // Each supported vendor gets the package_name extra; only redmi also gets
                        // package_label, filled from the app_name string resource.
                        intent.putExtra("package_name", activity.getPackageName());
                        if ("redmi".equals(activity.romVendor)) intent.putExtra("package_label", activity.getString(R.string.app_name));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        activity.scheduleDelayedCheck(0, text);
                        return;
                    }
                } catch (Exception ignored) {}
                activity.openAppPermissionSettings(text);
                break;
            case 8: // 后台弹出
                String guide;

                // Mode 8 starts no vendor component; romVendor only picks the guide text, which is
                // then handed to openAppPermissionSettings.
                switch (activity.romVendor) {

                    case "xiaomi":
                    case "redmi":
                        guide = "操作指南：\n\n1. 点击【权限管理】\n2. 进入【其他权限】\n3. 允许【后台弹出界面】";
                        break;

                    case "vivo":
                        guide = "操作指南：\n\n1. 点击【权限】>【所有权限】\n2. 允许【后台弹出界面】";
                        break;

                    case "huawei":
                        guide = "操作指南：\n\n1. 打开应用详情页\n2. 点击【其他权限】\n3. 允许【后台弹窗】";
                        break;

                    case "oppo":
                        guide = "操作指南：\n\n1. 打开系统设置\n2. 点击【应用】>【特殊应用权限】\n3. 允许【后台弹出界面】";
                        break;

                    default:
                        guide = "操作指南：\n\n" +
                                "1. 打开系统设置\n" +
                                "2. 进入【权限管理】、【隐私权限】或【特殊权限】\n" +
                                "3. 启用【后台弹出界面】\n\n" +
                                "注意：不同品牌界面可能略有差异";
                        break;
                }

                activity.openAppPermissionSettings(guide);
                break;
            // Reached for any mode outside 0 to 8, for example 9 or a negative value.
            default: // 无障碍服务权限
                if (GuardAppUtils.isRapidClick()) return;

                // 1. 先检查一下
                activity.isAccessibilityServiceEnabled();

                // 2. 直接打开系统的无障碍设置
                Intent accessibilityIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                accessibilityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(accessibilityIntent);

                // 3. 提示用户找哪个名字
                activity.scheduleDelayedCheck(0, "操作指南：\n\n1. 找到【已下载的服务】\n2. 找到【轻变计划】并开启\n\n注意：无需开启【快捷方式】或【快速启动】");

                break;


        }
    }
}
