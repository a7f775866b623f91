/*
 * Reads from the Room database, with a raw query, every intercept event still marked not uploaded
 * whose start_time lies in [rangeStart, rangeEnd), and maps each cursor row to an InterceptEvent.
 * It then sends the events in slices of 100 as JSON POST requests on the shared ApiClient OkHttp
 * client. Each request gets its own UploadHelper callback carrying that slice's ids and whether it
 * is the last slice. Requests are enqueued one after another without waiting, so several batches
 * can be in flight at once.
 */
package com.lorvolia.app;

import android.content.Context;
import android.database.Cursor;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.database.AppDatabase_Impl;
import com.lorvolia.app.model.InterceptEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.webpay.UploadHelper;

/**
 * Runnable that reads intercept events not yet uploaded within the given time
 * range and posts them to the report endpoint in batches of 100. The
 * {@code is_final_batch} flag is set on the last batch.
 */
public final class InterceptEventUploader implements Runnable {

    /**
     * Exclusive upper bound of the start_time window; a row whose start_time equals it is left out
     * of this run.
     */
    public final long rangeEnd;

    /**
     * Passed only to each UploadHelper; the query itself runs on databaseHolder.database.
     */
    public final AppDatabase database;

    /**
     * The identity fields are written into every event object and again into each request
     * envelope.
     */
    public final String instanceId;

    /**
     * Inclusive lower bound of the start_time window.
     */
    public final long rangeStart;

    public final Context context;

    public final String userName;

    public final String userId;

    /**
     * Supplies the Room database the query runs on and is passed on to each UploadHelper.
     */
    public final app.core.InterceptEventDao databaseHolder;

    /** Range is [start, end). */
    public InterceptEventUploader(app.core.InterceptEventDao databaseHolder, long start, long end, String instanceId, String userId, String userName, Context context, AppDatabase database) {
        this.databaseHolder = databaseHolder;
        this.rangeStart = start;
        this.rangeEnd = end;
        this.instanceId = instanceId;
        this.userId = userId;
        this.userName = userName;
        this.context = context;
        this.database = database;
    }

    @Override
    public final void run() {
        final int BATCH_SIZE = 100;
        InterceptEventUploader self = this;
        // The two placeholders are bound below in order: 1 is the inclusive start and 2 is the
        // exclusive end.
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire(
                "SELECT * FROM intercept_events WHERE uploaded = 0 AND start_time >= ? AND start_time < ?", 2);
        query.bindLong(1, rangeStart);
        query.bindLong(2, rangeEnd);
        androidx.room.RoomDatabase roomDatabase = (AppDatabase_Impl) databaseHolder.database;
        // Room's check that no suspending transaction is open on this thread before a blocking
        // query.
        roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = roomDatabase.query(query);
        List<InterceptEvent> events;
        try {
            // Column indexes are resolved once by name; a missing column throws
            // IllegalArgumentException before any row is read.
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
            events = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                InterceptEvent row = new InterceptEvent();
                row.id = cursor.getLong(idIndex);
                // Text columns keep SQL NULL as Java null instead of reading it as a string.
                if (cursor.isNull(packageNameIndex)) {
                    row.packageName = null;
                } else {
                    row.packageName = cursor.getString(packageNameIndex);
                }
                if (cursor.isNull(appNameIndex)) {
                    row.appName = null;
                } else {
                    row.appName = cursor.getString(appNameIndex);
                }
                row.startTime = cursor.getLong(startTimeIndex);
                row.endTime = cursor.getLong(endTimeIndex);
                row.triggerCount = cursor.getInt(triggerCountIndex);
                row.continueCount = cursor.getInt(continueCountIndex);
                row.cancelCount = cursor.getInt(cancelCountIndex);
                row.usageMinutes = cursor.getInt(usageMinutesIndex);
                row.curUsageMinutes = cursor.getInt(curUsageMinutesIndex);
                // uploaded is stored as an integer and any non-zero value means true, although the
                // WHERE clause lets only 0 through.
                row.uploaded = cursor.getInt(uploadedIndex) != 0;
                row.openReasonCode = cursor.getInt(openReasonCodeIndex);
                if (cursor.isNull(openReasonTextIndex)) {
                    row.openReasonText = null;
                } else {
                    row.openReasonText = cursor.getString(openReasonTextIndex);
                }
                events.add(row);
            }
        } finally {
            // The cursor and the pooled query are released even if mapping throws, and before any
            // network work starts.
            cursor.close();
            query.release();
        }
        // With no rows no request is sent at all, so an empty final batch never goes out.
        if (events.isEmpty()) return;

