package com.lorvolia.app.util;

import android.content.Context;
import android.database.Cursor;

import app.core.InterceptEventDao;
import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.InterceptEvent;

/**
 * Loads an intercept event, waits briefly and then stores the usage minutes
 * added since the event was recorded.
 */
public final class InterceptEventUsageTask implements Runnable {
    public final AppDatabase database;
    public final long eventId;
    public final Context context;
    public final String packageName;

    public InterceptEventUsageTask(AppDatabase database, long eventId, Context context, String packageName) {
        this.database = database;
        this.eventId = eventId;
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * This sleeps for 3 s, so it must run off the main thread.
     */
    @Override
    public final void run() {
        InterceptEventDao pickerHelperDailyPlanDao = this.database.interceptEventDao();
        androidx.room.RoomSQLiteQuery simpleSQLiteQueryAcquire = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM intercept_events WHERE id = ?", 1);
        long eventId = this.eventId;
        // The event id binds this query and also the update later.
        simpleSQLiteQueryAcquire.bindLong(1, eventId);
        androidx.room.RoomDatabase supportDatabase = pickerHelperDailyPlanDao.database;
        supportDatabase.assertNotMainThread();
        Cursor query = supportDatabase.query(simpleSQLiteQueryAcquire);
        InterceptEvent interceptEvent = null;
        try {
            int columnIndexOrThrow = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "package_name");
            int columnIndexOrThrow3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "app_name");
            int columnIndexOrThrow4 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "start_time");
            int columnIndexOrThrow5 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "end_time");
            int columnIndexOrThrow6 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "trigger_count");
            int columnIndexOrThrow7 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "continue_count");
            int columnIndexOrThrow8 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "cancel_count");
            int columnIndexOrThrow9 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "usage_minutes");
            int columnIndexOrThrow10 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "cur_usage_minutes");
            int columnIndexOrThrow11 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "uploaded");
            int columnIndexOrThrow12 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "open_reason_code");
            int columnIndexOrThrow13 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "open_reason_text");
            // No row for the id leaves the event null, and nothing is written.
            if (query.moveToFirst()) {
                InterceptEvent interceptEvent2 = new InterceptEvent();
                interceptEvent2.id = query.getLong(columnIndexOrThrow);
                if (query.isNull(columnIndexOrThrow2)) {
                    interceptEvent2.packageName = null;
                } else {
                    interceptEvent2.packageName = query.getString(columnIndexOrThrow2);
                }
                if (query.isNull(columnIndexOrThrow3)) {
                    interceptEvent2.appName = null;
                } else {
                    interceptEvent2.appName = query.getString(columnIndexOrThrow3);
                }
                interceptEvent2.startTime = query.getLong(columnIndexOrThrow4);
                interceptEvent2.endTime = query.getLong(columnIndexOrThrow5);
                interceptEvent2.triggerCount = query.getInt(columnIndexOrThrow6);
                interceptEvent2.continueCount = query.getInt(columnIndexOrThrow7);
                interceptEvent2.cancelCount = query.getInt(columnIndexOrThrow8);
                interceptEvent2.usageMinutes = query.getInt(columnIndexOrThrow9);
                interceptEvent2.curUsageMinutes = query.getInt(columnIndexOrThrow10);
                interceptEvent2.uploaded = query.getInt(columnIndexOrThrow11) != 0;
                interceptEvent2.openReasonCode = query.getInt(columnIndexOrThrow12);
                if (query.isNull(columnIndexOrThrow13)) {
                    interceptEvent2.openReasonText = null;
                } else {
                    interceptEvent2.openReasonText = query.getString(columnIndexOrThrow13);
                }
                interceptEvent = interceptEvent2;
            }
        } finally {
            // The cursor is closed even when reading a column throws.
            query.close();
            simpleSQLiteQueryAcquire.release();
        }
        if (interceptEvent != null) {
            try {
                // An interrupt only cuts the wait short. The update still runs.
                Thread.sleep(3000L);
            } catch (InterruptedException unused) {
            }
            // Milliseconds are divided before the cast, so the result fits an int. 5,430,000 ms
            // gives 90 minutes.
            int usageMillisToday = (int) (GuardAppUtils.getUsageMillisToday(this.context, this.packageName) / 60000);
            // This is the difference from the minutes stored on the event: 90 today against 75
            // stored gives 15.
            int i = usageMillisToday - interceptEvent.usageMinutes;
            // Only plausible increases within one day are stored
            if (i > 0 && i < 1440) {
                supportDatabase.assertNotMainThread();
                androidx.room.SharedSQLiteStatement sharedStatement = pickerHelperDailyPlanDao.updateUsageStatement;
                androidx.sqlite.db.SupportSQLiteStatement statement = sharedStatement.acquire();
                // The parameters are 1 the difference, 2 today's total minutes and 3 the event id.
                statement.bindLong(1, i);
                statement.bindLong(2, usageMillisToday);
                statement.bindLong(3, eventId);
                supportDatabase.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    supportDatabase.setTransactionSuccessful();
                } finally {
                    // These two calls run in finally, so they happen even if the update throws.
                    supportDatabase.endTransaction();
                    sharedStatement.release(statement);
                }
            }
        }
    }
}
