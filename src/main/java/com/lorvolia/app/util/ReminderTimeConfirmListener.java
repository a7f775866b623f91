/*
 * Confirm handler for the reminder time dialog: combines the day picked by index from dates with
 * the picked hour and minute, stores the result in ReminderTimePicker.selectedTime, shows it in
 * dateText and dismisses the dialog.
 */
package com.lorvolia.app.util;

import android.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 提醒时间选择器确认按钮监听器。
 * 用户点击确定后，将选择的日期和时间写入 ReminderTimePicker 并关闭对话框。
 */
public final class ReminderTimeConfirmListener implements View.OnClickListener {
    public final ReminderTimePicker reminderPicker;
    public final NumberPicker dayPicker, hourPicker, minutePicker;
    public final Calendar[] dates;
    public final AlertDialog dialog;

    public ReminderTimeConfirmListener(ReminderTimePicker reminderPicker, NumberPicker dayPicker,
                                NumberPicker hourPicker, NumberPicker minutePicker,
                                Calendar[] dates, AlertDialog dialog) {
        this.reminderPicker = reminderPicker;
        this.dayPicker = dayPicker;
        this.hourPicker = hourPicker;
        this.minutePicker = minutePicker;
        this.dates = dates;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The day picker's value is an index into dates, so its range must stay within 0 to
        // dates.length - 1.
        int dayIndex = dayPicker.getValue();
        int hour = hourPicker.getValue();
        int minute = minutePicker.getValue();
        // Cloned so setting the time leaves the shared day entry in dates unchanged.
        Calendar calendar = (Calendar) dates[dayIndex].clone();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so the reminder falls exactly on the chosen minute,
        // e.g. 08:30:00.000.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        reminderPicker.selectedTime = calendar;
        // Same pattern as the ReminderTimePicker constructor, so the label looks alike before and
        // after picking.
        DateFormat format = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.getDefault());
        reminderPicker.dateText.setText(format.format(reminderPicker.selectedTime.getTime()));
        dialog.dismiss();
    }
}
