/*
 * Static helpers for an app-guard app. They list installed and launchable apps through
 * PackageManager, and they work out the foreground app and today's usage from UsageStatsManager.
 * They also gate paid features on the session user's capability set and build the app's dialogs.
 * Guard state lives in the "watchdog" SharedPreferences (enabled, mode, sense): isGuardRunning
 * checks the enabled flag against the live services and corrects it, while stopGuard clears it and
 * later posts a result callback. Two static fields hold shared state: the time of the last
 * accepted click, used by isRapidClick, and the single loading dialog managed by showLoading and
 * dismissLoading.
 */
package com.lorvolia.app.util;

import androidx.core.view.ViewCompat;
import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import androidx.core.content.ContextCompat;
import app.crop.DialogClickListener;
import app.ui.ClickDispatcher;
import com.bumptech.glide.signature.ObjectKey;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.lorvolia.app.AccessibilityGuardService;
import com.lorvolia.app.AccessibilityMonitorService;
import com.lorvolia.app.AppInfo;
import com.lorvolia.app.AppInfoList;
import com.lorvolia.app.AuthDelayedTask;
import com.lorvolia.app.DismissDialogListener;
import com.lorvolia.app.DialogButtonDismissListener;
import com.lorvolia.app.ForegroundWatcherService;
import com.lorvolia.app.PlanActionClickListener;
import com.lorvolia.app.ProUpgradeActivity;
import com.lorvolia.app.InputConfirmClickListener;
import com.lorvolia.app.R;
import com.lorvolia.app.ResultRunnable;
import com.lorvolia.app.UserSession;
import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.CapabilitySet;
import com.lorvolia.app.model.ProAction;
import com.lorvolia.app.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

/**
 * Declared abstract and holding only static members, it serves as a namespace that callers never
 * instantiate.
 */
public abstract class GuardAppUtils {

    /**
     * Epoch milliseconds of the last click that isRapidClick accepted. It is shared by every
     * caller, so a click on one screen blocks a click on another within the same 500 ms. It starts
     * at 0, so the first click always passes.
     */
    public static long lastClickTime;
    /**
     * The one loading dialog at a time. showLoading refuses to build a second while this one is
     * showing, and dismissLoading nulls it only when it was showing.
     */
    public static AlertDialog loadingDialog;

