/*
 * Subclassing TypeToken keeps the List<AppInfo> type argument readable at runtime, so Gson knows
 * the element type when it parses the list.
 */
package com.lorvolia.app;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A separate token of the same type, List<AppInfo>, kept so that Gson can rebuild the list.
 */
class InterceptedAppListToken extends TypeToken<List<AppInfo>> {
    public InterceptedAppListToken() {
    }
}
