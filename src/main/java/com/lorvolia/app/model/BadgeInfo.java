/*
 * Immutable pair of a badge title and an icon resource id, both set once.
 */
package com.lorvolia.app.model;

public class BadgeInfo {
    public final String title;
    public final int iconRes;

    public BadgeInfo(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }
}
