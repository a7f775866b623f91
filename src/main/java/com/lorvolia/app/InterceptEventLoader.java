/*
 * Runs one keyset-paged read of the intercept_events table on a worker thread and delivers the
 * rows to the activity's UI thread. run picks a query by mode and reads the range start from the
 * activity, plus the last loaded start time for later pages. It binds them to a pooled
 * RoomSQLiteQuery, maps every cursor row into an InterceptEvent and posts the list in a
 * TimelinePageTask. Rows come newest first, so each later page continues strictly below the time
 * it is given, and both queries stop at startOfDay.
 */
package com.lorvolia.app;

import android.database.Cursor;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.database.AppDatabase_Impl;
import com.lorvolia.app.model.InterceptEvent;

import java.util.ArrayList;

import app.core.InterceptEventDao;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;

/**
 * Loads one page of up to 50 intercept events for the timeline and hands it to TimelinePageTask
 * on the UI thread. Mode 0 loads the first page. Any other mode loads the page below
 * lastStartTime. It is submitted to AppDatabase.dbExecutor, so the query runs off the UI thread.
 */
public final class InterceptEventLoader implements Runnable {
    /**
     * 0 selects the first-page query; every other value selects the next-page query.
     */
    public final int mode;
    /**
     * Its fields are read inside run, not in the constructor, so startOfDay and lastLoadedTime are
     * taken as they stand when the executor reaches this task; it is also the target of
     * runOnUiThread.
     */
    public final EventTimeLineActivity activity;
    /**
     * Source of interceptEventDao, whose underlying Room database runs both raw queries.
     */
    public final AppDatabase database;

