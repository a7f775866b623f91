/*
 * Type token used to read the stored guarded-app list back as List<AppInfo>.
 */
package com.lorvolia.app;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The anonymous subclass keeps List<AppInfo> at runtime, so Gson can rebuild the generic list
 * despite erasure.
 */
class AppInfoListToken extends TypeToken<List<AppInfo>> {
    public AppInfoListToken() {
    }
}
