/*
 * Per-app usage statistics with value-based equality, in which the daily usage array is compared
 * and hashed by its contents.
 */
package com.lorvolia.app.model;

import java.util.Arrays;
import java.util.Objects;

/**
 * 使用应用信息类
 */
public class UsageAppData {
    public String appName;
    public String packageName;
    public int openCount;      // 拦截次数
    public int cancelCount;    // 主动取消次数
    public float[] dailyUsageHours; // 每日使用时长数据
    public float totalUsageHours;   // 总使用时长
    public int clickCount;     // 应用被点击数


    public UsageAppData(String appName, String packageName, int openCount, int cancelCount,
                        float[] dailyUsageHours, float totalUsageHours, int clickCount) {
        this.appName = appName;
        this.packageName = packageName;
        this.openCount = openCount;
        this.cancelCount = cancelCount;
        this.dailyUsageHours = dailyUsageHours;
        this.totalUsageHours = totalUsageHours;
        this.clickCount = clickCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof UsageAppData)) return false;
        UsageAppData other = (UsageAppData) obj;
        // Float.compare treats two NaN totals as equal and 0.0 and -0.0 as different, which
        // matches how Float hashes them and keeps equals consistent with hashCode.
        return openCount == other.openCount &&
                cancelCount == other.cancelCount &&
                Float.compare(other.totalUsageHours, totalUsageHours) == 0 &&
                clickCount == other.clickCount &&
                Objects.equals(appName, other.appName) &&
                Objects.equals(packageName, other.packageName) &&
                Arrays.equals(dailyUsageHours, other.dailyUsageHours);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the float total, and the array is hashed by content, so any two
        // objects that equals treats as equal get the same hash.
        int result = Objects.hash(appName, packageName, openCount, cancelCount, totalUsageHours, clickCount);
        result = 31 * result + Arrays.hashCode(dailyUsageHours);
        return result;
    }

    /**
     * 计算平均每次时长（总使用时长 / 拦截次数）
     */
    public float getAvgUsageMinutes() {
        // Divides totalUsageHours by openCount, so the result is in the same unit as the total:
        // 3.0 over 4 opens gives 0.75. Zero opens return 0 instead of an infinite or NaN result.
        return openCount > 0 ? totalUsageHours / openCount : 0;
    }
}
