/*
 * Drives three controls of a ReminderTimePicker: kind 0 opens a dialog with date, hour and minute
 * pickers, kind 1 selects the "DAILY" repeat mode, and any other kind selects "WEEKDAYS". The
 * dialog presets its pickers from the owner's selectedTime. The confirm view gets a
 * ReminderTimeConfirmListener holding the three pickers and the seven candidate dates, and the
 * cancel view gets a DismissDialogListener.
 */
package com.lorvolia.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.lorvolia.app.DismissDialogListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class ScheduleClickListener implements View.OnClickListener {
    public final int kind;
    public final ReminderTimePicker owner;

    public ScheduleClickListener(ReminderTimePicker owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    public final void onClick(View clickedView) {
        switch (kind) {
            case 0: {
                ReminderTimePicker owner = this.owner;
                AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
                Context context = owner.context;
                LayoutInflater inflater = LayoutInflater.from(context);
                View dialogView = inflater.inflate(2131427411, null);
                builder.setView(dialogView);
                AlertDialog dialog = builder.create();
                GuardAppUtils.showStyledDialog(dialog, owner.context);
                ViewGroup pickerContainer = (LinearLayout)dialogView.findViewById(2131231294);
                View confirmView = dialogView.findViewById(2131230840);
                View cancelView = dialogView.findViewById(2131230837);
                String[] dateLabels = new String[7];
                Calendar[] dates = new Calendar[7];
                Calendar firstDay = Calendar.getInstance();
                DateFormat dateFormat = new SimpleDateFormat("M月d日 E", Locale.CHINA);
                // Date choices start from yesterday
                firstDay.add(Calendar.DAY_OF_MONTH, -1);

                for(int dayIndex = 0; dayIndex < 7; ++dayIndex) {
                    // Each day is a clone of firstDay, so the seven Calendars stay independent of
                    // each other.
                    Calendar calendar = (Calendar) firstDay.clone();
                    calendar.add(Calendar.DAY_OF_MONTH, dayIndex);
                    dateLabels[dayIndex] = dateFormat.format(calendar.getTime());
                    dates[dayIndex] = calendar;
                }

                NumberPicker dateNumberPicker = new NumberPicker(owner.context);
                dateNumberPicker.setMinValue(0);
                dateNumberPicker.setMaxValue(6);
                dateNumberPicker.setDisplayedValues(dateLabels);
                // Wrapping is off, so the date wheel stops at the first and last day.
                dateNumberPicker.setWrapSelectorWheel(false);
                NumberPicker hourNumberPicker = new NumberPicker(owner.context);
                hourNumberPicker.setMinValue(0);
                hourNumberPicker.setMaxValue(23);
                hourNumberPicker.setFormatter(new TimeUnitFormatter(0));
                NumberPicker minuteNumberPicker = new NumberPicker(owner.context);
                minuteNumberPicker.setMinValue(0);
                minuteNumberPicker.setMaxValue(59);
                minuteNumberPicker.setFormatter(new TimeUnitFormatter(1));
                // With no saved time, the current time presets the pickers.
                Calendar selected = owner.selectedTime;
                if (selected == null) {
                    selected = Calendar.getInstance();
                }

                // If the saved date falls outside the seven days, the date wheel stays on index 0
                // (yesterday), while hour and minute still come from the saved time.
                dateNumberPicker.setValue(0);

                for(int dayIndex = 0; dayIndex < 7; ++dayIndex) {
                    Calendar calendar = dates[dayIndex];
                    // Matches on year, month and day only, ignoring the time of day.
                    if (calendar.get(Calendar.YEAR) == selected.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == selected.get(Calendar.MONTH) && calendar.get(Calendar.DAY_OF_MONTH) == selected.get(Calendar.DAY_OF_MONTH)) {
                        dateNumberPicker.setValue(dayIndex);
                        break;
                    }
                }

                int hourOfDay = selected.get(Calendar.HOUR_OF_DAY);
                hourNumberPicker.setValue(hourOfDay);
                int minute = selected.get(Calendar.MINUTE);
                minuteNumberPicker.setValue(minute);
                pickerContainer.addView(dateNumberPicker);
                pickerContainer.addView(hourNumberPicker);
                pickerContainer.addView(minuteNumberPicker);
                // The listener gets the dates array so that a wheel index can be mapped back to
                // its Calendar.
                confirmView.setOnClickListener(new ReminderTimeConfirmListener(owner, dateNumberPicker, hourNumberPicker, minuteNumberPicker, dates, dialog));
                cancelView.setOnClickListener(new DismissDialogListener(dialog, 4));
                dialog.show();
                return;
            }
            case 1: {
                this.owner.selectRepeatMode("DAILY");
                return;
            }
            default: {
                this.owner.selectRepeatMode("WEEKDAYS");
                return;
            }
        }
    }
}
