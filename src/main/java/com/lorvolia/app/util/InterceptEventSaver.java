/*
 * Saves one intercept outcome for a package in intercept_events, either by merging it into the
 * package's latest row or by inserting a new row. The direct path first loads the row with the
 * latest end_time for the package. It then updates or inserts depending on how long ago that row
 * started. After an insert, the new row id is stored in shared preferences under "event_id_" plus
 * the package name; an update leaves that entry unchanged. Room's main-thread checks mean run must
 * be called from a background thread.
 */
package com.lorvolia.app.util;

import android.content.Context;
import android.database.Cursor;

import app.core.EntityInsertAdapter;
import app.core.ModifyStatement;
import app.core.InterceptEventDao;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.database.AppDatabase_Impl;
import com.lorvolia.app.model.InterceptEvent;

/**
 * Records one intercept for a package. kind 0 runs the same work as kind 1, wrapped by the
 * database's beginTransaction, setTransactionSuccessful and endTransaction calls. Any other kind does the lookup and write directly.
 */
public final class InterceptEventSaver implements Runnable {

    /**
     * Kind 0 wraps the work in an outer transaction; any other value does the work directly.
     */
    public final int kind;
    public final AppDatabase database;
    public final String packageName;
    /**
     * Compared with the stored startTime to decide whether to merge. A new row uses it as both
     * start and end time, and an update binds it into slot 5.
     */
    public final long eventTime;
    public final int continueCount;
    public final int cancelCount;
    public final int usageMinutes;
    public final int openReasonCode;
    public final String openReasonText;
    public final String appName;
    public final Context context;

    public InterceptEventSaver(AppDatabase database, String packageName, long eventTime, int continueCount, int cancelCount, int usageMinutes, int openReasonCode, String openReasonText, String appName, Context context, int kind) {
        this.kind = kind;
        this.database = database;
        this.packageName = packageName;
        this.eventTime = eventTime;
        this.continueCount = continueCount;
        this.cancelCount = cancelCount;
        this.usageMinutes = usageMinutes;
        this.openReasonCode = openReasonCode;
        this.openReasonText = openReasonText;
        this.appName = appName;
        this.context = context;
    }

