/*
 * Holds a behaviour report: one peak-usage record and one peak-trigger record, each with a total,
 * an hour value and a list of date/value breakdown items.
 */
package com.lorvolia.app.model;

import java.util.List;

public class BehaviorReportData {
    public MaxUsage max_usage;
    public MaxTrigger max_trigger;

    public static class MaxUsage {
        public int total_minutes;
        public List<BreakdownItem> daily_breakdown;
        public int hour;
    }

    public static class MaxTrigger {
        public int trigger_count;
        public List<BreakdownItem> daily_breakdown;
        public int hour;
    }

    public static class BreakdownItem {
        public String date;
        public int value;
    }
}
