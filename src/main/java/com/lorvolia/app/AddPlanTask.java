/*
 * Runs one step of loading, showing, saving or deleting a daily plan for AddPlanActivity, picked
 * by the action code given at construction. Loading and deleting run their database work on the
 * calling thread and then post a new AddPlanTask to the UI thread, so the load path goes from the
 * default branch to 1 and the delete path goes from 3 to 4. Every step reads or writes shared
 * fields on the activity, such as plan, planDay, initialDay and saving. Each step depends on
 * fields set earlier: steps 1 and 3 need plan to be non-null.
 */
package com.lorvolia.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.database.AppDatabase_Impl;
import com.lorvolia.app.model.DailyPlan;
import com.lorvolia.app.util.DateUtils;

import app.core.DailyPlanDao;

/**
 * AddPlanActivity 的主线程 / 后台任务，按 action 区分：
 *
 * <ul>
 *   <li>0：清除 saving 标记；</li>
 *   <li>1：把已加载的计划回填到界面，回填开关时置位 {@code updatingSwitch}；</li>
 *   <li>2：保存成功后返回新旧日期并关闭页面；</li>
 *   <li>3：后台删除计划，再回到主线程执行 4；</li>
 *   <li>4：删除成功后关闭页面；</li>
 *   <li>其它：后台按 id 加载计划，找到时回到主线程执行 1。</li>
 * </ul>
 */
public final class AddPlanTask implements Runnable {

    /**
     * Selects the branch in run; any value other than 0 to 4 falls into the loading branch.
     */
    public final int action;
    public final AddPlanActivity activity;

    public AddPlanTask(AddPlanActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        AddPlanActivity activity = this.activity;
        switch (action) {
            case 0: {
                activity.saving = false;
                return;
            }
            case 1: {
                activity.titleInput.setText(activity.plan.title);
                activity.noteInput.setText(activity.plan.note);
                DailyPlan plan = activity.plan;
                activity.priority = plan.priority;
                // initialDay keeps the date as loaded, so step 2 can return both the original and
                // the chosen day.
                activity.planDay = activity.initialDay = plan.planDay;
                boolean active = activity.isActive = plan.isActive;
                SwitchCompat activeSwitch = activity.interceptSwitch;
                // updatingSwitch is true only while setChecked runs, so code that reads the flag
                // can tell this programmatic change from a user toggle.
                activity.updatingSwitch = true;
                activeSwitch.setChecked(active);
                activity.updatingSwitch = false;
                // The label is set after planDay is assigned above, so it shows the loaded day.
                activity.dateText.setText(DateUtils.formatDate(activity.planDay));
                activity.updateDateLabels();
                activity.updatePriorityView();
                return;
            }
            case 2: {
                // The task may arrive after the user has left the page; a finishing or destroyed
                // activity gets no toast, no result and no second finish.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // Both extras carry the same value when planDay was left as loaded.
                    intent.putExtra("oldPlanDay", activity.initialDay);
                    intent.putExtra("planDay", activity.planDay);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
                return;
            }
            case 3: {
                // The UI step is posted only after deleteById returns, so an exception here skips
                // the success toast and the finish.
                AppDatabase.getInstance(activity.getApplicationContext()).dailyPlanDao().deleteById(activity.plan.id);
                activity.runOnUiThread(new AddPlanTask(activity, 4));
                return;
            }
            case 4: {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                return;
            }
            default:{
                DailyPlanDao planDao = AppDatabase.getInstance(activity.getApplicationContext()).dailyPlanDao();
                long planId = activity.planId;
                // Reads at most one row for planId; the single bind slot is filled on the next
                // line.
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM daily_plan WHERE id = ? LIMIT 1", 1);
                query.bindLong(1, planId);
                RoomDatabase database = (AppDatabase_Impl) planDao.database;
                // Room throws here if this thread is inside a suspending transaction, because the
                // query below blocks.
                database.assertNotSuspendingTransaction();
                Cursor cursor = database.query(query);
                DailyPlan plan;
                try {
                    // Each lookup throws if the table lacks the column; the finally block still
                    // closes the cursor and returns the query to Room's pool.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int noteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "note");
                    int planDayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "planDay");
                    int priorityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "priority");
                    int completedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isCompleted");
                    int activeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isActive");
                    int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
                    int completeTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "completeTime");
                    // An empty result leaves plan null instead of throwing.
                    if (cursor.moveToFirst()) {
                        plan = new DailyPlan();
                        plan.id = cursor.getLong(idIndex);
                        if (cursor.isNull(titleIndex)) {
                            plan.title = null;
                        } else {
                            plan.title = cursor.getString(titleIndex);
                        }
                        if (cursor.isNull(noteIndex)) {
                            plan.note = null;
                        } else {
                            plan.note = cursor.getString(noteIndex);
                        }
                        plan.planDay = cursor.getInt(planDayIndex);
                        plan.priority = cursor.getInt(priorityIndex);
                        // Booleans are stored as integers, and any non-zero value reads as true.
                        plan.isCompleted = cursor.getInt(completedIndex) != 0;
                        plan.isActive = cursor.getInt(activeIndex) != 0;
                        plan.createTime = cursor.getLong(createTimeIndex);
                        // completeTime is a nullable column, so it is checked before getLong to
                        // keep a missing value as null rather than 0.
                        if (cursor.isNull(completeTimeIndex)) {
                            plan.completeTime = null;
                        } else {
                            plan.completeTime = cursor.getLong(completeTimeIndex);
                        }
                    } else {
                        plan = null;
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                // plan is written even when null, so an unknown id sets activity.plan to null and
                // no UI refill is posted.
                activity.plan = plan;
                if (plan != null) activity.runOnUiThread(new AddPlanTask(
                        activity, 1));
                return;
            }
        }
    }
}
