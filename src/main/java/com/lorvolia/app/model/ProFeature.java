/*
 * A feature entry that pairs a ProAction with a title. always() builds one with a null action and
 * alwaysAvailable set to true, so code must check that flag before it uses action.
 */
package com.lorvolia.app.model;

/**
 * Pro功能项
 */
public class ProFeature {
    public final ProAction action;
    public final String title;
    public boolean alwaysAvailable;

    public ProFeature(ProAction action, String title) {
        this.action = action;
        this.title = title;
        this.alwaysAvailable = false;
    }

    public static ProFeature always(String title) {
        ProFeature f = new ProFeature(null, title);
        f.alwaysAvailable = true;
        return f;
    }
}
