/*
 * Handles the confirm button of a dialog by dispatching on mode, with target and argument cast to
 * whatever that mode expects. Modes 0, 2 and 3 hand a plan, a rule or a quote to a background task
 * on an executor; mode 1 stores the chosen priority on AddPlanActivity. Any other mode, which
 * LongPressListener creates as 4, removes a reminder on the calling thread: it updates the
 * in-memory list, the screen and saved storage, then the system calendar. Casts fail with
 * ClassCastException if a caller pairs a mode with the wrong types.
 */
package app.image;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.CalendarContract;

import com.lorvolia.app.ActivityHolder;
import com.lorvolia.app.AddPlanActivity;
import com.lorvolia.app.CustomQuoteActivity;
import com.lorvolia.app.DailyRecordFragment;
import com.lorvolia.app.PlanFragment;
import com.lorvolia.app.PlanUpdateTask;
import com.lorvolia.app.PostedTask;
import com.lorvolia.app.RecordListFragment;
import com.lorvolia.app.ReminderListener;
import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.CustomQuote;
import com.lorvolia.app.model.DailyPlan;
import com.lorvolia.app.model.Reminder;
import com.lorvolia.app.model.RuleEntity;
import com.lorvolia.app.util.GuardAppUtils;

import java.util.ArrayList;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {

    public final Object target;
    public final Object argument;
    public final int mode;

    public ConfirmDialogListener(Object target, Object argument, int mode) {
        this.target = target;
        this.argument = argument;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Object argument = this.argument;
        Object target = this.target;

        switch (mode) {
            case 0: // 删除计划
                // Created by LongPressListener mode 0, where target is the list adapter and
                // argument the long-pressed plan.
                EntryListAdapter adapter = (EntryListAdapter) target;
                DailyPlan plan = (DailyPlan) argument;
                ActivityHolder activityHolder = (ActivityHolder) adapter.owner;
                // With no owner nothing is deleted.
                if (activityHolder != null) {
                    // Task mode 1 runs on the fragment's shared executor, so the deletion
                    // completes after onClick returns.
                    PlanFragment.executor.execute(new PlanUpdateTask(activityHolder, plan, 1));
                }
                break;

            case 1:
                AddPlanActivity act = (AddPlanActivity) target;
                int[] values = (int[]) argument;
                // which is the chosen row index and must be within values.
                act.priority = values[which];
                act.updatePriorityView();
                break;

            case 2:
                RecordListFragment ruleFragment = (RecordListFragment) target;
                RuleEntity entityToRemove = (RuleEntity) argument;

                AppDatabase appDatabase = AppDatabase.getInstance(ruleFragment.requireContext());
                // Mode 2 of PostedTask runs on the database executor with this rule.
                AppDatabase.dbExecutor.execute(new PostedTask(ruleFragment, appDatabase, entityToRemove, 2));
                break;

            case 3:
                CustomQuoteActivity activity = (CustomQuoteActivity) target;
                AppDatabase.dbExecutor.execute(new com.lorvolia.app.QuoteTask(activity, (CustomQuote) argument,0));
                break;

            default: // 删除日程
                // Owner here is the reminder list helper; the fragment it points to holds the
                // records list and adapter.
                ReminderListener helper = (ReminderListener) ((EntryListAdapter) target).owner;
                DailyRecordFragment fragment = helper.owner;

                // 执行删除逻辑
                ArrayList records = fragment.records;
                Reminder reminderToDelete = (Reminder) argument;
                // ArrayList.remove(Object) drops the first element equal to the reminder; if none
                // matches the list is unchanged but is still saved below.
                records.remove(reminderToDelete);

                fragment.adapter.notifyDataSetChanged();
                fragment.updateEmptyView();
                // Saved after the in-memory removal, so storage matches what the list now shows.
                GuardAppUtils.saveReminders(fragment.requireContext(), records);

                // 删除系统日历中的日程
                if (reminderToDelete.event_id > 0) {
                    Context context = fragment.requireContext();
                    long eventId = reminderToDelete.event_id;

                    try {
                        Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
                        // Any exception here is dropped, so the reminder stays removed locally
                        // even if the calendar delete fails.
                        context.getContentResolver().delete(deleteUri, null, null);
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }

}
