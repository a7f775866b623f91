/*
 * Plain holder that pairs an app's display name and package name with a selection flag, which the
 * constructor sets to false.
 */
package com.lorvolia.app.model;

public class UsageInterceptApp {
    public String appName;
    public String packageName;
    public boolean isSelected; // 是否选中

    public UsageInterceptApp(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
        this.isSelected = false;
    }
}
