/*
 * Turns the picked date into a yyyyMMdd integer, shows it formatted, and refreshes
 * AddPlanActivity's date labels.
 */
package com.lorvolia.app;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.lorvolia.app.util.DateUtils;

/**
 * AddPlanActivity's date picker: stores the picked day as yyyyMMdd in planDay and shows it.
 */
public final class PlanDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final AddPlanActivity activity;

    public PlanDateSetListener(AddPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picker's month starts at 0.
        activity.planDay = year * 10000 + (month + 1) * 100 + dayOfMonth;
        activity.dateText.setText(DateUtils.formatDate(activity.planDay));
        activity.updateDateLabels();
    }
}
