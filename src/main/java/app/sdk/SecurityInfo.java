/*
 * Builds a comma-separated record of a millisecond timestamp, the device model, the app key, a
 * fixed SDK label and version, and the three extra values. The timestamp is formatted in the
 * default time zone when toString runs, so the output changes with the time of each call.
 */
package app.sdk;

import textutil.StringHelper;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class SecurityInfo {
    public String appKey;
    public String extraOne;
    public String extraTwo;
    public String extraThree;

    @Override
    public final String toString() {
        String first;
        String second;
        String third;
        StringBuffer buffer = new StringBuffer(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(Calendar.getInstance().getTime())).append(",").append(Build.MODEL).append("," + this.appKey).append(",APPSecuritySDK-ALIPAYSDK").append(",3.4.0.202507280853");
        // Each extra value is cut to its first 20 characters
        String valueOne = this.extraOne;
        // Values of 20 or more characters become their first 20, so a 25-character value loses its
        // last 5; shorter, empty or null ones pass through, and a null is appended as the text
        // null.
        if (!StringHelper.isEmpty(valueOne) && valueOne.length() >= 20) {
            first = valueOne.substring(0, 20);
        } else {
            first = valueOne;
        }
        buffer.append(",").append(first);
        String valueTwo = this.extraTwo;
        if (!StringHelper.isEmpty(valueTwo) && valueTwo.length() >= 20) {
            second = valueTwo.substring(0, 20);
        } else {
            second = valueTwo;
        }
        buffer.append(",").append(second);
        String valueThree = this.extraThree;
        if (!StringHelper.isEmpty(valueThree) && valueThree.length() >= 20) {
            third = valueThree.substring(0, 20);
        } else {
            third = valueThree;
        }
        return buffer.append(",").append(third).toString();
    }
}
