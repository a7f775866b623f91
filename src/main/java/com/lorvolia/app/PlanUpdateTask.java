/*
 * Writes one plan change on a background thread, then refreshes the list only when the changed
 * plan belongs to the day on screen; for other days the cached list is just dropped and read fresh
 * next time.
 */
package com.lorvolia.app;

import android.content.Context;

import app.core.DailyPlanDao;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.DailyPlan;
import com.lorvolia.app.util.DateUtils;

/**
 * Runs on PlanFragment.executor for the plan list's owner holder. Kind 0 stores the plan's toggled
 * isCompleted (with the time it was completed), kind 1 deletes the plan. Then the plan's day is
 * dropped from the cache and the shown day is reloaded.
 */
public final class PlanUpdateTask implements Runnable {
    public final ActivityHolder holder;
    public final DailyPlan plan;
    public final int kind;
    public final Context context;

    public PlanUpdateTask(ActivityHolder holder, DailyPlan plan, int kind) {
        this.holder = holder;
        this.plan = plan;
        this.kind = kind;
        // Must be built while the fragment is attached, since requireContext throws otherwise.
        this.context = ((PlanFragment) holder.fragment).requireContext().getApplicationContext();
    }

    @Override
    public final void run() {
        DailyPlanDao dao = AppDatabase.getInstance(context).dailyPlanDao();
        if (kind == 0) {
            // isCompleted already holds the new state: true stamps the current time, false clears
            // completeTime to null.
            plan.completeTime = plan.isCompleted ? Long.valueOf(System.currentTimeMillis()) : null;
            // updatePlan writes the whole row through the DAO's update adapter.
            dao.updatePlan(plan);
        } else {
            dao.deleteById(plan.id);
        }
        PlanFragment fragment = (PlanFragment) holder.fragment;
        // Dropped for both kinds, because the cached list no longer matches the table.
        fragment.planCache.remove(plan.planDay);
        if (plan.planDay == DateUtils.toDateInt(fragment.selectedDate)) {
            fragment.handler.post(fragment::reloadPlans);
        }
    }
}
