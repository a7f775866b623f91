/*
 * Formats picker values as two digits; isLimit adds a unit suffix.
 */
package com.lorvolia.app;

import android.widget.NumberPicker;

import java.util.Locale;

/**
 * Labels of the time picker: kind 0 the hour column, kind 1 the minute column, both two digits.
 * For the usage limit the columns read as hours and minutes of a duration.
 */
public final class HourMinuteFormatter implements NumberPicker.Formatter {
    public final int kind;
    public final boolean isLimit;

    public HourMinuteFormatter(int kind, boolean isLimit) {
        this.kind = kind;
        this.isLimit = isLimit;
    }

    @Override
    public final String format(int value) {
        // Padded to two digits: 5 becomes "05". With isLimit it reads "05时" for kind 0 and "05分"
        // for kind 1.
        String text = String.format(Locale.getDefault(), "%02d", value);
        if (!isLimit) return text;
        // Any kind other than 0 is labelled as minutes.
        return kind == 0 ? text + "时" : text + "分";
    }
}