    public InterceptEventLoader(EventTimeLineActivity eventTimeLineActivity, AppDatabase appDatabase, int n) {
        this.mode = n;
        this.activity = eventTimeLineActivity;
        this.database = appDatabase;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                // First page: events from the range start up to now
                InterceptEventDao logDao = this.database.interceptEventDao();
                // Inclusive lower bound; the next-page query uses the same value as its floor, so
                // paging never leaves this range.
                long rangeStart = this.activity.startOfDay;
                // Exclusive upper bound, so an event stamped at exactly this millisecond is left
                // out of the first page.
                long now = System.currentTimeMillis();
                // Rows come newest first and are capped at 50. The 50 must stay equal to the page
                // size TimelinePageTask compares against, or hasMore will be wrong. The
                // placeholders are range start, current time and limit, in that order.
                RoomSQLiteQuery simpleSQLiteQuery = RoomSQLiteQuery.acquire(
                        "SELECT * FROM intercept_events WHERE start_time >= ? AND start_time < ? ORDER BY start_time DESC LIMIT ?", 3);
                simpleSQLiteQuery.bindLong(1, rangeStart);
                simpleSQLiteQuery.bindLong(2, now);
                simpleSQLiteQuery.bindLong(3, 50);
                // The DAO's database field is used directly to issue the query, rather than a DAO
                // query method.
                RoomDatabase db = (AppDatabase_Impl) logDao.database;
                // Room check that throws IllegalStateException if this blocking query is made from
                // within a suspending transaction.
                db.assertNotSuspendingTransaction();
                Cursor cursor = db.query(simpleSQLiteQuery);
                ArrayList events;
                // The try/finally closes the cursor and returns the query to Room's pool even if a
                // column lookup or a read throws.
                try {
                    // Each lookup throws IllegalArgumentException if the column is absent, so
                    // renaming a table column breaks this loader on the first page load.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
                    int appNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "app_name");
                    int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
                    int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
                    int triggerCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trigger_count");
                    int continueCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "continue_count");
                    int cancelCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cancel_count");
                    int usageMinutesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "usage_minutes");
                    int curUsageMinutesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cur_usage_minutes");
                    int uploadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uploaded");
                    int openReasonCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "open_reason_code");
                    int openReasonTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "open_reason_text");
                    // Sized to the row count, which the LIMIT caps at 50; an empty result still
                    // produces an empty list that is posted to the UI.
                    events = new ArrayList<InterceptEvent>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        InterceptEvent interceptEvent = new InterceptEvent();
                        interceptEvent.id = cursor.getLong(idIndex);
                        // The three text columns keep SQL NULL as Java null; the numeric columns
                        // are read without a null check.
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
                        // Stored as an integer: 0 becomes false and any other value true.
                        interceptEvent.uploaded = cursor.getInt(uploadedIndex) != 0;
                        interceptEvent.openReasonCode = cursor.getInt(openReasonCodeIndex);
                        if (cursor.isNull(openReasonTextIndex)) {
                            interceptEvent.openReasonText = null;
                        } else {
                            interceptEvent.openReasonText = cursor.getString(openReasonTextIndex);
                        }
                        events.add(interceptEvent);
                    }
                } finally {
                    cursor.close();
                    // The acquired query goes back to Room's shared pool here and must not be used
                    // after release.
                    simpleSQLiteQuery.release();
                }
                // Mode 0 tells TimelinePageTask to replace the list instead of appending.
                this.activity.runOnUiThread(new TimelinePageTask(this.activity, events, 0));
                return;
            }
            default: {
                // Next page: events older than the last loaded one, still inside the range
                InterceptEventDao logDao = this.database.interceptEventDao();
                long rangeStart = this.activity.startOfDay;
                // Exclusive upper bound for this page: if lastLoadedTime is 1000, this page asks
                // for start_time below 1000, down to but not below startOfDay.
                long lastStartTime = this.activity.lastLoadedTime;
                RoomSQLiteQuery simpleSQLiteQuery = RoomSQLiteQuery.acquire(
                        "SELECT * FROM intercept_events WHERE start_time < ? AND start_time >= ? ORDER BY start_time DESC LIMIT ?", 3);
                // The placeholder order differs from the first page: slot 1 is the upper bound and
                // slot 2 the range start, following the order of this WHERE clause.
                simpleSQLiteQuery.bindLong(1, lastStartTime);
                simpleSQLiteQuery.bindLong(2, rangeStart);
                // Same page size as the first page.
                simpleSQLiteQuery.bindLong(3, 50);
                RoomDatabase db = (AppDatabase_Impl) logDao.database;
                db.assertNotSuspendingTransaction();
                Cursor cursor = db.query(simpleSQLiteQuery);
                ArrayList events;
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
                    int appNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "app_name");
                    int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
                    int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
                    int triggerCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trigger_count");
                    int continueCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "continue_count");
                    int cancelCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cancel_count");
                    int usageMinutesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "usage_minutes");
                    int curUsageMinutesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cur_usage_minutes");
                    int uploadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uploaded");
                    int openReasonCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "open_reason_code");
                    int openReasonTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "open_reason_text");
                    events = new ArrayList<InterceptEvent>(cursor.getCount());
                    // Same row mapping as the first page; any change to the columns or fields has
                    // to be made in both loops.
                    while (cursor.moveToNext()) {
                        InterceptEvent interceptEvent = new InterceptEvent();
                        interceptEvent.id = cursor.getLong(idIndex);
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
                        interceptEvent.uploaded = cursor.getInt(uploadedIndex) != 0;
                        interceptEvent.openReasonCode = cursor.getInt(openReasonCodeIndex);
                        if (cursor.isNull(openReasonTextIndex)) {
                            interceptEvent.openReasonText = null;
                        } else {
                            interceptEvent.openReasonText = cursor.getString(openReasonTextIndex);
                        }
                        events.add(interceptEvent);
                    }
                } finally {
                    cursor.close();
                    simpleSQLiteQuery.release();
                }
                // Passes 1 instead of the 0 used for the first page, so TimelinePageTask does not
                // take its replace path.
                this.activity.runOnUiThread(new TimelinePageTask(this.activity, events, 1));
                return;
            }
        }
    }
}
