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

import refs.ReportApiCallback;

/**
 * Runnable that reads intercept events not yet uploaded within the given time
 * range and posts them to the report endpoint in batches of 100. The
 * {@code is_final_batch} flag is set on the last batch.
 */
public final class InterceptEventUploader implements Runnable {

    public final long rangeEnd;

    public final AppDatabase database;

    public final String instanceId;

    public final long rangeStart;

    public final Context context;

    public final String userName;

    public final String userId;

    public final DaoProvider.LogDao databaseHolder;

    /** Range is [start, end). */
    public InterceptEventUploader(DaoProvider.LogDao databaseHolder, long start, long end, String instanceId, String userId, String userName, Context context, AppDatabase database) {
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
        // Only rows still marked not uploaded are read. The time filter is half-open, so an event
        // starting exactly at rangeEnd belongs to the next range, and back-to-back ranges never
        // pick up the same row.
        g0.l_2 query = g0.l_2.c(2,
                "SELECT * FROM intercept_events WHERE uploaded = 0 AND start_time >= ? AND start_time < ?");
        query.p(rangeStart, 1);
        query.p(rangeEnd, 2);
        g0.k_2 roomDatabase = (AppDatabase_Impl) databaseHolder.database;
        roomDatabase.b();
        Cursor cursor = roomDatabase.k(query);
        List<InterceptEvent> events;
        try {
            int idIndex = Q0.f_2.f(cursor, "id");
            int packageNameIndex = Q0.f_2.f(cursor, "package_name");
            int appNameIndex = Q0.f_2.f(cursor, "app_name");
            int startTimeIndex = Q0.f_2.f(cursor, "start_time");
            int endTimeIndex = Q0.f_2.f(cursor, "end_time");
            int triggerCountIndex = Q0.f_2.f(cursor, "trigger_count");
            int continueCountIndex = Q0.f_2.f(cursor, "continue_count");
            int cancelCountIndex = Q0.f_2.f(cursor, "cancel_count");
            int usageMinutesIndex = Q0.f_2.f(cursor, "usage_minutes");
            int curUsageMinutesIndex = Q0.f_2.f(cursor, "cur_usage_minutes");
            int uploadedIndex = Q0.f_2.f(cursor, "uploaded");
            int openReasonCodeIndex = Q0.f_2.f(cursor, "open_reason_code");
            int openReasonTextIndex = Q0.f_2.f(cursor, "open_reason_text");
            // Rows are copied out of the cursor so it can be closed before any request is built.
            events = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                InterceptEvent row = new InterceptEvent();
                row.id = cursor.getLong(idIndex);
                // package_name, app_name and open_reason_text are the only columns checked for
                // NULL; the rest are read as plain numbers.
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
                // Stored as an integer; any nonzero value means uploaded.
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
            // Closed in finally so a failed read still releases the cursor.
            cursor.close();
            query.d();
        }
        // Nothing pending in the range means no request at all, not even one carrying
        // is_final_batch.
        if (events.isEmpty()) return;

        int totalSize = events.size();
        // Example: 250 events give batches [0,100), [100,200) and [200,250). Only the last has end
        // == totalSize and is marked final.
        for (int start = 0; start < totalSize; start += BATCH_SIZE) {
            int end = Math.min(totalSize, start + BATCH_SIZE);
            List<InterceptEvent> batch = events.subList(start, end);
            boolean isFinal = (end == totalSize);
            JSONArray eventsJsonArray = new JSONArray();
            ArrayList<Long> idsToUpload = new ArrayList<>();
            for (InterceptEvent event : batch) {
                try {
                    JSONObject eventJson = new JSONObject();
                    // JSONObject.put drops the key when the value is null, so a missing package,
                    // app name or reason text is left out of the event rather than sent as null.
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
                    eventJson.put("open_reason_text",    event.openReasonText);
                    eventsJsonArray.put(eventJson);
                    // An id is added only after its event is fully built, so the ids handed to the
                    // callback match the events in this batch.
                    idsToUpload.add(event.id);
                } catch (JSONException e) {
                    // Returning here stops this batch and every later one; batches already sent
                    // stay sent.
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

            // Each batch gets its own callback, holding only that batch's ids and its final flag.
            ReportApiCallback reportApiCallback = new ReportApiCallback(self.context, self.database, self.databaseHolder, idsToUpload, isFinal);

            Q3.z_2 reportRequestBody = Q3.v_2.e(requestDataJson.toString(), Q3.v_2.l("application/json"));

            n3.f_2 requestBuilder = new n3.f_2();
            requestBuilder.g(reportUrl);
            requestBuilder.b("X-Version-Code", String.valueOf(40));
            requestBuilder.f("POST", reportRequestBody);
            String instanceIdHeader = InstanceIdStore.getInstanceId(ApiClient.appContext);
            // The header is sent only when a stored instance id exists and is non-empty.
            if (instanceIdHeader != null && !instanceIdHeader.isEmpty()) {
                requestBuilder.b("X-Instance-Id", instanceIdHeader);
            }
            S0.d_2 httpRequest = requestBuilder.c();
            Q3.x_2 client = ApiClient.client;
            new U3.i_2(client, httpRequest).e(reportApiCallback);
        }
    }

}
