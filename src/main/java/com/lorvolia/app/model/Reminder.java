/*
 * Models a scheduled reminder whose time of day is stored as minutes after midnight and whose
 * first day is a yyyy-MM-dd string. getDisplayTime formats the minutes as HH:mm, and
 * getStartMillis joins the start date with that time and parses the result as local time.
 * getFrequencyLabel turns the frequency code into display text, and toJsonObject writes the
 * schedule fields out through the JsonSerializable contract.
 */
package com.lorvolia.app.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒类
 */
public class Reminder implements JsonSerializable{

    // --- 基础字段 ---
    public long id;               // 日程ID
    public String title;          // 标题
    public int remind_minutes;    // 提醒时间 (距午夜分钟数，0-1439)

    // --- 频率字段 ---
    public int frequency_type;    // 频率类型: 1=每天, 2=工作日, 3=周末, 4=自定义, 其他=仅一次
    public String week_days;      // 自定义周：逗号分隔的星期数字 (1=周一, 7=周日)

    // --- 时间范围 ---
    public String start_date;     // 开始日期 (格式: yyyy-MM-dd)
    public String end_date;       // 结束日期 (格式: yyyy-MM-dd)

    // --- 其他 ---
    public int is_active;         // 是否激活 (1=激活, 0=暂停)
    public int event_id;          // 关联今日计划ID

    public String getContent() {
        return title;
    }

    /** 获取格式化的提醒时间字符串 (HH:MM) */
    public String getDisplayTime() {
        // Integer division splits the minutes: 545 gives hour 9 and minute 5, which formats as
        // "09:05". Nothing is range-checked, so 1500 would give "25:00".
        int hour = remind_minutes / 60;
        int minute = remind_minutes % 60;
        return String.format("%02d:%02d", hour, minute);
    }

    /** 获取频率标签文本 */
    public String getFrequencyLabel() {
        // Codes 5 and every unlisted value produce the same one-time label.
        switch (frequency_type) {
            case 1: return "每天";
            case 2: return "周一至周五";
            case 3: return "每周六日";
            case 4: return "自定义";
            case 5: return "仅一次";
            default: return "仅一次";
        }
    }

    /** 根据 start_date 和 remind_minutes 计算开始时间戳 (毫秒)，解析失败返回 0 */
    public long getStartMillis() {
        // 完整的日期时间字符串 (yyyy-MM-dd HH:mm)
        String fullDateTime = start_date + " " + getDisplayTime();
        // The format is created per call and parses in the device's default time zone; because
        // parsing is lenient, out-of-range fields roll over instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        // A null start_date turns into the text "null" in the joined string, which fails to parse,
        // so the method returns 0.
        Date date = null;
        try {
            // 解析日期字符串
            date = sdf.parse(fullDateTime);
        } catch (ParseException e) {

        }

        // 检查解析结果，并返回毫秒数
        if (date != null) {
            return date.getTime();
        } else {
            // A result of 0 is the only sign of a parse failure, and it cannot be told apart from
            // a real epoch-zero time.
            return 0L;
        }
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        // org.json's put removes the key when the value is null, so an unset title, week_days or
        // date string is left out of the output instead of written as null.
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("title", title);
        obj.put("remind_minutes", remind_minutes);
        obj.put("frequency_type", frequency_type);
        obj.put("week_days", week_days);
        obj.put("start_date", start_date);
        obj.put("end_date", end_date);
        obj.put("event_id", event_id);
        return obj;
    }
}
