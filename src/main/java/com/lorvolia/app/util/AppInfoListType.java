/*
 * TypeToken subclass whose generic superclass carries List<AppInfo>, so Gson can read a JSON array
 * into AppInfo elements rather than maps.
 */
package com.lorvolia.app.util;

import com.google.gson.reflect.TypeToken;
import com.lorvolia.app.AppInfo;

import java.util.List;

/**
 * This subclass captures List<AppInfo> so that Gson can read the element type at runtime.
 */
class AppInfoListType extends TypeToken<List<AppInfo>> {
    public AppInfoListType() {
    }
}
