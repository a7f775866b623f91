/* Stand-in for MPAndroidChart (not served by the registries here): a plain class with the members the app calls, keeping what it is given. */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public abstract class Utils {
    /**
     * Needs no Utils.init, unlike MPAndroidChart, which returns dp unconverted until init has run.
     */
    public static float convertDpToPixel(float dp) { return dp * Resources.getSystem().getDisplayMetrics().density; }
}
