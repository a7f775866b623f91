/*
 * Shows a numbered list of the permissions and settings the app depends on, with a status dot and
 * a click action on each row. onCreate first checks the guardian lock: if the guard is on and
 * locked and no pass is active for this action, it launches the unlock screen and finishes.
 * Otherwise it maps the device brand to a vendor key and builds the list. onResume clears and
 * rebuilds the list, so returning from a settings page shows the current status. Rows run
 * PermissionGuideTask with per-row codes, and openAppPermissionSettings opens a settings page and
 * schedules a check 300 ms later.
 */
package com.lorvolia.app;

import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.lorvolia.app.model.GuardianAction;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.GuardianLockUtil;

import java.io.File;

public class PermissionActivity extends AppCompatActivity {

    public LinearLayout itemContainer;
    /**
     * Lower-case vendor key derived from Build.BRAND. It selects the vendor branch in
     * openAppPermissionSettings and decides whether populateItems adds the extra row 10.
     */
    public String romVendor;
    /**
     * Set just before leaving for the unlock screen; onResume returns early while it is true.
     */
    public boolean unlockPending = false;

    /**
     * Request code of the permission requests started from this screen's rows.
     */
    public static int defaultCode = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        // The lock applies only while the guard runs and the guardian lock is on. An active pass
        // for OPEN_PERMISSION_SETTINGS lets the screen open without unlocking.
        if (GuardAppUtils.isGuardRunning(this) && GuardianLockUtil.isGuardianLocked(this)) {
            GuardianAction action = GuardianAction.OPEN_PERMISSION_SETTINGS;
            if (!GuardianLockUtil.isActionPassActive(this, action)) {
                unlockPending = true;
                GuardianUnlockActivity.launch(
                    this,
                    action,
                    this.getPackageName(),
                    "权限设置",
                    "进入轻变计划权限设置",
                    null
                );
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_permission);

        // 检测 ROM
        String brand = Build.BRAND;
        if (brand != null) {
            String b = brand.toLowerCase();
            switch (b) {
                case "poco":
                    romVendor = "xiaomi";
                    break;
                case "honor":
                    romVendor = "huawei";
                    break;
                case "oneplus":
                case "realme":
                    romVendor = "oppo";
                    break;
                case "iqoo":
                    romVendor = "vivo";
                    break;
                default:
                    romVendor = b;
                    break;
            }
        } else {
            romVendor = "xiaomi";
        }

        GuardAppUtils.applyTopInsets(findViewById(R.id.header_card));
        GuardAppUtils.applyBottomInsets(findViewById(R.id.content_container));

        ((TextView) findViewById(R.id.title_text)).setText("权限设置");

        findViewById(R.id.back_button).setOnClickListener((v) -> { finish(); });

        itemContainer = findViewById(R.id.item_container);
        itemContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.register_out));

        findViewById(R.id.btn_test_notification).setOnClickListener(new PermissionClickListener(this, 1));

        populateItems();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first show the list is built twice;
        // removeAllViews runs first so the rows do not double.
        if (unlockPending) {
            return;
        }
        // 返回页面时刷新权限状态
        if (itemContainer != null) {
            itemContainer.removeAllViews();
            populateItems();
        }
    }

    public final void populateItems() {
        // 关键权限
        boolean hasNotification;
        // From API 33, notifications need the POST_NOTIFICATIONS runtime permission (0 is
        // PERMISSION_GRANTED). On older versions only the app's notification toggle is checked.
        if (Build.VERSION.SDK_INT >= 33) {
            hasNotification = ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == 0;
        } else {
            hasNotification = NotificationManagerCompat.from(this).areNotificationsEnabled();
        }
        boolean hasOverlay = Settings.canDrawOverlays(this);
        boolean hasUsageStats = hasUsageStatsPermission();
        addSectionHeader("关键权限");
        addPermissionRow(1, "通知权限", "未开启将无法显示守护状态，可能导致后台功能异常", hasNotification,
            new PermissionGuideTask(this, 2));
        addPermissionRow(2, "悬浮窗权限", "未开启将无法显示拦截界面，核心功能几乎无法使用", hasOverlay,
            new PermissionGuideTask(this, 4));
        addPermissionRow(3, "使用情况访问权限", "用于识别并统计应用使用情况，未开启将无法识别", hasUsageStats,
            new PermissionGuideTask(this, 5));

        // 稳定运行
        addSectionHeader("稳定运行（重要）");

        // A null status marks rows whose state the code does not read; they get the unknown icon.
        addPermissionRow(4, "自启动权限", "用于防止后台自动关闭等异常情况", null,
            new PermissionGuideTask(this, 6));

        addPermissionRow(5, "电池优化设置", "用于防止系统清理后台，请在电池优化中选择 允许完全后台运行 允许高耗电或无限制", null,
            new PermissionGuideTask(this, 7));

        addPermissionRow(6, "后台弹出页面", "用于弹出拦截页面。部分设备可能不提供该权限，请确保其他必要权限已开启", null,
            new PermissionGuideTask(this, 8));

        // 稳定增强
        addSectionHeader("稳定增强（可选）");
        addPermissionRow(7, "辅助服务权限", "仅用于识别当前正在使用的应用，未开启精准模式无法正常工作", isAccessibilityServiceEnabled(),
            new PermissionGuideTask(this, 9));
        addPermissionRow(8, "将app锁定在后台", "有效防止清理失效的问题", null,
            new PermissionGuideTask(this, 0));

        // 隐藏最近任务开关
        boolean hideRecents = getSharedPreferences("app_prefs", MODE_PRIVATE)
                .getBoolean("hide_recents", false);
        // The switch row uses its own layout and is numbered 9 by hand, following the eight rows
        // above.
        HideRecentsListener hideRecentsApplier = new HideRecentsListener(this);
        View hideRecentsRow = getLayoutInflater().inflate(R.layout.item_permission_switch, itemContainer, false);
        ((TextView) hideRecentsRow.findViewById(R.id.order_number)).setText("9");
        ((TextView) hideRecentsRow.findViewById(R.id.item_title)).setText("在后台切换界面中隐藏");
        ((TextView) hideRecentsRow.findViewById(R.id.desc_text)).setText("防止清理失效，但操作会自动关闭守护，建议先锁定后台。");
        SwitchCompat hideRecentsSwitch = hideRecentsRow.findViewById(R.id.item_switch);
        // The checked state is set before the listener is attached, so restoring the saved value
        // does not fire RecentsSwitchListener.
        hideRecentsSwitch.setChecked(hideRecents);
        hideRecentsSwitch.setOnCheckedChangeListener(new RecentsSwitchListener(this, hideRecentsApplier));
        itemContainer.addView(hideRecentsRow);

        // 部分厂商额外显示后台保活，壁纸守护序号随之后移
        int wallpaperOrder = 10;
        // Only four vendor keys get row 10, whose status is whether the app is exempt from battery
        // optimization (false when PowerManager is missing). The wallpaper row then moves from 10
        // to 11.
        switch (romVendor) {
            case "huawei":
            case "oppo":
            case "vivo":
            case "meizu":
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                boolean ignoring = pm != null && pm.isIgnoringBatteryOptimizations(getPackageName());
                addPermissionRow(10, "后台保活", "允许后台运行，防止被系统清理", ignoring,
                    new PermissionGuideTask(this, 1));
                wallpaperOrder = 11;
                break;
            default:
                break;
        }

        // 壁纸守护开关
        boolean guardEnabled = getSharedPreferences("guard_wallpaper_prefs", MODE_PRIVATE)
                .getBoolean("guard_enabled", false);
        File wp = new File(getFilesDir(), "guard_wallpaper.jpg");
        File wpVideo = new File(getFilesDir(), "guard_wallpaper.mp4");
        // The row shows green only when the preference is on and the image or the video file
        // exists; if it is enabled but neither file exists, it shows the red warning.
        addPermissionRow(wallpaperOrder, "壁纸守护", "如遇频繁失效时开启，让App运行更加稳定，防清理失效",
            guardEnabled && (wp.exists() || wpVideo.exists()),
            new PermissionGuideTask(this, 3));

    }

    /**
     * status has three states: null gives the unknown icon at 16 dp, false gives the warning icon
     * at 8 dp, and true gives the check icon at 16 dp. At density 3.0 that is 48 px or 24 px.
     */
    public final void addPermissionRow(int order, String title, String desc, Boolean status, Runnable onClick) {
        // Inflating against itemContainer without attaching gives the row layout params of the
        // container's type; addView at the end attaches it.
        View row = getLayoutInflater().inflate(R.layout.item_permission, itemContainer, false);

        ((TextView) row.findViewById(R.id.order_number)).setText(String.valueOf(order));
        ((TextView) row.findViewById(R.id.item_title)).setText(title);
        ((TextView) row.findViewById(R.id.desc_text)).setText(desc);

        ImageView dot = row.findViewById(R.id.status_dot);
        int sizeDp;
        if (status == null) {
            // 未知状态
            dot.setImageResource(R.drawable.ic_unknown_circle);
            sizeDp = 16;
        } else if (!status) {
            dot.setImageResource(R.drawable.ic_warning_red_circle);
            sizeDp = 8;
        } else {
            dot.setImageResource(R.drawable.ic_check_green_circle);
            sizeDp = 16;
        }
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                sizeDp, getResources().getDisplayMetrics());
        ViewGroup.LayoutParams lp = dot.getLayoutParams();
        lp.width = px;
        lp.height = px;
        dot.setLayoutParams(lp);

        row.setOnClickListener(v -> { onClick.run(); });

        itemContainer.addView(row);
    }

    /**
     * The header is 18 sp bold, with 12 dp padding at the sides, 16 dp above and 8 dp below.
     */
    public final void addSectionHeader(String title) {
        TextView tv = new TextView(this);
        tv.setText(title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        int px8 = dpToPx(8);
        int px12 = dpToPx(12);
        tv.setPadding(px12, dpToPx(16), px12, px8);
        itemContainer.addView(tv);
    }

    /**
     * Scales by display density and truncates: 8 dp at density 2.75 is 22.0, so 22 px; 3 dp is
     * 8.25, so 8 px.
     */
    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * 检测本应用的无障碍服务是否已开启
     */
    public final boolean isAccessibilityServiceEnabled() {
        try {
            int accessibilityEnabled = Settings.Secure.getInt(
                    getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            // The global accessibility switch must be 1. The method then does a case-insensitive
            // substring match of this app's flattened component name in the enabled-services list;
            // a missing list or any exception gives false.
            if (accessibilityEnabled == 1) {
                String services = Settings.Secure.getString(
                        getApplicationContext().getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (services != null) {
                    android.content.ComponentName serviceComp = new android.content.ComponentName(
                            this, AccessibilityMonitorService.class);
                    return services.toLowerCase().contains(serviceComp.flattenToString().toLowerCase());
                }
            }
        } catch (Exception ignored) {}
        return false;
    }

    public final boolean hasUsageStatsPermission() {
        try {
            AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
            // Only MODE_ALLOWED counts as granted. MODE_DEFAULT reads as not granted, and any
            // exception also returns false.
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 安全打开 App 权限详情页（如自启动），用 try/catch 包裹防止崩溃。
     */
    public final void openAppPermissionSettings(String permDesc) {
        boolean handled = false;
        try {
            // For this one vendor key, the code opens the vendor's permission editor by explicit
            // package and class. If startActivity throws, handled stays false and the generic page
            // below opens instead.
            if ("xiaomi".equals(romVendor)) {
                // 小米：直接打开 PermissionsEditorActivity
                Intent allow = new Intent("miui.intent.action.APP_PERM_EDITOR");
                allow.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity");
                allow.putExtra("extra_pkgname", getPackageName());
                allow.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(allow);
                handled = true;
                scheduleDelayedCheck(0, permDesc);
            }
        } catch (Exception ignored) {}
        // 其他情况：打开系统应用详情页
        if (!handled) {
            // Every other vendor, and a failed vendor attempt, lands on the system's application
            // details page for this package.
            Intent allow = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null));
            allow.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(allow);
            scheduleDelayedCheck(0, permDesc);
        }
    }

    public final void scheduleDelayedCheck(int order, String name) {
        // The no-argument Handler binds to the calling thread's looper, here the main thread.
        // After 300 ms a ScreenTask receives the name, the order and code 6; both callers pass
        // order 0.
        new Handler().postDelayed(new ScreenTask(this, name, order, 6), 300);
    }
}