    public final void run() {
        switch (kind) {
            case 0: {
                AppDatabase database = this.database;
                // The copy keeps every field except kind, which is set to 1, so its run takes the
                // direct path inside this transaction.
                InterceptEventSaver saver = new InterceptEventSaver(database, this.packageName, this.eventTime, this.continueCount, this.cancelCount, this.usageMinutes, this.openReasonCode, this.openReasonText, this.appName, this.context, 1);
                // setTransactionSuccessful() is reached only when saver.run() returns normally. endTransaction() runs in every case,
                // including after an exception.
                database.beginTransaction();
                try {
                    saver.run();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }

                return;
            }
            default: {
                InterceptEventDao dao = this.database.interceptEventDao();
                // ORDER BY end_time DESC with LIMIT 1 returns only the most recently ended row.
                // The second argument, 1, is the number of bind arguments.
                androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM intercept_events WHERE package_name = ? ORDER BY end_time DESC LIMIT 1", 1);
                String packageName = this.packageName;
                // A null package name is bound through bindNull(1) instead of bindString, so the query still runs.
                if (packageName == null) {
                    query.bindNull(1);
                } else {
                    query.bindString(1, packageName);
                }

                AppDatabase_Impl roomDatabase = dao.database;
                roomDatabase.assertNotMainThread();
                // roomDatabase comes from the DAO, and the later update and insert use the same
                // instance.
                Cursor cursor = roomDatabase.query(query);

                InterceptEvent event;
                try {
                    // Each index lookup throws if the column is missing from the result, before
                    // any row is read.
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
                    // When there is no row, event is null, which forces the insert path below.
                    if (cursor.moveToFirst()) {
                        event = new InterceptEvent();
                        event.id = cursor.getLong(idIndex);
                        if (cursor.isNull(packageNameIndex)) {
                            event.packageName = null;
                        } else {
                            event.packageName = cursor.getString(packageNameIndex);
                        }

                        if (cursor.isNull(appNameIndex)) {
                            event.appName = null;
                        } else {
                            event.appName = cursor.getString(appNameIndex);
                        }

                        event.startTime = cursor.getLong(startTimeIndex);
                        event.endTime = cursor.getLong(endTimeIndex);
                        event.triggerCount = cursor.getInt(triggerCountIndex);
                        event.continueCount = cursor.getInt(continueCountIndex);
                        event.cancelCount = cursor.getInt(cancelCountIndex);
                        event.usageMinutes = cursor.getInt(usageMinutesIndex);
                        event.curUsageMinutes = cursor.getInt(curUsageMinutesIndex);
                        // The flag is stored as an integer, and any nonzero value reads as true.
                        event.uploaded = cursor.getInt(uploadedIndex) != 0;
                        event.openReasonCode = cursor.getInt(openReasonCodeIndex);
                        if (cursor.isNull(openReasonTextIndex)) {
                            event.openReasonText = null;
                        } else {
                            event.openReasonText = cursor.getString(openReasonTextIndex);
                        }
                    } else {
                        event = null;
                    }
                } finally {
                    // The cursor is closed and the query released even when mapping throws.
                    cursor.close();
                    query.release();
                }

                long eventTime = this.eventTime;
                int continueCount = this.continueCount;
                int cancelCount = this.cancelCount;
                int usageMinutes = this.usageMinutes;
                int openReasonCode = this.openReasonCode;
                String openReasonText = this.openReasonText;
                // An event that started within the last minute is updated instead of inserting a new one
                if (event != null && eventTime - event.startTime <= 60000L) {
                    long eventId = event.id;
                    roomDatabase.assertNotMainThread();
                    ModifyStatement updateStatement = dao.updateStatement;
                    androidx.sqlite.db.SupportSQLiteStatement statement = updateStatement.acquire();
                    // Slot 1 gets
                    // the constant 1, slots 2 to 7 the new values, and slot 8 the row id. These
                    // slots must match the placeholders of dao.updateStatement.
                    statement.bindLong(1, 1);
                    statement.bindLong(2, continueCount);
                    statement.bindLong(3, cancelCount);
                    statement.bindLong(4, usageMinutes);
                    statement.bindLong(5, eventTime);
                    statement.bindLong(6, openReasonCode);
                    // A null reason text is bound through bindNull(7) instead of bindString.
                    if (openReasonText == null) {
                        statement.bindNull(7);
                    } else {
                        statement.bindString(7, openReasonText);
                    }

                    statement.bindLong(8, eventId);
                    roomDatabase.beginTransaction();
                    try {
                        // The statement is handed back through release() in the finally block, whether
                        // or not the update succeeded.
                        statement.executeUpdateDelete();
                        roomDatabase.setTransactionSuccessful();
                    } finally {
                        roomDatabase.endTransaction();
                        updateStatement.release(statement);
                    }

                    // The update path returns here without writing to shared preferences.
                    return;
                }

                InterceptEvent newEvent = new InterceptEvent();
                newEvent.packageName = packageName;
                newEvent.appName = this.appName;
                newEvent.startTime = eventTime;
                newEvent.endTime = eventTime;
                // A new row starts with triggerCount 1 and equal start and end times.
                newEvent.triggerCount = 1;
                newEvent.continueCount = continueCount;
                newEvent.cancelCount = cancelCount;
                newEvent.usageMinutes = usageMinutes;
                newEvent.openReasonCode = openReasonCode;
                newEvent.openReasonText = openReasonText;
                roomDatabase.assertNotMainThread();
                roomDatabase.beginTransaction();

                long rowId;
                try {
                    // insertAndReturnId returns the row id that the preference entry below
                    // records.
                    rowId = dao.insertAdapter.insertAndReturnId(newEvent);
                    roomDatabase.setTransactionSuccessful();
                } finally {
                    roomDatabase.endTransaction();
                }

                // A null packageName produces the key "event_id_null" through string
                // concatenation. apply writes the preference asynchronously.
                this.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putLong("event_id_" + packageName, rowId).apply();
                return;
            }
        }
    }
}
