/*
 * Two counters: the number of plans and how many of them are completed.
 */
package com.lorvolia.app.model;

public class DailyPlanSummary {
    public int total;
    public int completed;
}
