/*
 * Mutable record of one interception: the app's name and package, usage minutes, start and end
 * times, trigger, continue and cancel counts, the open reason chosen, and an upload flag that
 * starts false.
 */
package com.lorvolia.app.model;

/**
 * 拦截事件
 */
public class InterceptEvent {

    public long id;

    public String appName;

    public String packageName;

    public int usageMinutes;

    public int curUsageMinutes;

    public long startTime;

    public int triggerCount;

    public long endTime;

    public boolean uploaded = false;

    public int continueCount;
    public int cancelCount;
    public int openReasonCode;
    public String openReasonText;
}
