/* Stand-in for MPAndroidChart (not served by the registries here): a plain class with the members the app calls, keeping what it is given. */
package com.github.mikephil.charting.formatter;

public class DefaultAxisValueFormatter extends ValueFormatter {
    private final int digits;

    public DefaultAxisValueFormatter(int digits) { this.digits = digits; }

    @Override
    public String getFormattedValue(float value) { return String.format(java.util.Locale.US, "%." + digits + "f", value); }
}
