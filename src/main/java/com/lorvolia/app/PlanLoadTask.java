/*
 * Reads one day's plans on a background thread and passes them to the fragment; kind 2 only
 * scrolls the week strip. The load fills DailyPlan objects from a raw cursor, stores the list in
 * planCache under the day, then posts it to the fragment's handler, so views are touched only on
 * the main thread.
 */
package com.lorvolia.app;

import android.content.Context;
import android.database.Cursor;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.DailyPlan;

import app.shim.DispatchTask;

import java.util.ArrayList;

/**
 * Kind 0 (on PlanFragment.executor): loads the plans of the day value (yyyyMMdd), unfinished
 * first, then by priority and creation time, caches them and hands them to updatePlans
 * (DispatchTask 23). Kind 2 (posted on the fragment's handler): shows the week at position value
 * in the week strip.
 */
public final class PlanLoadTask implements Runnable {
    public final PlanFragment fragment;
    public final int value;
    public final int kind;
    public final Context context;

    public PlanLoadTask(PlanFragment fragment, int value, int kind) {
        this.fragment = fragment;
        this.value = value;
        this.kind = kind;
        // requireContext throws when the fragment is detached, so the task must be built while it
        // is attached; after that only the application context is used.
        this.context = fragment.requireContext().getApplicationContext();
    }

    @Override
    public final void run() {
        if (kind == 2) {
            if (fragment.weekList != null) fragment.weekList.scrollToPosition(value);
            return;
        }
        ArrayList plans = new ArrayList();
        // Order example: an unfinished plan of priority 2 comes before a finished one of priority
        // 0, because isCompleted 0 sorts first. try-with-resources closes the cursor even when a
        // column lookup throws.
        try (Cursor cursor = AppDatabase.getInstance(context).getOpenHelper().getReadableDatabase().query(
                "SELECT * FROM daily_plan WHERE planDay = ? ORDER BY isCompleted ASC, priority ASC, createTime ASC",
                new Object[]{value})) {
            while (cursor.moveToNext()) {
                DailyPlan plan = new DailyPlan();
                plan.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                plan.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                plan.note = cursor.getString(cursor.getColumnIndexOrThrow("note"));
                plan.planDay = cursor.getInt(cursor.getColumnIndexOrThrow("planDay"));
                plan.priority = cursor.getInt(cursor.getColumnIndexOrThrow("priority"));
                plan.isCompleted = cursor.getInt(cursor.getColumnIndexOrThrow("isCompleted")) != 0;
                plan.isActive = cursor.getInt(cursor.getColumnIndexOrThrow("isActive")) != 0;
                plan.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("createTime"));
                int completeIndex = cursor.getColumnIndexOrThrow("completeTime");
                // completeTime stays null for a plan that was never completed, instead of reading
                // as 0.
                plan.completeTime = cursor.isNull(completeIndex) ? null : cursor.getLong(completeIndex);
                plans.add(plan);
            }
        }
        fragment.planCache.put(value, plans);
        // The cache is filled before the post, so it is already set when updatePlans runs.
        fragment.handler.post(new DispatchTask(fragment, plans, 23));
    }
}
