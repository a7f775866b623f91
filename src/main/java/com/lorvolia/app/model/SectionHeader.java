/*
 * A ListItem subtype used as a group header in a list, holding a title and an integer type code,
 * both fixed at construction.
 */
package com.lorvolia.app.model;

/**
 * 表示列表中的一个分组头部（如“今天”、“昨天”）
 */
public class SectionHeader extends ListItem {
    public final String title;
    public final int type;

    public SectionHeader(String title, int type) {
        this.title = title;
        this.type = type;
    }
}
