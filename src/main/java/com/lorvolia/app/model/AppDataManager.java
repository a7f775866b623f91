/*
 * Keeps process-wide static state: a mutable list of week options and a cached list of open
 * reasons. getReasons returns the reasons already in memory; when that list is empty it rebuilds
 * it from the JSON array saved under "cachedOpenReasons" in the "app_prefs" preferences.
 * updateReasons replaces the in-memory list from a JSON array and, when given a context, saves
 * that array back under the same key.
 */
package com.lorvolia.app.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用数据管理类
 * 负责管理周次、打开原因等数据
 */
public class AppDataManager {

    // 存储周次选项的静态列表
    public static List<WeekOption> weekOptions = new ArrayList<>();

    // 内部静态类，表示周次选项
    public static class WeekOption {
        public String label;
        public String range;
        public int weekIndex;

        public WeekOption(String label, String range, int weekIndex) {
            this.label = label;
            this.range = range;
            this.weekIndex = weekIndex;
        }
    }

    // 应用打开原因
    private static final List<OpenReason> reasons = new ArrayList<>();

    /**
     * 获取应用打开原因
     * 内存列表为空时从本地缓存的 JSON 中加载
     */
    public static List<OpenReason> getReasons(Context context) {
        // Returns a copy, so callers can change their list without touching the shared cache.
        if (!reasons.isEmpty()) {
            return new ArrayList<>(reasons);
        }

        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
            // The "[]" default means an empty preference parses to an empty list, so no exception
            // is thrown.
            String cached = prefs.getString("cachedOpenReasons", "[]");
            try {
                JSONArray json = new JSONArray(cached);
                // Passing a null context fills the list without writing the same JSON straight
                // back to preferences.
                updateReasons(json, null);
            } catch (Exception ignored) {
            }
        }

        return new ArrayList<>(reasons);
    }

    public static void updateReasons(JSONArray json, Context context) {
        // The list is cleared before the null check, so a null array empties the reasons and
        // leaves the stored preference unchanged.
        reasons.clear();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                JSONObject item = json.optJSONObject(i);
                // Entries that are not JSON objects are skipped; an object with no "code" gets 0
                // and one with no "label" gets "".
                if (item != null) {
                    int code = item.optInt("code", 0);
                    String label = item.optString("label", "");
                    reasons.add(new OpenReason(code, label));
                }
            }

            if (context != null) {
                context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putString("cachedOpenReasons", json.toString())
                        .apply();
            }
        }
    }
}
