/*
 * Minimal plan entry carrying only the id, the title and the completion flag.
 */
package com.lorvolia.app.model;

public class DailyPlanOverlayLite {
    public long id;
    public String title;
    public boolean isCompleted;
}
