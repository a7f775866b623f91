/*
 * One click handler shared by two screens and chosen by mode, with its four constructor objects
 * cast differently in each mode. Mode 0 marks a plan item on the overlay as done: it updates the
 * counter, strikes the item through and hands it to a background task. Any other mode checks the
 * reminder form and builds a Reminder. It then writes a matching event into the system calendar,
 * with an alert when the insert returns a row. On success it passes the Reminder to the callback
 * and closes the dialog, and on failure it points to the calendar permission.
 */
package com.lorvolia.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolia.app.model.DailyPlanOverlayData;
import com.lorvolia.app.model.DailyPlanOverlayLite;
import com.lorvolia.app.model.Reminder;
import com.lorvolia.app.util.BackgroundExecutors;
import com.lorvolia.app.util.DateUtils;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.ReminderCallback;
import com.lorvolia.app.util.ReminderTimePicker;

import app.crop.DialogClickListener;
import app.shim.DispatchTask;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalTime;
import java.util.Locale;
import java.util.TimeZone;

public final class PlanActionClickListener implements View.OnClickListener {
    /**
     * 0 for the overlay plan item; any other value for the reminder dialog.
     */
    public final int mode;
    /**
     * A PlanOverlayService in mode 0, a ReminderTimePicker otherwise.
     */
    public final Object host;
    /**
     * A DailyPlanOverlayLite in mode 0, the Context used for the calendar insert otherwise.
     */
    public final Object subject;
    /**
     * An ImageView in mode 0, a ReminderCallback otherwise.
     */
    public final Object target;
    /**
     * A TextView in mode 0, the AlertDialog to dismiss otherwise.
     */
    public final KeyEvent.Callback widget;

