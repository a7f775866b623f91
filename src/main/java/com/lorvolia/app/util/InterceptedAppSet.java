/*
 * Loads the saved list of intercepted apps from the "InterceptPrefs" preferences and indexes their
 * package names for lookup. The stored value is a Gson-encoded list and defaults to "[]" when
 * absent. mode is stored, but this constructor does not use it.
 */
package com.lorvolia.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lorvolia.app.AppInfo;
import com.lorvolia.app.SelectAppActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class InterceptedAppSet {
    public final List<AppInfo> interceptedApps;
    public final HashSet<Object> packageNames;
    public final Gson gson;
    public final int mode;
    public final Context appContext;

    public InterceptedAppSet(SelectAppActivity activity, int mode) {
        this.appContext = activity.getApplicationContext();
        this.mode = mode;
        this.gson = new Gson();
        SharedPreferences prefs = this.appContext.getSharedPreferences("InterceptPrefs", Context.MODE_PRIVATE);
        String json = prefs.getString("InterceptedApps", "[]");
        // A null result from Gson is replaced with an empty list. Malformed JSON makes Gson throw
        // out of the constructor.
        List<AppInfo> list = this.gson.fromJson(json, new AppInfoListType().getType());
        if (list == null) {
            list = new ArrayList<>();
        }

        this.interceptedApps = list;
        this.packageNames = new HashSet<>();

        // packageNames holds package names, so lookups go by package string. Duplicate
        // packages collapse into one entry.
        for (AppInfo info : list) {
            this.packageNames.add(info.getPackageName());
        }

    }
}
