/*
 * Measures how much an app was used after an intercept event. It reads the event row by id through
 * Room's query pattern, sleeps three seconds, and compares today's usage minutes for packageName
 * with the usage_minutes stored on the event. A positive gap under one day is written back through
 * the DAO's shared update statement inside a transaction, together with today's total. It blocks
 * on the database and on the sleep, and assertNotMainThread makes the database steps fail on the
 * main thread.
 */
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
    /**
     * Used for the usage lookup instead of the package_name read from the row.
     */
    public final String packageName;

    public InterceptEventUsageTask(AppDatabase database, long eventId, Context context, String packageName) {
        this.database = database;
        this.eventId = eventId;
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        InterceptEventDao dao = this.database.interceptEventDao();
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM intercept_events WHERE id = ?", 1);
        long eventId = this.eventId;
        query.bindLong(1, eventId);
        androidx.room.RoomDatabase supportDatabase = dao.database;
        // Room throws here on the main thread unless main-thread queries are allowed.
        supportDatabase.assertNotMainThread();
        Cursor cursor = supportDatabase.query(query);
        InterceptEvent interceptEvent = null;
        try {
            // Each lookup fails fast if a column is missing, before any row is read.
            int idIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int packageNameIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
            int appNameIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "app_name");
            int startTimeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
            int endTimeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
            int triggerCountIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "trigger_count");
            int continueCountIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "continue_count");
            int cancelCountIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "cancel_count");
            int usageMinutesIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "usage_minutes");
            int curUsageMinutesIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "cur_usage_minutes");
            int uploadedIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "uploaded");
            int openReasonCodeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "open_reason_code");
            int openReasonTextIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "open_reason_text");
            // Only the first row is read; when there is no row, interceptEvent stays null and no
            // update is made.
            if (cursor.moveToFirst()) {
                interceptEvent = new InterceptEvent();
                interceptEvent.id = cursor.getLong(idIndex);
                // Text columns map SQL NULL to null explicitly; the numeric reads below return 0
                // for NULL.
                if (cursor.isNull(packageNameIndex)) {
                    interceptEvent.packageName = null;
                } else {
                    interceptEvent.packageName = cursor.getString(packageNameIndex);
                }
                if (cursor.isNull(appNameIndex)) {
                    interceptEvent.appName = null;
                } else {
                    interceptEvent.appName = cursor.getString(appNameIndex);
                }
                interceptEvent.startTime = cursor.getLong(startTimeIndex);
                interceptEvent.endTime = cursor.getLong(endTimeIndex);
                interceptEvent.triggerCount = cursor.getInt(triggerCountIndex);
                interceptEvent.continueCount = cursor.getInt(continueCountIndex);
                interceptEvent.cancelCount = cursor.getInt(cancelCountIndex);
                interceptEvent.usageMinutes = cursor.getInt(usageMinutesIndex);
                interceptEvent.curUsageMinutes = cursor.getInt(curUsageMinutesIndex);
                // Stored as an integer; any non-zero value means true.
                interceptEvent.uploaded = cursor.getInt(uploadedIndex) != 0;
                interceptEvent.openReasonCode = cursor.getInt(openReasonCodeIndex);
                if (cursor.isNull(openReasonTextIndex)) {
                    interceptEvent.openReasonText = null;
                } else {
                    interceptEvent.openReasonText = cursor.getString(openReasonTextIndex);
                }
            }
        } finally {
            // Runs even when reading fails, so the cursor is closed and the query is returned to
            // Room's pool.
            cursor.close();
            query.release();
        }
        if (interceptEvent != null) {
            try {
                // Waits three seconds before reading usage; an interrupt ends the wait early and
                // is swallowed.
                Thread.sleep(3000L);
            } catch (InterruptedException unused) {
            }
            // Milliseconds become whole minutes by truncation; for example, 2,699,999 ms gives 44.
            int usageMinutesToday = (int) (GuardAppUtils.getUsageMillisToday(this.context, this.packageName) / 60000);
            // For example, a stored 40 and a current 44 give 4 added minutes.
            int addedMinutes = usageMinutesToday - interceptEvent.usageMinutes;
            // Only plausible increases within one day are stored
            if (addedMinutes > 0 && addedMinutes < 1440) {
                supportDatabase.assertNotMainThread();
                // The DAO's prepared statement is borrowed and must be released; its bind order is
                // added minutes, today's total, then event id.
                androidx.room.SharedSQLiteStatement sharedStatement = dao.updateUsageStatement;
                androidx.sqlite.db.SupportSQLiteStatement statement = sharedStatement.acquire();
                statement.bindLong(1, addedMinutes);
                statement.bindLong(2, usageMinutesToday);
                statement.bindLong(3, eventId);
                // If executeUpdateDelete throws, endTransaction runs without the success mark and
                // rolls the change back.
                supportDatabase.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    supportDatabase.setTransactionSuccessful();
                } finally {
                    supportDatabase.endTransaction();
                    // Released only after the transaction ends, on both success and failure.
                    sharedStatement.release(statement);
                }
            }
        }
    }
}