    public PlanActionClickListener(Object obj, Object obj2, Object obj3, KeyEvent.Callback callback, int i) {
        this.mode = i;
        this.host = obj;
        this.subject = obj2;
        this.target = obj3;
        this.widget = callback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i;
        if (this.mode != 0) {
            Context context = (Context) this.subject;
            ReminderTimePicker reminderTimePicker = (ReminderTimePicker) this.host;
            // Stays null when the content is blank or no time is picked, which ends the click
            // after the toast.
            Reminder reminder = null;
            if (reminderTimePicker.contentInput.getText().toString().trim().isEmpty()) {
                Toast.makeText(reminderTimePicker.context, "请填写日程内容~", Toast.LENGTH_SHORT).show();
            } else if (reminderTimePicker.selectedTime != null) {
                String trim = reminderTimePicker.contentInput.getText().toString().trim();
                // The repeat mode maps to frequency_type: DAILY to 1, WEEKDAYS to 2, and anything
                // else to 0, a one-off event.
                if ("DAILY".equals(reminderTimePicker.repeatMode)) {
                    i = 1;
                } else if ("WEEKDAYS".equals(reminderTimePicker.repeatMode)) {
                    i = 2;
                } else {
                    i = 0;
                }
                reminder = new Reminder();
                reminder.title = trim;
                LocalTime time = Instant.ofEpochMilli(reminderTimePicker.selectedTime.getTimeInMillis())
                        .atZone(DateUtils.systemZone).toLocalTime();
                // Minutes since midnight in DateUtils.systemZone, e.g. 08:30 gives 8 * 60 + 30 = 510.
                reminder.remind_minutes = time.getHour() * 60 + time.getMinute();
                reminder.frequency_type = i;
                reminder.week_days = null;
                // Formatted with the default locale and SimpleDateFormat's default time zone.
                reminder.start_date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(reminderTimePicker.selectedTime.getTime());
                reminder.end_date = null;
                // Stays 0 until the calendar insert returns a real id.
                reminder.event_id = 0;
            } else {
                Toast.makeText(reminderTimePicker.context, "请选择提醒时间", Toast.LENGTH_SHORT).show();
            }
            if (reminder != null) {
                long timeInMillis = reminderTimePicker.selectedTime.getTimeInMillis();
                // Each event lasts 600000 ms, ten minutes from its start.
                long endMillis = 600000 + timeInMillis;
                int frequencyType = reminder.frequency_type;
                String str = null;
                // frequency_type 1 repeats daily and 2 weekly on Monday to Friday; 0 leaves str
                // null, so no rrule is written.
                if (frequencyType == 1) {
                    str = "FREQ=DAILY";
                } else if (frequencyType == 2) {
                    str = "FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR";
                }
                String title = reminder.title;
                long eventId;
                // Insert the event into the system calendar and attach an alert at its start time
                try {
                    ContentResolver contentResolver = context.getContentResolver();
                    long calendarId = GuardAppUtils.getCalendarId(contentResolver);
                    // eventId becomes -1 on failure in three cases: no calendar id, a null insert
                    // result, or any exception.
                    if (calendarId == -1) {
                        eventId = -1;
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("dtstart", Long.valueOf(timeInMillis));
                        values.put("dtend", Long.valueOf(endMillis));
                        values.put("title", "轻变计划提醒");
                        values.put("description", title);
                        values.put("calendar_id", Long.valueOf(calendarId));
                        // The device's default zone id is stored so the provider reads dtstart in
                        // that zone.
                        values.put("eventTimezone", TimeZone.getDefault().getID());
                        if (str != null && !str.isEmpty()) {
                            values.put("rrule", str);
                        }
                        Uri uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, values);
                        if (uri != null) {
                            eventId = ContentUris.parseId(uri);
                            ContentValues reminderValues = new ContentValues();
                            reminderValues.put("event_id", Long.valueOf(eventId));
                            reminderValues.put("minutes", Integer.valueOf(0));
                            // Method 1 is CalendarContract.Reminders.METHOD_ALERT.
                            reminderValues.put("method", Integer.valueOf(1));
                            contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);
                        } else {
                            eventId = -1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    eventId = -1;
                }
                if (eventId != -1) {
                    // The callback receives the reminder carrying the calendar event id, narrowed
                    // to int.
                    reminder.event_id = (int) eventId;
                    ((ReminderCallback) this.target).onReminder(reminder);
                    ((AlertDialog) this.widget).dismiss();
                    return;
                } else if (context instanceof Activity) {
                    BackgroundTask contextAction = new BackgroundTask(context, 2);
                    GuardAppUtils.showStyledDialog(new AlertDialog.Builder(context).setMessage("添加失败，请检查是否已开启日历权限").setCancelable(false).setPositiveButton("知道了", new DialogClickListener(8, contextAction)).create(), context);
                    return;
                } else {
                    Toast.makeText(context, "添加失败，请检查是否开启日历权限", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            return;
        }
        PlanOverlayService planOverlayService = (PlanOverlayService) this.host;
        DailyPlanOverlayLite dailyPlanOverlayLite = (DailyPlanOverlayLite) this.subject;
        // An item that is already completed returns early, so a second tap is not counted twice.
        if (dailyPlanOverlayLite.isCompleted) {
            return;
        }
        dailyPlanOverlayLite.isCompleted = true;
        DailyPlanOverlayData dailyPlanOverlayData = planOverlayService.planData;
        if (dailyPlanOverlayData != null) {
            // Capped at total: with 3 of 3 done, another completion still reads 3/3.
            dailyPlanOverlayData.completed = Math.min(dailyPlanOverlayData.completed + 1, dailyPlanOverlayData.total);
            DailyPlanOverlayData currentData = planOverlayService.planData;
            int completed = currentData.completed;
            int total = currentData.total;
            TextView progressText = planOverlayService.progressText;
            if (progressText != null) {
                progressText.setText(completed + "/" + total);
            }
        }
        ((ImageView) this.target).setImageResource(2131165390);
        TextView textView = (TextView) this.widget;
        // Adds flag 16, Paint.STRIKE_THRU_TEXT_FLAG, while keeping the paint flags already set.
        textView.setPaintFlags(textView.getPaintFlags() | 16);
        // The item goes to a DispatchTask on the IO executor, off the UI thread.
        BackgroundExecutors.ioExecutor.execute(new DispatchTask(planOverlayService, dailyPlanOverlayLite, 25));
    }
}
