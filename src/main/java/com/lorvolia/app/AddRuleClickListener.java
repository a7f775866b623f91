/*
 * Handles the clicks on the add-rule screen, one instance per button, and mode picks the action: 0
 * closes the activity, 1 and 2 open PickAppActivity through the activity's two result launchers, 3
 * checks both picks and saves on the database executor, and any other value opens a system
 * settings page followed by a guide. The listener only reads the selection fields that
 * AddRuleResultCallback writes, so mode 2, mode 3 and the default branch depend on picks that came
 * back earlier. Every mode except 0 and 1 first drops the tap when GuardAppUtils.isRapidClick()
 * reports a repeated click.
 */
package com.lorvolia.app;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.ProAction;
import com.lorvolia.app.util.DispatchRunnable;
import com.lorvolia.app.util.GuardAppUtils;

import app.shim.DispatchTask;

public final class AddRuleClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; every value other than 0 to 3 takes the settings-guide
     * branch.
     */
    public final int mode;
    public final AddRuleActivity activity;

    public AddRuleClickListener(AddRuleActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AddRuleActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                activity.finish();
                return;
            }
            case 1: {
                Intent intent = new Intent(activity, PickAppActivity.class);
                // The picked app comes back through pickerLauncherA's callback, not through this
                // listener.
                activity.pickerLauncherA.launch(intent);
                return;
            }
            case 2: {
                if (!GuardAppUtils.isRapidClick()) {
                    // The second picker stays closed until packageNameB is set, and packageNameB
                    // is only set from a returned pick's packageName extra.
                    if (activity.packageNameB == null) {
                        Toast.makeText(activity, "请先选择娱乐App", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(activity, PickAppActivity.class);
                        activity.pickerLauncherB.launch(intent);
                    }
                }
                return;
            }
            case 3: {
                // Because of the short-circuit &&, requireProAction is only checked after the
                // rapid-click test passes, so a repeated tap never reaches it.
                if (!GuardAppUtils.isRapidClick() && GuardAppUtils.requireProAction(activity, ProAction.APP_RULES)) {
                    String entertainmentPackage = activity.packageNameB;
                    if (entertainmentPackage == null) {
                        Toast.makeText(activity, "请选择娱乐App", Toast.LENGTH_SHORT).show();
                    } else {
                        String growthPackage = activity.appNameB;
                        if (growthPackage == null) {
                            Toast.makeText(activity, "请选择成长App", Toast.LENGTH_SHORT).show();
                        } else if (entertainmentPackage.equals(growthPackage)) {
                            Toast.makeText(activity, "娱乐的App和成长App不能相同", Toast.LENGTH_SHORT).show();
                        } else {
                            AppDatabase database = AppDatabase.getInstance(activity);
                            // The save runs on AppDatabase.dbExecutor, which keeps the database
                            // work off the click thread; DispatchTask mode 3 receives both the
                            // activity and the database instance.
                            AppDatabase.dbExecutor.execute(new DispatchTask(activity, database, 3));
                        }
                    }
                }
                return;
            }
            default: {
                if (!GuardAppUtils.isRapidClick()) {
                    String appName = activity.appNameA;
                    // The guide text needs this display name, so without it nothing is opened.
                    if (appName == null) {
                        Toast.makeText(activity, "请先选择成长App", Toast.LENGTH_SHORT).show();
                    } else {
                        // appNameB holds the second pick's packageName extra and is used only by
                        // the app-details fallback below.
                        String packageName = activity.appNameB;
                        String brand = Build.BRAND;
                        String vendor;
                        // The brand is lower-cased before matching, e.g. "Realme" becomes "realme"
                        // and is then mapped to "oppo".
                        if (brand != null) {
                            vendor = brand.toLowerCase();
                            // Sub-brands share their parent vendor's settings screens
                            switch (vendor) {
                                case "oneplus":
                                case "realme":
                                    vendor = "oppo";
                                    break;
                                case "iqoo":
                                    vendor = "vivo";
                                    break;
                                case "poco":
                                    vendor = "xiaomi";
                                    break;
                                case "honor":
                                    vendor = "huawei";
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // A null brand is treated as "xiaomi", which has no case in the next
                            // switch, so it ends on the app-details fallback.
                            vendor = "xiaomi";
                        }

                        Intent intent = new Intent();
                        // This generic guide stays for brands without their own screen; each
                        // vendor case replaces it with steps for that vendor's screen.
                        String guide = "操作指南：\n\n1. 打开系统设置\n2. 进入【应用管理】找到【"
                                + appName
                                + "】\n3. 在【权限】相关设置中，找到【允许关联启动】";
                        // startActivity throws if the named component is not installed, e.g. on a
                        // device whose brand maps to "oppo" but which lacks that activity; the
                        // catch then moves on to the details screen.
                        try {
                            boolean hasSettingsPage = true;
                            switch (vendor) {
                                case "huawei":
                                    intent.setComponent(new ComponentName("com.android.settings",
                                            "com.android.settings.Settings$AppAndNotificationDashboardActivity"));
                                    guide = "操作指南：\n\n1. 找到【应用启动管理】\n2. 找到【" + appName
                                            + "】，关闭自动管理\n3. 启用【允许关联启动】";
                                    break;
                                case "oppo":
                                    intent.setComponent(new ComponentName("com.coloros.safecenter",
                                            "com.coloros.safecenter.startupapp.StartupAppListActivity"));
                                    guide = "操作指南：\n\n1. 找到【耗电管理】\n2. 启用【允许应用关联启动】";
                                    break;
                                case "meizu":
                                    intent.setComponent(new ComponentName("com.meizu.safe",
                                            "com.meizu.safe.ui.app.AppManagementActivity"));
                                    guide = "操作指南：\n\n1. 打开【应用启动管理】\n2. 找到【" + appName
                                            + "】，关闭自动管理\n3. 启用【允许关联启动】";
                                    break;
                                case "vivo":
                                    intent.setComponent(new ComponentName("com.vivo.appfilter",
                                            "com.vivo.appfilter.activity.StartupManagerActivityRom30"));
                                    guide = "操作指南：\n\n1. 打开【隐私】→【权限管理】→【权限】\n2. 找到【关联权限】并选择【" + appName
                                            + "】\n3. 启用【允许关联启动】";
                                    break;
                                // This case covers "xiaomi", "poco" (mapped to "xiaomi") and any
                                // unlisted brand: no component is set and the details screen is
                                // used instead.
                                default:
                                    hasSettingsPage = false;
                                    break;
                            }
                            if (hasSettingsPage) {
                                // NEW_TASK launches the settings screen in its own task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                                // DispatchRunnable mode 10 gets the guide 300 ms later, through a
                                // Handler on the clicking thread's looper; returning here skips
                                // the fallback.
                                new Handler().postDelayed(new DispatchRunnable(activity, guide, 10), 300L);
                                return;
                            }
                        } catch (Exception e) {
                            // Vendor screen unavailable; fall back to the app details screen
                        }
                        try {
                            Intent detailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            // The "package:" URI chooses which app's details page opens, here the
                            // second pick's package.
                            detailsIntent.setData(Uri.parse("package:" + packageName));
                            detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(detailsIntent);
                            if (guide != null) {
                                new Handler().postDelayed(new DispatchRunnable(activity, guide, 10), 300L);
                            }
                        } catch (Exception e) {
                            // The guide is still posted when no settings screen can be started, so
                            // the steps can be followed by hand.
                            if (guide != null) {
                                new Handler().postDelayed(new DispatchRunnable(activity, guide, 10), 300L);
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
