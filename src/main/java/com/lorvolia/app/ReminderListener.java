/*
 * Serves the daily record fragment in two ways. As an activity-result callback, it reloads the
 * reminder list from storage when the launched screen returns RESULT_OK. As the add-reminder
 * dialog's callback, it puts the new reminder at the top, saves the whole list, and refreshes the
 * adapter and the empty view.
 */
package com.lorvolia.app;

import android.app.Activity;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.lorvolia.app.model.Reminder;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.ReminderCallback;

import java.util.ArrayList;

public final class ReminderListener implements ActivityResultCallback<ActivityResult>, ReminderCallback {

    public final DailyRecordFragment owner;

    public ReminderListener(DailyRecordFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onActivityResult(ActivityResult activityResult) {
        DailyRecordFragment fragment = owner;
        // Reload the reminders from storage.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            fragment.records.clear();
            fragment.adapter.notifyDataSetChanged();
            ArrayList list = fragment.records;
            list.clear();
            list.addAll(GuardAppUtils.loadReminders(fragment.requireContext()));
            fragment.adapter.notifyDataSetChanged();
            fragment.updateEmptyView();
        }
    }

    @Override
    public void onReminder(Reminder reminder) {
        DailyRecordFragment fragment = owner;
        // At 50 or more reminders this only shows a warning; the reminder is still added, so the
        // list has no limit.
        if (fragment.records.size() >= 50) {
            Toast.makeText(fragment.requireContext(), "提醒数量较多，建议清理无用日程以保持良好体验", Toast.LENGTH_LONG).show();
        }
        // Index 0 keeps the newest reminder first. The list is saved before the adapter is
        // notified, so storage matches what is shown.
        fragment.records.add(0, reminder);
        GuardAppUtils.saveReminders(fragment.requireContext(), fragment.records);
        fragment.adapter.notifyDataSetChanged();
        fragment.updateEmptyView();
        Toast.makeText(fragment.requireContext(), "日程添加成功", Toast.LENGTH_SHORT).show();
    }
}
