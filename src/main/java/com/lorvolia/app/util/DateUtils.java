/*
 * Converts between LocalDate, packed yyyyMMdd integers and "yyyy-MM-dd" text, and between minute
 * counts and "H:mm" or "1h 30m" text, using only stateless static methods.
 */
package com.lorvolia.app.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Locale;

/**
 * 日期/时间共享工具类。
 */
public abstract class DateUtils {

    /**
     * Captured once when the class loads, so a later change to the JVM default zone is not
     * reflected here.
     */
    public static final ZoneId systemZone = ZoneId.systemDefault();

    /**
     * 将 LocalDate 转换为 int 格式（yyyyMMdd）。
     */
    public static int toDateInt(LocalDate date) {
        // For example, 2026-01-14 gives 2026*10000 + 1*100 + 14 = 20260114.
        return date.getYear() * 10000 + date.getMonthValue() * 100 + date.getDayOfMonth();
    }

    /**
     * 将整数日期（yyyyMMdd）格式化为 "yyyy-MM-dd" 字符串。
     *
     * @param date 日期整数（如 20260114）
     * @return 格式化后的日期字符串（如 "2026-01-14"）
     */
    public static String formatDate(int date) {
        // Unpacks by integer arithmetic: 20260114 / 10000 = 2026, 0114 / 100 = 1, and 20260114 %
        // 100 = 14.
        int year = date / 10000;
        int month = (date % 10000) / 100;
        int day = date % 100;
        return String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, day);
    }

    /**
     * 将分钟数格式化为可读时间（Nh Mm 或 Mm）。
     * 例如 90 → "1h 30m"，40 → "40m"。
     */
    public static String formatMinutes(int minutes) {
        // Zero and negative inputs both give "0m".
        if (minutes <= 0) return "0m";
        int h = minutes / 60;
        int m = minutes % 60;
        if (h == 0) return m + "m";
        if (m == 0) return h + "h";
        return h + "h " + m + "m";
    }

    /**
     * 解析 "H:mm" 格式字符串为分钟数。
     * 例如 "2:30" → 150, "0:15" → 15。
     * 返回 0 表示解析失败。
     */
    public static int parseDurationMinutes(String s) {
        try {
            // A string with no colon makes parts[1] throw, and a null string throws too; both are
            // caught and give 0, the same as "0:00". Extra fields such as "1:2:3" are ignored,
            // giving 62.
            String[] parts = s.split(":");
            int h = Integer.parseInt(parts[0]);
            int m = Integer.parseInt(parts[1]);
            return h * 60 + m;
        } catch (Exception e) {
            return 0;
        }
    }
}