    /**
     * Keeps, in iterator order, only the package names from the list that have a launch intent,
     * and labels each with its application label; the icon is left null. Each element is cast to
     * String inside the try, so a missing package, a failed lookup or a non-String element is
     * skipped silently by the empty catch.
     */
    public static ArrayList getLaunchableApps(Context context, AppInfoList appInfoList) {
        PackageManager packageManager = context.getPackageManager();
        ArrayList arrayList = new ArrayList();
        HashSet hashSet = new HashSet();
        Iterator it = appInfoList.iterator();
        while (it.hasNext()) {
            String packageName = (String) it.next();
            try {
                // A null launch intent means the package has no launchable entry, so it is left
                // out of the result.
                if (packageManager.getLaunchIntentForPackage(packageName) != null) {
                    CharSequence applicationLabel = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));
                    arrayList.add(new AppInfo(null, applicationLabel.toString(), packageName));
                    hashSet.add(packageName);
                }
            } catch (Exception ignored) {
            }
        }
        return arrayList;
    }

    /**
     * Queries only visible calendars and returns the id of the first row flagged primary, or else
     * the first visible row's id. It returns -1 when the cursor is null or empty, or when the
     * query throws, for example a SecurityException without calendar permission. The
     * try-with-resources closes the cursor on every path, including the early return.
     */
    public static long getCalendarId(ContentResolver resolver) {
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        // The projection order fixes the column indexes the loop reads by position: 0 is _id and 1
        // is isPrimary.
        String[] projection = {"_id", "isPrimary"};
        try (Cursor cursor = resolver.query(uri, projection, "visible = 1", null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // 优先返回主日历，否则返回第一个可见日历
                do {
                    long calendarId = cursor.getLong(0);
                    if (cursor.getInt(1) == 1) {
                        return calendarId;
                    }
                } while (cursor.moveToNext());
                // When the scan finds no primary calendar, the loop leaves the cursor past the
                // last row, so it must move back before reading the fallback id from the first
                // row.
                cursor.moveToFirst();
                return cursor.getLong(0);
            }
        } catch (Exception ignored) {
        }
        return -1L;
    }

    /**
     * Lists every activity answering MAIN with the LAUNCHER category, leaving out this app's own
     * package and any package in the given set; a null set excludes nothing else. One AppInfo is
     * added per matching activity, so a package with two launcher activities appears twice. Icons
     * are left null.
     */
    public static ArrayList getLauncherApps(Context context, HashSet hashSet) {
        PackageManager packageManager = context.getPackageManager();
        ArrayList arrayList = new ArrayList();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // MATCH_ALL asks PackageManager to skip the filtering it would otherwise apply to the
        // matches.
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        for (ResolveInfo resolveInfo : queryIntentActivities) {
            String packageName = resolveInfo.activityInfo.packageName;
            if (!packageName.equals(context.getPackageName()) && (hashSet == null || !hashSet.contains(packageName))) {
                String label = resolveInfo.loadLabel(packageManager).toString();
                arrayList.add(new AppInfo(null, label, packageName));
            }
        }
        return arrayList;
    }

    /**
     * Priorities 0, 1 and 2 have their own ARGB colour; any other value, including negatives, gets
     * the last one. The constants are negative because the alpha byte sets the sign bit. Keep the
     * indexes in step with priorityLabel.
     */
    public static int priorityColor(int p) {
        if (p == 0) {
            return -45745;
        }
        if (p == 1) {
            return -22208;
        }
        if (p == 2) {
            return -15681151;
        }
        return -7035976;
    }

    /**
     * Uses the same indexes as priorityColor: 0 high, 1 medium, 2 low, and everything else
     * means no priority.
     */
    public static String priorityLabel(int p) {
        if (p == 0) {
            return "高优先级";
        }
        if (p == 1) {
            return "中优先级";
        }
        if (p == 2) {
            return "低优先级";
        }
        return "无优先级";
    }

    /**
     * Scans only the last 2000 ms of usage events and returns the package with the latest
     * MOVE_TO_FOREGROUND event. For example, foreground events for A at now-1500 and B at now-300
     * give B. If nothing moved to the foreground in that window, the result is null, even while an
     * app stays in front. The result is also null when the usage service or its event list is
     * unavailable.
     */
    public static String getForegroundPackage(Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        long startTime = currentTimeMillis - 2000L;
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usageStatsManager == null) {
            return null;
        }
        UsageEvents queryEvents = usageStatsManager.queryEvents(startTime, currentTimeMillis);
        if (queryEvents == null) {
            return null;
        }
        // A single Event object is reused, and getNextEvent overwrites it in place, so each value
        // the loop needs is copied into locals before the next call.
        UsageEvents.Event event = new UsageEvents.Event();
        long latestTimestamp = 0;
        String packageName = null;
        while (queryEvents.hasNextEvent()) {
            queryEvents.getNextEvent(event);
            // Strictly greater means that, of two events with the same timestamp, the first one
            // seen is kept.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND && event.getTimeStamp() > latestTimestamp) {
                latestTimestamp = event.getTimeStamp();
                packageName = event.getPackageName();
            }
        }
        // 魅族系统会把系统界面报告为前台应用，此时视为无法判断
        if (Build.BRAND.equalsIgnoreCase("meizu") && (packageName == null || packageName.equals("android") || packageName.startsWith("com.meizu."))) {
            return null;
        }
        return packageName;
    }

    /**
     * Pairs each MOVE_TO_FOREGROUND with the next MOVE_TO_BACKGROUND for this package, counting
     * from local midnight in DateUtils.systemZone until now. A session still open now, or one that began
     * before midnight, adds nothing. Example: foreground at 10:00, background at 10:05, foreground
     * at 10:20 still open gives 300000.
     */
    public static long getUsageMillisToday(Context context, String packageName) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long currentTimeMillis = System.currentTimeMillis();
        ZoneId zone = DateUtils.systemZone;
        UsageEvents queryEvents = usageStatsManager.queryEvents(LocalDate.now(zone).atStartOfDay(zone).toInstant().toEpochMilli(), currentTimeMillis);
        if (queryEvents == null) {
            return 0L;
        }
        UsageEvents.Event event = new UsageEvents.Event();
        long totalMillis = 0;
        long foregroundStart = 0;
        while (queryEvents.hasNextEvent()) {
            queryEvents.getNextEvent(event);
            // Events for other packages are skipped without touching foregroundStart, so another
            // app coming to the front does not close this package's open session.
            if (event.getPackageName() != null && event.getPackageName().equals(packageName)) {
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    // A second foreground event before any background event overwrites the start,
                    // so the earlier stretch is dropped. Example: foreground at 10:00, foreground
                    // at 10:02 and background at 10:05 count 3 minutes, not 5.
                    foregroundStart = event.getTimeStamp();
                } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND && foregroundStart > 0) {
                    totalMillis += event.getTimeStamp() - foregroundStart;
                    foregroundStart = 0;
                }
            }
        }
        return totalMillis;
    }

    /**
     * validTimestamp is in epoch seconds, compared against currentTimeMillis / 1000. Values at or
     * above the fixed threshold read as lifetime. A positive past value returns dateText with an
     * expired suffix, and a positive future value returns dateText with a valid-until prefix. Zero
     * or negative returns an empty string. dateText is formatted by the caller and is never
     * derived from the timestamp here.
     */
    public static String formatValidity(long validTimestamp, String dateText) {
        if (validTimestamp >= 3276729600L) {
            return "终身有效";
        }
        long nowSeconds = (System.currentTimeMillis() / 1000L);
        // Strict less-than: a timestamp equal to the current second still shows as valid here,
        // whereas currentCapabilities already treats that same second as expired.
        if (validTimestamp > 0 && validTimestamp < nowSeconds) {
            return dateText + "（已到期）";
        } else if (validTimestamp > 0) {
            return "有效期至 " + dateText;
        }
        return "";
    }

    /**
     * Requires the global accessibility switch to be 1, and then an exact match of this app's
     * AccessibilityMonitorService flattened component name within the colon-separated
     * enabled_accessibility_services list. Every other outcome, including an empty list or a
     * missing setting, gives false.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        ComponentName componentName = new ComponentName(context, AccessibilityMonitorService.class);
        String serviceName = componentName.flattenToString();
        try {
            // getInt without a default value throws SettingNotFoundException when the key is
            // absent, and the catch below turns that into false.
            if (android.provider.Settings.Secure.getInt(context.getContentResolver(), "accessibility_enabled") == 1) {
                String enabledServices = android.provider.Settings.Secure.getString(context.getContentResolver(), "enabled_accessibility_services");
                if (TextUtils.isEmpty(enabledServices)) {
                    return false;
                }
                TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
                splitter.setString(enabledServices);
                while (splitter.hasNext()) {
                    if (serviceName.equals(splitter.next())) {
                        return true;
                    }
                }
            }
        } catch (android.provider.Settings.SettingNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Null, empty, or only characters that String.trim strips (code points up to U+0020) all count
     * as blank.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * Returns true when the current capabilities allow the action. Otherwise it starts
     * ProUpgradeActivity with the enum name under the "action" extra and returns false, so callers
     * should go on only when the result is true.
     */
    public static boolean requireProAction(Context context, ProAction proAction) {
        if (hasCapability(proAction)) {
            return true;
        }

        Intent intent = new Intent(context, ProUpgradeActivity.class);
        intent.putExtra("action", proAction.name());
        context.startActivity(intent);
        return false;
    }

    /**
     * Reads flags from the set returned by currentCapabilities, so the answer depends on membership
     * being active. Actions not listed here are always false.
     */
    public static boolean hasCapability(ProAction action) {
        CapabilitySet set = currentCapabilities();
        switch (action) {
            case CUSTOM_THEME:
                return set.custom_theme;
            case CUSTOM_SKIN:
                return set.custom_skin;
            case CUSTOM_QUOTES:
                return set.custom_quotes;
            case TODAY_PLAN_INTERCEPT:
                return set.today_plan_intercept;
            case CUSTOM_GUARDIAN_RULES:
                return set.custom_guardian_rules;
            case APP_RULES:
                return set.app_rules;
            case CLOSE_GUARDIAN_PROMISE:
                return set.close_guardian_promise;
            case FRIEND_SUPERVISION:
                return set.friend_supervision;
            case UNLIMITED_GUARD_APPS:
                // This case is derived from a count rather than a flag: an appLimit of 1 or less
                // gives false, and 2 or more gives true.
                return set.appLimit > 1;
            case HIGH_DATA_STATISTICS:
                return set.high_data_statistics;
            case DATA_STATISTICS:
                return set.data_statistics;
            case EXPORT_DATA:
                return set.export_data;
            case SHARE_WEEKLY_REPORT:
                return set.share_weekly_report;
            case UPLOAD_INTERCEPTED_DATA:
                return set.upload_intercepted_data;
            case SCHEDULE_REMINDERS:
                return set.schedule_reminders;
            case ADULT_ADHD_ASSESSMENT:
                return set.adult_adhd_assessment;
            default:
                return false;
        }
    }

    /**
     * Returns the session user's own CapabilitySet only when its pro flag is set and
     * validTimestamp is either zero or less, or later than the current second. Every other case
     * returns CapabilitySet.empty(), including no user, no capabilities, pro unset, or a timestamp
     * at or before now. For example, validTimestamp equal to the current second already counts as
     * expired.
     */
    public static CapabilitySet currentCapabilities() {
        UserInfo info = UserSession.getUserInfo();
        if (info != null) {
            CapabilitySet capabilities = info.capabilities;
            if (capabilities != null) {
                if (capabilities.pro) {
                    long nowSeconds = System.currentTimeMillis() / 1000L;
                    long validTimestamp = capabilities.validTimestamp;
                    // 有效期不大于 0 表示不限期
                    if (validTimestamp <= 0L || nowSeconds < validTimestamp) {
                        return capabilities;
                    }
                }
                return CapabilitySet.empty();
            }
        }
        return CapabilitySet.empty();
    }

    /**
     * Goes through currentCapabilities, so an expired or non-pro user never counts as lifetime,
     * whatever proType holds.
     */
    public static boolean isLifetime() {
        return "LIFETIME".equals(currentCapabilities().proType);
    }

    /**
     * Ignores the pro flag and looks only at validTimestamp, using the same boundary as
     * currentCapabilities. No user, no capabilities or a timestamp of zero or less all give false.
     */
    public static boolean isProExpired() {
        UserInfo info = UserSession.getUserInfo();
        if (info != null) {
            CapabilitySet capabilities = info.capabilities;
            if (capabilities != null) {
                if (capabilities.validTimestamp <= 0L) {
                    return false;
                }
                if (System.currentTimeMillis() / 1000L >= capabilities.validTimestamp) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true for a call within 500 ms of the last accepted click and leaves the timestamp
     * unchanged, so the window runs from the last accepted click rather than sliding. Example:
     * clicks at t, t+400 and t+600 are accepted, rejected and accepted (600 - 0 is at least 500).
     */
    public static boolean isRapidClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500L) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Reads the stored enabled flag, then checks the live service for the stored mode. On a
     * mismatch it writes enabled=false and returns false, so even a status check can change the
     * preferences. A mode other than accessibility or polling returns the stored flag unchecked.
     */
    public static boolean isGuardRunning(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("watchdog", Context.MODE_PRIVATE);
        boolean enabled = prefs.getBoolean("enabled", false);
        if (!enabled) return false;
        String mode = getGuardMode(context);
        // 开关已打开但对应服务未运行时，同步修正开关状态
        if ("accessibility".equals(mode)) {
            // Accessibility mode needs both the system setting to list the service and the
            // service's static running flag to be set; either one alone is not enough.
            if (!isAccessibilityEnabled(context) || !AccessibilityMonitorService.running) {
                prefs.edit().putBoolean("enabled", false).apply();
                return false;
            }
        } else if ("polling".equals(mode)) {
            if (!ForegroundWatcherService.running) {
                prefs.edit().putBoolean("enabled", false).apply();
                return false;
            }
        }
        return enabled;
    }

    /**
     * Defaults to "polling" when no mode has been saved, so an unset mode behaves as polling in
     * isGuardRunning, showModeSelectDialog and stopGuard.
     */
    public static String getGuardMode(Context context) {
        return context.getSharedPreferences("watchdog", Context.MODE_PRIVATE).getString("mode", "polling");
    }

    /**
     * Prefers the local file from getAvatarFile for this uuid, and uses avatarUrl only when that
     * file is absent. With neither a file nor a non-empty URL it does nothing, leaving the view's
     * current image in place. Both paths crop to a circle and cross-fade. Only the network path
     * attaches AvatarLoader, built from the context, URL and uuid, as the Glide request listener.
     */
    public static void loadAvatar(Context context, ImageView targetImageView, String uuid, String avatarUrl) {
        File avatarFile = getAvatarFile(context, uuid);

        // 如果本地缓存头像存在
        if (avatarFile.exists()) {
            RequestBuilder<Drawable> builder = Glide.with(context).load(avatarFile)
                    .transform(new CircleCrop());
            DrawableTransitionOptions fadeOptions = new DrawableTransitionOptions();
            fadeOptions.crossFade();
            // The memory cache is skipped, so a file rewritten at the same path is decoded again
            // rather than served from memory. The disk cache is still used, keyed by the
            // modification-time signature.
            builder.transition(fadeOptions)
                    .signature(new ObjectKey(avatarFile.lastModified())) // 以修改时间作为签名，文件更新后不再使用旧图
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(true)
                    .into(targetImageView);
            Log.d("AvatarCacheManager", "加载本地头像：" + avatarFile.getAbsolutePath());
            return;
        }

        // 加载网络头像
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            RequestManager requestManager = Glide.with(context);
            RequestBuilder<Drawable> builder = requestManager.asDrawable()
                    .load(avatarUrl).transform(new CircleCrop());
            DrawableTransitionOptions fadeOptions = new DrawableTransitionOptions();
            fadeOptions.crossFade();
            // The listener is registered before into(), so it is in place for this request's
            // result.
            builder.transition(fadeOptions).listener(new AvatarLoader(context, avatarUrl, uuid)).into(targetImageView);
        }
    }

    /**
     * Decodes in two passes. The first reads only the bounds. The second decodes with a coarse
     * sample size in RGB_565, and the bitmap is then scaled exactly so that it covers the target
     * box; one side can end up larger than the target. The fallback is returned when the file is
     * missing, when decoding yields null, or when anything is thrown, including OutOfMemoryError,
     * since Throwable is caught.
     */
    public static Drawable decodeScaledDrawable(Context context, File file, int targetWidth, int targetHeight, Drawable fallback) {
        try {
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills
                // outWidth and outHeight.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                int outWidth = options.outWidth;
                int outHeight = options.outHeight;
                // 先按采样率粗略缩小，避免解码过大的图片
                options.inSampleSize = Math.max(outHeight <= targetHeight && outWidth <= targetWidth ? 1
                        : Math.min(Math.round((float) outHeight / targetHeight), Math.round((float) outWidth / targetWidth)), 1);
                // The sample size above is the smaller of the rounded height and width ratios,
                // kept at least 1. Example: 4000x3000 into 1000x800 gives min(round(3.75)=4, 4)=4,
                // which decodes to 1000x750. 1200x300 into the same box gives min(0, 1)=0, which
                // is raised to 1.
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float widthF = width;
                    float heightF = height;
                    // 再按铺满目标区域的比例精确缩放
                    float scale = Math.max(targetWidth / widthF, targetHeight / heightF);
                    // Scale takes the larger ratio so that the image fills the box. Continuing the
                    // example: 1000x750 into 1000x800 gives max(1.0, 1.0667)=1.0667, which yields
                    // 1067x800.
                    int scaledWidth = Math.round(widthF * scale);
                    int scaledHeight = Math.round(heightF * scale);
                    if (scaledWidth != width || scaledHeight != height) {
                        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                        // createScaledBitmap can hand back its source. Recycling only when a new
                        // bitmap was made keeps the returned bitmap usable, while freeing the
                        // intermediate one.
                        if (scaled != bitmap) {
                            bitmap.recycle();
                        }
                        bitmap = scaled;
                    }
                    return new BitmapDrawable(context.getResources(), bitmap);
                }
            }
        } catch (Throwable ignored) {
        }
        return fallback;
    }

    /**
     * Parses the JSON list stored under InterceptedApps, using an empty array when nothing is
     * saved, with the list type supplied by AppInfoListType. Icons are not part of the stored
     * JSON: each entry gets its icon attached after parsing.
     */
    public static List getInterceptedApps(Context context) {
        String json = context.getSharedPreferences("InterceptPrefs", Context.MODE_PRIVATE).getString("InterceptedApps", "[]");
        List<AppInfo> apps = new Gson().fromJson(json, new AppInfoListType().getType());
        PackageManager packageManager = context.getPackageManager();
        for (AppInfo info : apps) {
            try {
                info.setIcon(packageManager.getApplicationIcon(info.getPackageName()));
            } catch (PackageManager.NameNotFoundException e) {
                // A package that is no longer installed gets a bundled drawable instead, so every
                // returned entry has an icon set.
                info.setIcon(ContextCompat.getDrawable(context, 2131165414));
            }
        }
        return apps;
    }

    /**
     * Serialises the whole list with Gson into one string, so each save replaces the entire stored
     * list; loadReminders reads the same file and key.
     */
    public static void saveReminders(Context context, List list) {
        context.getSharedPreferences("local_reminders", Context.MODE_PRIVATE).edit()
                .putString("reminder_list", new Gson().toJson(list)).apply();
    }

    /**
     * A new empty list is returned only when nothing has ever been saved; otherwise Gson parses
     * the stored string with the type from ReminderListType.
     */
    public static List loadReminders(Context context) {
        String json = context.getSharedPreferences("local_reminders", Context.MODE_PRIVATE).getString("reminder_list", null);
        if (json == null) {
            return new ArrayList<>();
        }
        Type type = new ReminderListType().getType();
        return new Gson().fromJson(json, type);
    }

    /**
     * Builds only the path, creating nothing: one file per uuid in the internal files directory.
     * loadAvatar checks whether it exists.
     */
    public static File getAvatarFile(Context context, String uuid) {
        return new File(context.getFilesDir(), uuid + "_avatar.jpg");
    }

    /**
     * Makes the first occurrence of each bracketed title clickable with an AgreementLinkSpan,
     * using 0 for the user agreement and 1 for the privacy policy; a title absent from the text
     * gets no span. LinkMovementMethod is what routes taps to the spans, and the transparent
     * highlight hides the pressed background.
     */
    public static void setupAgreementText(TextView textView, String agreementText, AppCompatActivity hostActivity, boolean disableClick, AuthDelayedTask callback) {
        SpannableString spannable = new SpannableString(agreementText);

        int userAgreementStart = agreementText.indexOf("《用户协议》");
        int userAgreementEnd = userAgreementStart + "《用户协议》".length();
        int privacyPolicyStart = agreementText.indexOf("《隐私政策》");
        int privacyPolicyEnd = privacyPolicyStart + "《隐私政策》".length();

        // indexOf returns -1 for a missing title, which fails the start check. For a found title,
        // the end always lies within the text, so the start check is what decides.
        if (userAgreementStart >= 0 && userAgreementEnd <= agreementText.length()) {
            spannable.setSpan(new AgreementLinkSpan(hostActivity, 0), userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (privacyPolicyStart >= 0 && privacyPolicyEnd <= agreementText.length()) {
            spannable.setSpan(new AgreementLinkSpan(hostActivity, 1), privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(android.graphics.Color.TRANSPARENT);

        // A view-wide ClickDispatcher is installed only when disableClick is set and a callback is
        // given; otherwise the view keeps any listener it already had.
        if (disableClick && callback != null) {
            textView.setOnClickListener(new ClickDispatcher(19, callback));
        }
    }

    /**
     * The positive button is created with a null listener and given its real listener after the
     * dialog is shown. AlertDialog dismisses the dialog after a builder-set listener runs, whereas
     * the later PlanActionClickListener receives the dialog, the time picker and the callback, and
     * nothing dismisses on its behalf.
     */
    public static void showAddActionDialog(Context context, ReminderCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_plan_reminder, null);
        ReminderTimePicker timePicker = new ReminderTimePicker(context, dialogView);

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("新行动提醒")
                .setView(dialogView)
                .setPositiveButton("保存", null)
                .setNegativeButton("取消", new DialogButtonDismissListener(1))
                .create();

        showStyledDialog(alertDialog, context);

        // getButton returns null until the dialog has been shown; showStyledDialog has already
        // called show(), so this order is required.
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new PlanActionClickListener(timePicker, context, callback, alertDialog, 1));
    }

    /**
     * Builds a non-cancelable confirmation dialog with a text input. The HTML text, when not null,
     * is what gets displayed, yet the plain agreementText is always the value passed to
     * InputConfirmClickListener, together with the input, the error view, the dialog and
     * postAction. The displayed text and the text handed to the listener can therefore differ.
     */
    public static void showEditableDialog(Context context, String title, String actionNameText, String htmlAgreementText, String agreementText, Runnable postAction) {
        View dialogView = View.inflate(context, R.layout.dialog_agreement_confirm, null);

        TextView titleTextView = dialogView.findViewById(R.id.dialog_title);
        TextView agreementTextView = dialogView.findViewById(R.id.tv_agreement_content);
        TextView cancelButton = dialogView.findViewById(R.id.btn_cancel);
        TextView confirmButton = dialogView.findViewById(R.id.btn_confirm);
        TextView errorTextView = dialogView.findViewById(R.id.tv_error);
        EditText inputEditText = dialogView.findViewById(R.id.et_input_agreement);

        titleTextView.setText(title);
        confirmButton.setText(actionNameText);

        if (htmlAgreementText != null) {
            agreementTextView.setText(Html.fromHtml(htmlAgreementText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            agreementTextView.setText(agreementText);
        }

        // setCancelable(false) blocks the back key and outside taps, so the dialog's own buttons
        // are its only exits.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .setCancelable(false)
                .create();

        cancelButton.setOnClickListener(new DismissDialogListener(alertDialog, 2));

        confirmButton.setOnClickListener(new InputConfirmClickListener(inputEditText, agreementText, errorTextView, alertDialog, postAction));

        showStyledDialog(alertDialog, context);
    }

    /**
     * A call made while the loading dialog is showing returns at once and keeps the first message.
     * A null message shows the default text. The dialog is not cancelable, so it stays up until
     * dismissLoading runs.
     */
    public static void showLoading(Context context, String message) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);

        View view = View.inflate(context, R.layout.dialog_loading, null);
        TextView tvLoading = view.findViewById(R.id.tv_message);
        if (message != null) {
            tvLoading.setText(message);
        } else {
            tvLoading.setText("加载中...");
        }
        builder.setView(view);

        loadingDialog = builder.create();

        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
        }
        loadingDialog.show();
    }

    /**
     * The field is cleared only when the dialog was showing. A reference to a dialog dismissed
     * some other way stays, and showLoading replaces it later because it checks isShowing.
     */
    public static void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Reads mode and sense (sense defaults to "low") and marks the matching option of each pair as
     * selected, with the selected icon. Any stored value other than accessibility or high selects
     * polling or low. Each pair shares one ClickDispatcher over its array. Confirm passes both
     * arrays, the first option of each, the start button, the fab flag and the dialog to
     * GuardModeClickListener.
     */
    public static void showModeSelectDialog(Context context, Button startButton, boolean isFromFab) {
        SharedPreferences prefs = context.getSharedPreferences("watchdog", Context.MODE_PRIVATE);
        String mode = getGuardMode(context);
        String sense = prefs.getString("sense", "low");

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_mode_select, null);

        TextView accessibilityText = view.findViewById(R.id.accessibility_mode_text);
        TextView pollingText = view.findViewById(R.id.polling_mode_text);
        TextView highSenseText = view.findViewById(R.id.high_sense_text);
        TextView lowSenseText = view.findViewById(R.id.low_sense_text);
        ImageView closeButton = view.findViewById(R.id.close_button);
        Button confirmButton = view.findViewById(R.id.confirm_button);

        // The first element of each array is the accessibility or high option, and those same
        // views are also passed separately to the confirm listener.
        TextView[] modeTextViews = {accessibilityText, pollingText};
        TextView[] senseTextViews = {highSenseText, lowSenseText};

        TextView currentModeTextView = mode.equals("accessibility") ? accessibilityText : pollingText;
        for (TextView tv : modeTextViews) {
            boolean isSelected = tv == currentModeTextView;
            tv.setSelected(isSelected);
            tv.setCompoundDrawablesWithIntrinsicBounds(isSelected ? R.drawable.ic_selected : R.drawable.ic_unselected, 0, 0, 0);
        }

        TextView currentSenseTextView = sense.equals("high") ? highSenseText : lowSenseText;
        for (TextView tv : senseTextViews) {
            boolean isSelected = tv == currentSenseTextView;
            tv.setSelected(isSelected);
            tv.setCompoundDrawablesWithIntrinsicBounds(isSelected ? R.drawable.ic_selected : R.drawable.ic_unselected, 0, 0, 0);
        }

        ClickDispatcher modeListener = new ClickDispatcher(20, modeTextViews);
        for (TextView tv : modeTextViews) {
            tv.setOnClickListener(modeListener);
        }

        ClickDispatcher senseListener = new ClickDispatcher(20, senseTextViews);
        for (TextView tv : senseTextViews) {
            tv.setOnClickListener(senseListener);
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(false)
                .create();

        closeButton.setOnClickListener(new DismissDialogListener(dialog, 3));

        confirmButton.setOnClickListener(new GuardModeClickListener(modeTextViews, senseTextViews, accessibilityText,
                highSenseText, context, startButton, isFromFab, dialog));

        showStyledDialog(dialog, context);
    }

    /**
     * A cancelable dialog: the positive button wraps postAction in a DialogClickListener, and the
     * negative button has a null listener, so it only closes the dialog.
     */
    public static void showConfirmDialog(Context context, String title, String message, Runnable postAction) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("确认", new DialogClickListener(6, postAction))
                .setNegativeButton("取消", null)
                .create();
        showStyledDialog(dialog, context);
    }

    /**
     * Shows the dialog, then sets its window background and width and recolours whichever standard
     * buttons exist.
     */
    public static void showStyledDialog(AlertDialog dialog, Context context) {
        // show() must come first, because getButton below returns null until the dialog has been
        // shown.
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
            // 宽度取屏幕宽度的 88% 与 420dp 中较小者
            int width = Math.min((int) (context.getResources().getDisplayMetrics().widthPixels * 0.88),
                    (int) (420.0F * context.getResources().getDisplayMetrics().density + 0.5F));
            // Example: a 1080 px screen at density 3 gives min(950, 1260)=950 px; a 2560 px screen
            // at density 2 gives min(2252, 840)=840 px.
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Each button is recoloured only when present, since a dialog built without builder
        // buttons returns null for them.
        if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, 2131034162));
        }
        if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, 2131034214));
        }
        if (dialog.getButton(AlertDialog.BUTTON_NEUTRAL) != null) {
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(context, 2131034214));
        }
    }

    /**
     * Does nothing while the activity is finishing. It shows the dialog when the update is forced,
     * when the version differs from the last one shown, when the last ignore date is not today, or
     * when forceShowDialog is set, and only if at least one of the three URLs is non-blank. Each
     * non-blank URL gets a visible button wired to DownloadLinkClickListener with index 0, 1 or 2.
     */
    public static void showUpdateDialog(Activity activity, String version, String changeLog, String gitHubDownloadUrl, String apkDownloadUrl, String targetVersionPageUrl, boolean isForceUpdate, boolean forceShowDialog) {
        if (activity.isFinishing()) {
            return;
        }

        SharedPreferences sharedPreferences = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // The day key is compared with last_ignore_date by plain string equality, so only an
        // identical key counts as the same day.
        String todayDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        String lastShownVersion = sharedPreferences.getString("last_shown_version", "");
        String lastIgnoreDate = sharedPreferences.getString("last_ignore_date", "");

        boolean isVersionChanged = !version.equals(lastShownVersion);
        boolean isSameDay = todayDate.equals(lastIgnoreDate);

        // Example: version equal to last_shown_version, last_ignore_date equal to today, and both
        // flags false makes every term false, so no dialog appears; any single difference shows
        // it.
        if (isForceUpdate || isVersionChanged || !isSameDay || forceShowDialog) {

            boolean isApkDownloadUrlBlank = isBlank(apkDownloadUrl);
            boolean isGitHubDownloadUrlBlank = isBlank(gitHubDownloadUrl);
            boolean isVersionPageUrlBlank = isBlank(targetVersionPageUrl);

            // If all download urls are blank, don't show dialog
            if (!isApkDownloadUrlBlank || !isGitHubDownloadUrlBlank || !isVersionPageUrlBlank) {

                View dialogView = View.inflate(activity, R.layout.dialog_upgrade, null);

                ImageView closeImageView = dialogView.findViewById(R.id.iv_close);
                TextView currentVersionTextView = dialogView.findViewById(R.id.tv_current_version);
                TextView newVersionTextView = dialogView.findViewById(R.id.tv_new_version);
                TextView updateDescriptionTextView = dialogView.findViewById(R.id.tv_update_description);
                TextView apkDownloadButton = dialogView.findViewById(R.id.btn_apk_download);
                TextView gitHubDownloadButton = dialogView.findViewById(R.id.btn_github_download);
                TextView versionPageButton = dialogView.findViewById(R.id.btn_versionpage_download);

                String appCurrentVersion = "3.8.2";
                currentVersionTextView.setText("当前版本：v" + appCurrentVersion);
                newVersionTextView.setText("最新版本：v" + version);
                updateDescriptionTextView.setText(!isBlank(changeLog) ? changeLog : "我们优化了体验，建议升级。");

                apkDownloadButton.setVisibility(isApkDownloadUrlBlank ? View.GONE : View.VISIBLE);
                gitHubDownloadButton.setVisibility(isGitHubDownloadUrlBlank ? View.GONE : View.VISIBLE);
                versionPageButton.setVisibility(isVersionPageUrlBlank ? View.GONE : View.VISIBLE);

                // A forced update cannot be cancelled with the back key or an outside tap, but the
                // close icon is wired either way and still dismisses it.
                AlertDialog dialog = new AlertDialog.Builder(activity).setView(dialogView).setCancelable(!isForceUpdate).create();

                closeImageView.setOnClickListener(new DismissDialogListener(dialog, 1));

                // The dismiss listener receives the force flag, the preferences and today's key,
                // so whatever it records is tied to the date computed above.
                dialog.setOnDismissListener(new IgnoreDateDismissListener(isForceUpdate, sharedPreferences, todayDate));

                apkDownloadButton.setOnClickListener(new DownloadLinkClickListener(activity, apkDownloadUrl, isForceUpdate, dialog, 0));
                gitHubDownloadButton.setOnClickListener(new DownloadLinkClickListener(activity, gitHubDownloadUrl, isForceUpdate, dialog, 1));
                versionPageButton.setOnClickListener(new DownloadLinkClickListener(activity, targetVersionPageUrl, isForceUpdate, dialog, 2));

                // last_shown_version is written only after the dialog is shown, so a blank-URL or
                // skipped call leaves the stored version unchanged.
                showStyledDialog(dialog, activity);

                // Update last shown version after showing the dialog
                sharedPreferences.edit().putString("last_shown_version", version).apply();
            }
        }
    }

    /**
     * Non-cancelable, with a single button whose DialogClickListener receives the activity.
     */
    public static void showAlert(Activity activity, String message) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("知道了", new DialogClickListener(7, activity))
                .create();
        showStyledDialog(dialog, activity);
    }

    /**
     * Copies the content behind the uri into one fixed cache file, creating the directory if
     * needed. Every call overwrites that same file, so a second call replaces the first copy. It
     * returns null after printing the stack trace when opening or copying throws.
     */
    public static File uriToFile(Context context, Uri uri) {
        File cacheDir = new File(context.getCacheDir(), "wallpaper");
        if (!cacheDir.exists()) cacheDir.mkdirs();

        File cacheFile = new File(cacheDir, "wallpaper_cache.jpg");

        try (InputStream in = context.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(cacheFile)) {

            byte[] buffer = new byte[4096];
            int bytesRead;
            // read returns -1 at the end of the stream; until then each chunk of up to 4096 bytes
            // is written with its actual length.
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
            return cacheFile;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts only when the fragment is attached and has an activity, so requireActivity cannot
     * throw here. DispatchRunnable then runs on that activity's UI thread.
     */
    public static void postToastSafely(Fragment fragment, String message) {
        if (fragment != null && fragment.isAdded() && fragment.getActivity() != null) {
            fragment.requireActivity().runOnUiThread(new DispatchRunnable(fragment, message, 11));
        }
    }

    /**
     * The destination is created or truncated by FileOutputStream. Both streams close even when
     * copying fails, and any IOException propagates to the caller.
     */
    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Epoch milliseconds of local midnight dayOffset days from today in DateUtils.systemZone: 0 is
     * today, -1 yesterday and 1 tomorrow. atStartOfDay with a zone takes the first valid time when
     * midnight falls in a gap.
     */
    public static long dayStartMillisOffset(int dayOffset) {
        ZoneId zone = DateUtils.systemZone;
        return LocalDate.now(zone).plusDays(dayOffset).atStartOfDay(zone).toInstant().toEpochMilli();
    }

    /**
     * Whole values print with no decimals and others with two. Example: 3.0 gives "3", 2.5 gives
     * "2.50" and 1/3 gives "0.33". String.format uses the default locale, so the decimal separator
     * can be a comma.
     */
    public static String formatNumber(double value) {
        if (value % 1.0 == 0.0) {
            return String.format("%.0f", value);
        }
        return String.format("%.2f", value);
    }

    /**
     * The bottom padding is read once, before any insets arrive, and handed to
     * PaddingInsetsListener with side flag 1. A view holds only one insets listener, so calling
     * applyTopInsets on the same view afterwards replaces this one.
     */
    public static void applyBottomInsets(View view) {
        int paddingBottom = view.getPaddingBottom();
        PaddingInsetsListener listener = new PaddingInsetsListener(paddingBottom, 1);
        ViewCompat.setOnApplyWindowInsetsListener(view, listener);
    }

    /**
     * Same as applyBottomInsets but for the top padding, with side flag 0; the last of the two
     * called on a view wins.
     */
    public static void applyTopInsets(View view) {
        int paddingTop = view.getPaddingTop();
        PaddingInsetsListener listener = new PaddingInsetsListener(paddingTop, 0);
        ViewCompat.setOnApplyWindowInsetsListener(view, listener);
    }

    /**
     * Tries to open the URL in the given package first. If that throws, for example when the
     * package has no matching activity, it opens the URL again without a package. The fallback is
     * not wrapped, so its exception propagates and skips the finish and dismiss below. dialog must
     * be non-null, because it is dismissed unconditionally.
     */
    public static void openLinkWithFallback(Activity activity, String url, String packageName, boolean finishActivity, AlertDialog dialog) {
        // isRapidClick runs first and records this click even when the URL then turns out to be
        // blank.
        if (isRapidClick() || isBlank(url)) {
            return;
        }
        try {
            Intent intent;
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!isBlank(packageName)) {
                intent.setPackage(packageName);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(fallbackIntent);
        }
        if (finishActivity) activity.finish();

        dialog.dismiss();
    }

    /**
     * Builds one intercept record stamped with the current time and hands it to
     * InterceptEventSaver on AppDatabase.dbExecutor.
     */
    public static void saveUsageRecord(Context context, String packageName, String appName, int actionToPerform, int usageDurationMinutes, int passDurationMinutes, String reason) {
        // Negative usage minutes are clamped to 0; passDurationMinutes is passed through as given.
        int minutes = usageDurationMinutes > 0 ? usageDurationMinutes : 0;
        long currentTime = System.currentTimeMillis();
        // actionToPerform 2 sets only the first flag and 3 only the second; any other value leaves
        // both at 0.
        int pass_15_to_30_flag = (actionToPerform == 2) ? 1 : 0;
        int pass_2_hours_flag = (actionToPerform == 3) ? 1 : 0;

        AppDatabase db = AppDatabase.getInstance(context);
        AppDatabase.dbExecutor.execute(new InterceptEventSaver(db, packageName, currentTime, pass_15_to_30_flag, pass_2_hours_flag, minutes, passDurationMinutes, reason, appName, context, 0));
    }

    /**
     * Runs in this order: mark the button as pending, clear the whitelist, stop the current mode's
     * service, write enabled=false, clear action passes, then schedule ResultRunnable. With an
     * unrecognised mode no service is touched, but the flag and the passes are still cleared.
     */
    public static void stopGuard(Context context, Button button, boolean isFromFab) {
        SharedPreferences prefs = context.getSharedPreferences("watchdog", Context.MODE_PRIVATE);

        if (button != null) {
            setButtonPending(button, false);
        }

        PackageWhitelist.allowedPackages.clear();

        String mode = getGuardMode(context);
        if ("accessibility".equals(mode)) {
            context.stopService(new Intent(context, AccessibilityGuardService.class));

            // In accessibility mode the monitor service is not stopped. It is sent
            // ACTION_UPDATE_GUARD with enabled=false, while AccessibilityGuardService is stopped
            // outright.
            Intent updateIntent = new Intent(context, AccessibilityMonitorService.class);
            updateIntent.setAction("ACTION_UPDATE_GUARD");
            updateIntent.putExtra("enabled", false);
            context.startService(updateIntent);

        } else if ("polling".equals(mode)) {
            context.stopService(new Intent(context, ForegroundWatcherService.class));
        }

        prefs.edit().putBoolean("enabled", false).apply();

        GuardianLockUtil.clearActionPasses(context);

        // 延迟检测结果（真实反馈）
        Handler handler = new Handler(context.getMainLooper());
        // The handler is bound to the main looper, so ResultRunnable runs on the UI thread 600 ms
        // later whatever thread called stopGuard; until then the button stays disabled in its
        // pending state.
        handler.postDelayed(new ResultRunnable(context, button, isFromFab), 600L);
    }

    /**
     * Disables the button and shows starting or stopping text on the disabled background;
     * refreshGuardButton is what re-enables it. A null button is ignored.
     */
    public static void setButtonPending(Button button, boolean isStarting) {
        if (button == null) {
            return;
        }
        button.setEnabled(false);
        button.setText(isStarting ? "开启中…" : "关闭中…");
        button.setBackgroundResource(R.drawable.apple_button_disabled);
    }

    /**
     * Always re-enables the button, then labels it from isGuardRunning and the mode; a running
     * guard with an unrecognised mode gets the plain running label.
     */
    public static void refreshGuardButton(Button button, Context context) {
        if (button == null) {
            return;
        }
        // isGuardRunning may also reset the stored enabled flag, so refreshing the button can
        // change the guard preferences.
        boolean running = isGuardRunning(context);
        button.setEnabled(true);
        if (running) {
            String mode = getGuardMode(context);
            if ("accessibility".equals(mode)) {
                button.setText("守护已开启 · 精准");
            } else if ("polling".equals(mode)) {
                button.setText("守护已开启 · 通用");
            } else {
                button.setText("守护已开启");
            }
            button.setBackgroundResource(2131165310);
            return;
        }
        button.setText("守护未开启");
        button.setBackgroundResource(R.drawable.apple_button_disabled);
    }

    // Another name the callers use for requireProAction.
    public static boolean checkProAccess(Context context, ProAction proAction) { return requireProAction(context, proAction); }
}
