/*
 * Wraps a fixed AppInfo together with a selection flag that starts unchecked and is changed only
 * through setChecked.
 */
package com.lorvolia.app.model;

import com.lorvolia.app.AppInfo;

/**
 * 可选应用信息类
 */

public class SelectableApp {
    private final AppInfo appInfo;
    private boolean isChecked;

    public SelectableApp(AppInfo appInfo) {
        this.appInfo = appInfo;
        this.isChecked = false;
    }

    public AppInfo getAppInfo() { return appInfo; }
    public boolean isChecked() { return isChecked; }
    public void setChecked(boolean checked) { isChecked = checked; }
}
