/*
 * Formats NumberPicker values as two-digit hours or minutes: with unit 0 the value 7 becomes "07
 * 时", and with any other unit it becomes "07 分".
 */
package com.lorvolia.app.util;

import android.widget.NumberPicker;

public final class TimeUnitFormatter implements NumberPicker.Formatter {
    public final int unit;

    public TimeUnitFormatter(int unit) {
        this.unit = unit;
    }

    public final String format(int value) {
        switch (unit) {
            case 0:
                return String.format("%02d 时", value);
            default:
                return String.format("%02d 分", value);
        }
    }
}
