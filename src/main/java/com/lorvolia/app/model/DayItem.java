package com.lorvolia.app.model;

import java.util.Calendar;

/**
 *
 * 天数
 */
public class DayItem {
    /**
     * 对应的日历对象，表示该天的具体日期信息
     */
    public Calendar calendar;

    /**
     * 该天在月份中的第几天（1-31）
     */
    public int dayOfMonth;

    /**
     * 该天对应的星期几（如Calendar.MONDAY等）
     */
    public int weekDay;

    /**
     * 标记该天是否为今天（true 表示今天，false 表示非今天）
     */
    public boolean isToday;
}
