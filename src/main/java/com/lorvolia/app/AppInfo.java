/*
 * Plain model of one guarded app, pairing its display name and package name with a running count
 * of give-ups.
 */
package com.lorvolia.app;

import android.graphics.drawable.Drawable;

/**
 * 应用信息：图标、名称、包名与累计放弃次数
 * The list of guarded apps is stored in prefs as Gson JSON, so the icon is transient and is set
 * again after loading.
 */
public class AppInfo {
    private transient Drawable icon;
    private String name;
    private String packageName;
    /**
     * Starts at 0 for a new entry and is changed only through setCancelTotal.
     */
    private int cancelTotal;

    public AppInfo(Drawable icon, String name, String packageName) {
        this.icon = icon;
        this.name = name;
        this.packageName = packageName;
    }

    public Drawable getIcon() { return icon; }
    public void setIcon(Drawable icon) { this.icon = icon; }
    public String getName() { return name; }
    public String getPackageName() { return packageName; }
    public int getCancelTotal() { return cancelTotal; }
    public void setCancelTotal(int cancelTotal) { this.cancelTotal = cancelTotal; }
}
