/*
 * Reads the two pickers when OK is pressed, writes the result to the activity or to a target view,
 * then closes the dialog.
 */
package com.lorvolia.app;

import android.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorvolia.app.util.DateUtils;

import java.util.Locale;

/**
 * OK button of the time picker: the usage limit keeps hours * 60 + minutes, any other row shows
 * the picked time as HH:mm.
 */
public final class DurationConfirmListener implements View.OnClickListener {
    public final GuardStrengthActivity activity;
    public final NumberPicker hourPicker;
    public final NumberPicker minutePicker;
    /**
     * When true, target is not used; the result goes to activity.usageLimit and limitView instead.
     */
    public final boolean isLimit;
    public final TextView target;
    public final AlertDialog dialog;

    public DurationConfirmListener(GuardStrengthActivity activity, NumberPicker hourPicker, NumberPicker minutePicker,
                                   boolean isLimit, TextView target, AlertDialog dialog) {
        this.activity = activity;
        this.hourPicker = hourPicker;
        this.minutePicker = minutePicker;
        this.isLimit = isLimit;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int hour = hourPicker.getValue();
        int minute = minutePicker.getValue();
        if (isLimit) {
            // Stored as total minutes. For example, 1 hour and 30 minutes gives 90, which
            // DateUtils.formatMinutes turns into the label.
            activity.usageLimit = hour * 60 + minute;
            activity.limitView.setText(DateUtils.formatMinutes(activity.usageLimit));
        } else {
            // Each part is padded to two digits, so 7 and 5 give 07:05. The default Locale decides
            // which digits are used.
            target.setText(String.format(Locale.getDefault(), "%02d:%02d", hour, minute));
        }
        dialog.dismiss();
    }
}
