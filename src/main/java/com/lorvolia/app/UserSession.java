/*
 * Static session state: the logged-in user's UserInfo, cached in memory and mirrored as JSON under
 * user_info in the preferences from SessionTokens. getUserInfo loads it lazily through
 * ApiClient.context, and every login check goes through it. onUnauthorized clears the session,
 * then sends the user to login. The class also fills InterceptCache from the stored intercepted
 * apps, and starts the upload of earlier intercept events on AppDatabase's executor.
 */
package com.lorvolia.app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.UserInfo;
import com.lorvolia.app.util.GuardAppUtils;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 登录会话：当前用户信息（内存 + auth_prefs 的 user_info），登录态，退出登录，
 * 拦截应用缓存的加载，以及每日上传拦截记录。
 */
public abstract class UserSession {

    /**
     * Null both when nobody is logged in and when nothing has been read yet; read it through
     * getUserInfo rather than directly.
     */
    public static UserInfo userInfo;

    /** Read from auth_prefs on first use, so the session survives a restart. */
    public static synchronized UserInfo getUserInfo() {
        // Without ApiClient.context the prefs cannot be read, so null comes back even when a user
        // is stored; while the field stays null, every call tries again.
        if (userInfo == null && ApiClient.context != null) {
            String json = SessionTokens.getPrefs(ApiClient.context).getString("user_info", null);
            if (json != null) {
                try {
                    userInfo = UserInfo.fromJson(new JSONObject(json));
                } catch (Exception e) {
                    userInfo = null;
                }
            }
        }
        return userInfo;
    }

    /** Keeps the info in memory and stores it in auth_prefs. */
    public static synchronized void saveUserInfo(UserInfo info) {
        userInfo = info;
        // Without a context only the memory copy changes, so the user is gone after a restart.
        if (ApiClient.context != null) {
            SessionTokens.getPrefs(ApiClient.context).edit()
                    .putString("user_info", info == null ? null : info.toJson().toString()).apply();
        }
    }

    /** After a login: the same as saveUserInfo. */
    public static void setUserInfo(UserInfo info) {
        saveUserInfo(info);
    }

    public static boolean isLoggedIn() {
        return getUserInfo() != null;
    }

    /** "" when nobody is logged in. */
    public static String getUserId() {
        UserInfo info = getUserInfo();
        // A user whose userId is null also yields an empty string.
        return info != null && info.userId != null ? info.userId : "";
    }

    /** The user's average minutes per app opening; 0 when unknown. */
    public static int getAvgDurationMin() {
        UserInfo info = getUserInfo();
        return info != null ? info.avgDurationMin : 0;
    }

    /** Clears the user info and the login's tokens and instance id. */
    public static synchronized void logout(Context context) {
        userInfo = null;
        // The memory field is cleared first, and apply() removes the keys from the in-memory
        // preferences at once, so a getUserInfo call right after returns null.
        SessionTokens.getPrefs(context).edit()
                .remove("user_info").remove("token").remove("refresh_token").remove("instance_id").apply();
    }

    /**
     * Shows the "登录失效" dialog on the main thread; its button opens the login page. A dialog
     * needs an activity's window, so from any other context (the daily upload runs on the
     * application's) the login page opens at once.
     */
    public static void postToMainThread(Context context) {
        // BackgroundTask kind 0 shows the dialog; any other context gets the lambda, which opens
        // AuthActivity directly.
        new Handler(Looper.getMainLooper()).post(context instanceof android.app.Activity
                ? new BackgroundTask(context, 0) : () -> openAuthActivity(context));
    }

    /** A 401 from the backend. */
    public static void onUnauthorized(Context context) {
        // Logout runs first, so isLoggedIn is already false by the time the dialog or login page
        // appears.
        logout(context);
        postToMainThread(context);
    }

    public static void openAuthActivity(Context context) {
        Intent intent = new Intent(context, AuthActivity.class);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Reloads the intercepted apps into InterceptCache. */
    public static void refresh(Context context) {
        loadInterceptedApps(context);
    }

    public static void ensureAppListLoaded(Context context) {
        // Loads only while no package is cached, so an empty intercepted list is read again on
        // every call.
        if (InterceptCache.blockedPackages.isEmpty()) {
            loadInterceptedApps(context);
        }
    }

    /**
     * Fills InterceptCache from the stored InterceptedApps list, in its order (only the first
     * appLimit entries are enforced).
     */
    public static synchronized void loadInterceptedApps(Context context) {
        List apps = GuardAppUtils.getInterceptedApps(context);
        // Both collections are cleared and refilled under the class lock, so two loads do not
        // interleave.
        InterceptCache.blockedPackages.clear();
        InterceptCache.installedApps.clear();
        for (Object app : apps) {
            // Each element is cast to AppInfo; blockedPackages gets the package names, and
            // installedApps gets the AppInfo objects themselves.
            InterceptCache.blockedPackages.add(((AppInfo) app).getPackageName());
        }
        InterceptCache.installedApps.addAll(apps);
    }

    /**
     * Uploads the intercept events recorded before today (the callers run this once a day, when
     * the date has changed). Needs a login, whose ids go with the events.
     */
    public static void uploadDaily(Context context) {
        UserInfo info = getUserInfo();
        if (info == null) {
            return;
        }
        // Midnight today in local time: at 10:30 this gives 00:00:00.000 of the same day, the
        // upper bound passed to the uploader, with 0 as the lower bound.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        AppDatabase database = AppDatabase.getInstance(context);
        // Runs on dbExecutor, so uploadDaily returns at once; the uploader gets the DAO, the range
        // from 0 to midnight, the instance id, and the user's id and nickname.
        AppDatabase.dbExecutor.execute(new InterceptEventUploader(database.interceptEventDao(), 0L, calendar.getTimeInMillis(),
                SessionTokens.getInstanceId(context), info.userId, info.nickname, context, database));
    }

    public static void uploadInterceptedData(Context context) {
        uploadDaily(context);
    }
}
