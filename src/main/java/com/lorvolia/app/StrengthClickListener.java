/*
 * Handles every click on the guard strength screen, with the action chosen by an index given at
 * construction. Index 0 closes the screen, 1 to 3 open the time picker on the start, end or limit
 * view, and any other index validates the form and saves it. The save builds an AppStrengthConfig
 * and stores it as JSON in the SharedPreferences held by the activity's DispatchHolder. With no
 * packageName it becomes the global default and wipes every per-app entry; otherwise it is stored
 * under that package's prefixed key and the package joins the custom set. A successful save shows
 * a toast and closes the screen.
 */
package com.lorvolia.app;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lorvolia.app.model.AppStrengthConfig;
import com.lorvolia.app.model.ProAction;
import com.lorvolia.app.model.ThemeType;
import com.lorvolia.app.util.DateUtils;
import com.lorvolia.app.util.DispatchHolder;
import com.lorvolia.app.util.GuardAppUtils;

import org.json.JSONObject;

/**
 * 强度设置页所有点击事件统一分发。
 */
public final class StrengthClickListener implements View.OnClickListener {

    public final int action;
    public final GuardStrengthActivity activity;

    public StrengthClickListener(GuardStrengthActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        GuardStrengthActivity s = activity;
        switch (action) {
            case 0:
                s.finish();
                break;
            case 1:
                s.showTimePicker(s.startTimeView);
                break;
            case 2:
                s.showTimePicker(s.endTimeView);
                break;
            case 3:
                s.showTimePicker(s.limitView);
                break;
            default:
                // isRapidClick is tested first, so on a rapid click requireProAction is never
                // called and nothing is saved.
                if (!GuardAppUtils.isRapidClick() && GuardAppUtils.requireProAction(s, ProAction.CUSTOM_GUARDIAN_RULES)) {
                    String startTime = s.startTimeView.getText().toString().trim();
                    String endTime = s.endTimeView.getText().toString().trim();
                    // Each failed check shows a toast and breaks out, leaving the screen open for
                    // correction.
                    if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
                        Toast.makeText(s, "请设置营业时间", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    int checkId = s.themeGroup.getCheckedRadioButtonId();
                    // RadioGroup returns -1 when no button is checked.
                    if (checkId == -1) {
                        Toast.makeText(s, "请选择拦截方式", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    int minSec;
                    try {
                        // Empty or non-numeric text throws a NumberFormatException; the return
                        // here leaves the screen open, the same as break.
                        minSec = Integer.parseInt(s.intervalInput.getText().toString().trim());
                    } catch (Exception e) {
                        Toast.makeText(s, "请输入正确的点击间隔", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Both bounds are inclusive, so 0 seconds (no interval) is accepted.
                    if (minSec < 0 || minSec > 10) {
                        Toast.makeText(s, "点击间隔需在 0~10 秒之间", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    int requiredClicks;
                    try {
                        requiredClicks = Integer.parseInt(s.clicksInput.getText().toString().trim());
                    } catch (Exception e) {
                        Toast.makeText(s, "请输入正确的点击次数", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (requiredClicks < 1 || requiredClicks > 99) {
                        Toast.makeText(s, "点击次数需在 1~99 次之间", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    AppStrengthConfig config = new AppStrengthConfig();
                    // Seconds become milliseconds: 3 becomes 3000. The 10-second cap keeps the
                    // value far from int overflow.
                    config.minIntervalMs = minSec * 1000;
                    config.requiredClicks = requiredClicks;
                    config.businessStart = DateUtils.parseDurationMinutes(startTime);
                    config.businessEnd = DateUtils.parseDurationMinutes(endTime);
                    // The usage limit is read from the activity's usageLimit field, not parsed
                    // from the limit view's text.
                    config.usageLimitMinutes = s.usageLimit;
                    // Any checked id other than the three named buttons maps to BREATHING.
                    ThemeType tt = checkId == R.id.rb_theme_schulte ? ThemeType.SCHULTE
                            : checkId == R.id.rb_theme_schulte_simple ? ThemeType.SCHULTE_SIMPLE
                            : checkId == R.id.rb_theme_plan ? ThemeType.PLAN
                            : ThemeType.BREATHING;
                    String theme = tt.toValue();
                    config.theme = theme;
                    String pkg = s.packageName;
                    // A null package means the config is the global default rather than one app's
                    // setting.
                    if (pkg == null) {
                        DispatchHolder store = s.settingsStore;
                        AppStrengthConfig cfg = config;
                        JSONObject json = new JSONObject();
                        try {
                            // The JSON keys mirror the AppStrengthConfig field names; the global
                            // and per-app branches write the same six keys.
                            json.put("minIntervalMs", cfg.minIntervalMs);
                            json.put("requiredClicks", cfg.requiredClicks);
                            json.put("businessStart", cfg.businessStart);
                            json.put("businessEnd", cfg.businessEnd);
                            json.put("usageLimitMinutes", cfg.usageLimitMinutes);
                            json.put("theme", cfg.theme);
                        } catch (org.json.JSONException ignored) {
                        }
                        ((SharedPreferences) store.first).edit()
                                .putString("global_strength", json.toString())
                                .apply();
                        // 应用默认：同时清除所有自定义强度
                        DispatchHolder dispatcher = s.settingsStore;
                        // Every per-app key is removed before the set is cleared, so all apps fall
                        // back to the new global config; clearing the set first would leave those
                        // entries behind.
                        SharedPreferences.Editor editor = ((SharedPreferences) dispatcher.first).edit();
                        java.util.Iterator<String> it = ((java.util.HashSet) dispatcher.second).iterator();
                        while (it.hasNext()) {
                            editor.remove(DispatchHolder.prefixKey(it.next()));
                        }
                        editor.apply();
                        ((java.util.HashSet) dispatcher.second).clear();
                        // This persists the now-empty custom-app set.
                        dispatcher.saveCustomApps();
                    } else {
                        // Per-app save: an existing entry for the same package is simply
                        // overwritten.
                        DispatchHolder store = s.settingsStore;
                        AppStrengthConfig cfg = config;
                        String pkg2 = pkg;
                        JSONObject json = new JSONObject();
                        try {
                            json.put("minIntervalMs", cfg.minIntervalMs);
                            json.put("requiredClicks", cfg.requiredClicks);
                            json.put("businessStart", cfg.businessStart);
                            json.put("businessEnd", cfg.businessEnd);
                            json.put("usageLimitMinutes", cfg.usageLimitMinutes);
                            json.put("theme", cfg.theme);
                        } catch (org.json.JSONException ignored) {
                        }
                        ((SharedPreferences) store.first).edit()
                                .putString(DispatchHolder.prefixKey(pkg2), json.toString())
                                .apply();
                        // 自定义应用：持久化应用列表
                        if (!((java.util.HashSet) store.second).contains(pkg2)) {
                            ((java.util.HashSet) store.second).add(pkg2);
                            // The set is written only when the package is new; re-saving an app
                            // already listed changes just its JSON entry.
                            store.saveCustomApps();
                        }
                    }
                    Toast.makeText(s, "保存成功", Toast.LENGTH_SHORT).show();
                    s.finish();
                }
                break;
        }
    }
}