        int totalSize = events.size();
        // Example: 250 events give slices [0,100), [100,200) and [200,250); only the third has end
        // equal to totalSize, so only it is flagged final.
        for (int start = 0; start < totalSize; start += BATCH_SIZE) {
            int end = Math.min(totalSize, start + BATCH_SIZE);
            List<InterceptEvent> batch = events.subList(start, end);
            boolean isFinal = (end == totalSize);
            JSONArray eventsJsonArray = new JSONArray();
            ArrayList<Long> idsToUpload = new ArrayList<>();
            for (InterceptEvent event : batch) {
                try {
                    JSONObject eventJson = new JSONObject();
                    eventJson.put("instance_id",         self.instanceId);
                    eventJson.put("user_id",             self.userId);
                    eventJson.put("user_name",           self.userName);
                    eventJson.put("package_name",        event.packageName);
                    eventJson.put("app_name",            event.appName);
                    eventJson.put("start_time",          event.startTime);
                    eventJson.put("end_time",            event.endTime);
                    eventJson.put("usage_minutes",       event.usageMinutes);
                    eventJson.put("cur_usage_minutes",   event.curUsageMinutes);
                    eventJson.put("trigger_count",       event.triggerCount);
                    eventJson.put("cancel_count",        event.cancelCount);
                    eventJson.put("continue_count",      event.continueCount);
                    eventJson.put("open_reason_code",    event.openReasonCode);
                    // JSONObject.put with a null value removes the key, so a null package name,
                    // app name or reason text is left out of the object.
                    eventJson.put("open_reason_text",    event.openReasonText);
                    eventsJsonArray.put(eventJson);
                    // An id is recorded only after its object is built, so idsToUpload lines up
                    // one to one with the events array.
                    idsToUpload.add(event.id);
                } catch (JSONException e) {
                    // A JSONException ends the whole run, not just this batch: earlier batches are
                    // already enqueued and later ones are never sent.
                    return;
                }
            }

            JSONObject requestDataJson = new JSONObject();
            try {
                requestDataJson.put("instance_id",    self.instanceId);
                requestDataJson.put("user_id",        self.userId);
                requestDataJson.put("user_name",      self.userName);
                requestDataJson.put("events",         eventsJsonArray);
                requestDataJson.put("is_final_batch", isFinal);
            } catch (JSONException e) {
                return;
            }

            String reportUrl = "https://www.service.example/api/v2/report";

            // A new callback for each batch, holding only this batch's ids and its final flag.
            UploadHelper reportApiCallback = new UploadHelper(self.context, self.database, self.databaseHolder, idsToUpload, isFinal);

            okhttp3.RequestBody reportRequestBody = okhttp3.RequestBody.create(requestDataJson.toString(), okhttp3.MediaType.parse("application/json"));

            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(reportUrl);
            // A fixed version value of 40 is sent with every report.
            requestBuilder.addHeader("X-Version-Code", String.valueOf(40));
            requestBuilder.method("POST", reportRequestBody);
            // The instance-id header comes from SessionTokens using ApiClient's context, not
            // this.context, and is left off when it is null or empty.
            String instanceIdHeader = SessionTokens.getInstanceId(ApiClient.context);
            if (instanceIdHeader != null && !instanceIdHeader.isEmpty()) {
                requestBuilder.addHeader("X-Instance-Id", instanceIdHeader);
            }
            okhttp3.Request httpRequest = requestBuilder.build();
            okhttp3.OkHttpClient client = ApiClient.client;
            // enqueue returns at once, and the response is handled by UploadHelper on OkHttp's
            // dispatcher threads.
            client.newCall(httpRequest).enqueue(reportApiCallback);
        }
    }

}
