/*
 * Keeps guardian supervision state in the app-wide "guardian_lock" preferences: the lock flag, the
 * last synced guardian record and short-lived per-action passes. The lock only counts when the
 * friend supervision capability is present, and this is checked both on write and on read.
 * saveGuardianState copies a guardian JSON object into the preferences. When the guardian is
 * neither enabled nor pending unbind, it also clears the lock and all passes. runOnMain and
 * notifyFailure move work onto one shared main-looper handler.
 */
package com.lorvolia.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.lorvolia.app.UnbindResultHandler;
import com.lorvolia.app.model.GuardianAction;
import com.lorvolia.app.model.ProAction;

import org.json.JSONObject;

/**
 * Every member is static, so callers use it without an instance.
 */
public abstract class GuardianLockUtil {
    private static final String KEY_GUARDIAN_ENABLED = "enabled";
    /**
     * Holds the guardian_name field of the synced JSON under the same key.
     */
    private static final String KEY_GUARDIAN_ADDRESS = "guardian_name";
    private static final String KEY_GUARDIAN_CONTACT = "contact_masked";
    private static final String KEY_GUARDIAN_INVITE_URL = "invite_url";
    private static final String KEY_GUARDIAN_STATUS = "status";
    private static final String KEY_GUARDIAN_LOCKED = "guardian_locked";
    private static final String KEY_UNBIND_AVAILABLE_AT = "unbind_available_at";
    private static final String KEY_UNBIND_REMAINING_SECONDS = "unbind_remaining_seconds";
    private static final String KEY_LAST_SYNC_TIME = "last_sync_time";
    private static final String PREF_NAME = "guardian_lock";
    /**
     * Bound to the main looper, so runnables posted through runOnMain run on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean isGuardianLocked(Context context) {
        // Both the stored flag and the current capability must hold; losing the capability reads
        // as unlocked without changing the stored value.
        return guardianPrefs(context).getBoolean(KEY_GUARDIAN_LOCKED, false) && GuardAppUtils.hasCapability(ProAction.FRIEND_SUPERVISION);
    }

    public static void setGuardianLocked(Context context, boolean enabled) {
        // A true request is stored as false when the capability is absent, and false is always
        // stored as false.
        boolean locked = enabled;
        if (locked) {
            locked = GuardAppUtils.hasCapability(ProAction.FRIEND_SUPERVISION);
        }
        guardianPrefs(context).edit().putBoolean(KEY_GUARDIAN_LOCKED, locked).apply();
    }

    public static void saveGuardianState(Context context, JSONObject data) {
        if (data == null) return;
        // A missing status becomes empty. A missing enabled field defaults to status == "active",
        // so {"status":"unbind_pending"} gives enabled false.
        String status = data.optString(KEY_GUARDIAN_STATUS, "");
        boolean enabled = data.optBoolean(KEY_GUARDIAN_ENABLED, "active".equals(status));
        // The record is stored in one apply, and the sync time taken is the local clock at save.
        guardianPrefs(context).edit()
                .putBoolean(KEY_GUARDIAN_ENABLED, enabled)
                .putString(KEY_GUARDIAN_STATUS, status)
                .putString(KEY_GUARDIAN_ADDRESS, data.optString(KEY_GUARDIAN_ADDRESS, ""))
                .putString(KEY_GUARDIAN_CONTACT, data.optString(KEY_GUARDIAN_CONTACT, ""))
                .putString(KEY_GUARDIAN_INVITE_URL, data.optString(KEY_GUARDIAN_INVITE_URL, ""))
                .putString(KEY_UNBIND_AVAILABLE_AT, data.optString(KEY_UNBIND_AVAILABLE_AT, ""))
                .putLong(KEY_UNBIND_REMAINING_SECONDS, data.optLong(KEY_UNBIND_REMAINING_SECONDS, 0))
                .putLong(KEY_LAST_SYNC_TIME, System.currentTimeMillis())
                .apply();
        // A pending unbind keeps the lock and the passes even though enabled is false; any other
        // disabled state wipes them.
        if (!enabled && !"unbind_pending".equals(status)) {
            clearActionPasses(context);
        }
    }

    public static void clearActionPasses(Context context) {
        SharedPreferences prefs = guardianPrefs(context);
        // Clearing the lock and removing the passes share one editor, so both are applied
        // together.
        SharedPreferences.Editor editor = prefs.edit().putBoolean(KEY_GUARDIAN_LOCKED, false);
        // getAll gives a snapshot of the keys; removals go through the editor, so iterating stays
        // unaffected.
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("action_pass_until_")) editor.remove(key);
        }
        editor.apply();
    }

    public static SharedPreferences guardianPrefs(Context context) {
        // Uses the application context, so every Context maps to the same file.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void grantActionPass(Context context, GuardianAction action) {
        if (action == null) return;
        // A pass lasts three minutes: now + 3*60*1000 = now + 180000 ms.
        long expiresAt = System.currentTimeMillis() + 3 * 60 * 1000L;
        // One key per action value; granting again overwrites the expiry rather than extending it.
        guardianPrefs(context).edit()
                .putLong("action_pass_until_" + action.value(), expiresAt)
                .apply();
    }

    public static boolean isActionPassActive(Context context, GuardianAction action) {
        if (action == null) return false;
        String effectiveKey = "action_pass_until_" + action.value();
        SharedPreferences prefs = guardianPrefs(context);
        // A missing key reads as 0, which is neither active nor removed below.
        long expiresAt = prefs.getLong(effectiveKey, 0);
        if (expiresAt > System.currentTimeMillis()) return true;
        // Expired passes are removed lazily, when they are next checked.
        if (expiresAt > 0) prefs.edit().remove(effectiveKey).apply();
        return false;
    }

    public static void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void notifyFailure(UnbindResultHandler handler, String message) {
        // Safe to call from a background thread because the report is posted to the main handler.
        runOnMain(new DispatchRunnable(handler, message, 5));
    }
}
