/*
 * Binds a reminder form's views: it starts with the current time shown in dateText and DAILY
 * selected, attaches ScheduleClickListener kinds 0, 1 and 2 to the time field and the two repeat
 * options, and tracks the chosen time and repeat mode in public fields that other classes update.
 */
package com.lorvolia.app.util;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvolia.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class ReminderTimePicker {
     public String repeatMode = "DAILY";
     public final Context context;
     public final View rootView;
     public final TextView dateText;
     public final EditText contentInput;
     public final TextView dailyOption;
     public final TextView weeklyOption;
     public Calendar selectedTime;

    public ReminderTimePicker(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        this.dateText = rootView.findViewById(R.id.et_time);
        this.contentInput = rootView.findViewById(R.id.et_content);
        this.dailyOption = rootView.findViewById(R.id.label_repeat_once);
        this.weeklyOption = rootView.findViewById(R.id.label_repeat_daily);
        // selectedTime starts at the current moment, seconds included, until a time is confirmed.
        selectedTime = Calendar.getInstance();
        dateText.setText(new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.getDefault())
                .format(selectedTime.getTime()));
        dateText.setOnClickListener(new ScheduleClickListener(this, 0));
        dailyOption.setOnClickListener(new ScheduleClickListener(this, 1));
        weeklyOption.setOnClickListener(new ScheduleClickListener(this, 2));
        selectRepeatMode("DAILY");
    }

    public void selectRepeatMode(String mode) {
        repeatMode = mode;
        dailyOption.setBackgroundResource(R.drawable.bg_guard_card);
        weeklyOption.setBackgroundResource(R.drawable.bg_guard_card);
        // Both options are reset before one is highlighted: "DAILY" highlights label_repeat_once
        // and any other mode highlights label_repeat_daily; mode must not be null.
        int resId = mode.equals("DAILY") ? R.id.label_repeat_once : R.id.label_repeat_daily;
        rootView.findViewById(resId).setBackgroundResource(R.drawable.bg_tag_selected);
    }

}
