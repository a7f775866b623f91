/*
 * Click handler for a plan row in EntryListAdapter. Mode 0 flips the plan's completion flag in
 * memory, hands it to PlanUpdateTask in mode 0 on PlanFragment's executor, then refreshes the
 * matching row at once, before that task finishes. Every other mode opens AddPlanActivity for this
 * plan through the fragment's launcher, passing the plan id as "planId". Both modes do nothing
 * when the adapter has no owner.
 */
package app.image;

import android.content.Intent;
import android.view.View;

import com.lorvolia.app.ActivityHolder;
import com.lorvolia.app.AddPlanActivity;
import com.lorvolia.app.PlanFragment;
import com.lorvolia.app.model.DailyPlan;

public final class PlanClickListener implements View.OnClickListener {
    public final DailyPlan plan;
    public final EntryListAdapter adapter;
    public final int mode;

    public PlanClickListener(EntryListAdapter entryListAdapter, DailyPlan dailyPlan,int mode) {
        adapter = entryListAdapter;
        plan = dailyPlan;
        this.mode = mode;
    }
    @Override
    public void onClick(View view) {
                switch (this.mode){
                    case 0:
                        ActivityHolder activityHolder = (ActivityHolder) adapter.owner;
                        if (activityHolder != null) {
                            // Flipped before the task is queued, so the task and the refreshed row
                            // both see the new value.
                            plan.isCompleted = !plan.isCompleted;
                            PlanFragment.executor.execute(new com.lorvolia.app.PlanUpdateTask(activityHolder, plan,0));
                            PlanFragment pvFragment = (PlanFragment) activityHolder.fragment;
                            EntryListAdapter pvAdapter = pvFragment.adapter;
                            // 遍历 adapter 里面的列表，找到 id 匹配的那条计划的 index
                            int index = -1;
                            if (pvAdapter.items != null) {
                                for (int i = 0; i < pvAdapter.items.size(); i++) {
                                    // This local plan shadows the field, so the field is read as
                                    // this.plan.
                                    DailyPlan plan = (DailyPlan) pvAdapter.items.get(i);
                                    // Matched by id rather than by reference; e.g. with items [id
                                    // 4, id 7] and this.plan.id 7, index becomes 1.
                                    if (plan.id == this.plan.id) {
                                        index = i;
                                        break;
                                    }
                                }
                            }
                            // If no row has the id, or the list is null, no row is refreshed.
                            if (index != -1) {
                                pvFragment.adapter.notifyItemChanged(index);
                            }
                        }
                        break;
                    default:
                        if (adapter.owner != null) {
                            PlanFragment p = (PlanFragment) ((ActivityHolder)adapter.owner).fragment;
                            Intent intent = new Intent(p.requireContext(), AddPlanActivity.class);
                            intent.putExtra("planId", plan.id);
                            // Uses the fragment's launcher, so any result returns to PlanFragment.
                            p.addPlanLauncher.launch(intent);
                        }
                }
    }
}
