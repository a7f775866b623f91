/*
 * A Runnable whose four fields mean different things depending on which constructor filled them,
 * and run() casts them back to match. The pruning branch deletes intercept events older than a
 * cutoff inside a database transaction, then records the cleanup time in the given preferences.
 * The guardian branch stores the request id and its expiry under keys built from the activity's
 * stateKey(), starts a 60-second resend cooldown and moves focus to the code field. The pruning
 * branch refuses the main thread, while the guardian branch works on the activity's views.
 */
package com.lorvolia.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lorvolia.app.CooldownTimer;
import com.lorvolia.app.GuardianUnlockActivity;
import com.lorvolia.app.GuardianUnlockCallback;
import com.lorvolia.app.MyApplication;
import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.database.AppDatabase_Impl;
import app.core.InterceptEventDao;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * One Runnable with two behaviours picked by type: 0 prunes old intercept events, any other value
 * applies a sent guardian request to the unlock screen.
 */
public final class DeferredTask implements Runnable {

    /**
     * The first constructor sets 0 and the second sets 1; run() sends every non-zero value to the
     * guardian branch.
     */
    public final int type;

    /**
     * Holds a millisecond timestamp for pruning, but a count of seconds until expiry for the
     * guardian branch, which multiplies it by 1000.
     */
    public final long time;

    /**
     * Its runtime type must match what run() casts it to for this type, or the cast throws
     * ClassCastException.
     */
    public final Object target;

    public final Object extra;

    /**
     * Taking one captured time keeps the deletion cutoff and the stored last_clean_time
     * consistent.
     */
    public DeferredTask(long now, MyApplication myApplication, SharedPreferences sharedPreferences) {
        this.type = 0;
        this.time = now;
        this.target = myApplication;
        this.extra = sharedPreferences;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                long now = this.time;
                MyApplication myApplication = (MyApplication) this.target;
                SharedPreferences sharedPreferences = (SharedPreferences) this.extra;
                InterceptEventDao eventDao = AppDatabase.getInstance(myApplication).interceptEventDao();
                AppDatabase_Impl database = eventDao.database;
                // Room's check rejects running this on the main thread.
                database.assertNotMainThread();
                SupportSQLiteStatement statement = eventDao.deleteBeforeStatement.acquire();
                // Delete entries older than seven days
                statement.bindLong(1, now - 604800000);
                // If executeUpdateDelete throws, endTransaction runs without
                // setTransactionSuccessful, so the delete rolls back and the statement is still
                // released.
                database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                    eventDao.deleteBeforeStatement.release(statement);
                }
                // An exception above skips this line, so last_clean_time only advances after a
                // committed delete.
                sharedPreferences.edit().putLong("last_clean_time", now).apply();
                return;
            default:
                GuardianUnlockCallback guardianUnlockCallback = (GuardianUnlockCallback) this.target;
                guardianUnlockCallback.activity.requestId = (String) this.extra;
                // An empty id skips saving the request, but the cooldown below is still applied.
                if (!guardianUnlockCallback.activity.requestId.isEmpty()) {
                    // Clamps to at least one second: an expiresIn of 0 stores now + 1000 ms, while
                    // 300 stores now + 300000 ms.
                    long max = Math.max(1L, this.time);
                    String requestKey = guardianUnlockCallback.activity.stateKey();
                    guardianUnlockCallback.activity.getSharedPreferences("guardian_unlock_state", Context.MODE_PRIVATE).edit().putString("request_id_" + requestKey, guardianUnlockCallback.activity.requestId).putLong("expires_at_" + requestKey, (max * 1000) + System.currentTimeMillis()).apply();
                }
                String cooldownKey = guardianUnlockCallback.activity.stateKey();
                // The same 60000 ms is stored here, shown by updateCountdown and counted by the
                // timer; change all three together.
                guardianUnlockCallback.activity.getSharedPreferences("guardian_unlock_state", Context.MODE_PRIVATE).edit().putLong("cooldown_until_" + cooldownKey, System.currentTimeMillis() + 60000).apply();
                guardianUnlockCallback.activity.setLoading(null, false);
                guardianUnlockCallback.activity.sendCodeButton.setText("重新发送");
                // An earlier timer is cancelled first so two countdowns never update the button
                // together.
                CountDownTimer countDownTimer = guardianUnlockCallback.activity.cooldownTimer;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    guardianUnlockCallback.activity.cooldownTimer = null;
                }
                // Shows the full 60 seconds at once, before the new timer's first tick.
                guardianUnlockCallback.activity.updateCountdown(60000L);
                GuardianUnlockActivity activity = guardianUnlockCallback.activity;
                (activity.cooldownTimer = new CooldownTimer(activity, 60000L)).start();
                guardianUnlockCallback.activity.codeInput.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) guardianUnlockCallback.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // getSystemService may return null, so the keyboard is only requested when the
                // service exists.
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(guardianUnlockCallback.activity.codeInput, InputMethodManager.SHOW_IMPLICIT);
                }
                Toast.makeText(guardianUnlockCallback.activity, "监督码已发送，5 分钟内有效", Toast.LENGTH_SHORT).show();
                return;
        }
    }

    public DeferredTask(GuardianUnlockCallback guardianUnlockCallback, String requestId, long expiresIn) {
        this.type = 1;
        this.target = guardianUnlockCallback;
        this.extra = requestId;
        this.time = expiresIn;
    }
}
