/*
 * Handles the usage-stats HTTP response and chart taps. onResponse reads the body, and a 401 logs
 * the user out. Otherwise it parses the app list and per-app usage data and posts each result to
 * the UI thread as a ScreenTask or DispatchTask with a numeric code. Parse errors and network
 * failures each post a ToastRunnable with their own code. The chart listener methods write the
 * tapped value into the activity's summary line.
 */
package com.lorvolia.app;

import android.app.Activity;

import com.lorvolia.app.model.UsageAppData;
import com.lorvolia.app.model.UsageInterceptApp;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.lorvolia.app.util.GuardAppUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class UsageDataCallback implements OnChartValueSelectedListener, Callback {
    public final ChartActivity activity;

    public UsageDataCallback(ChartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read once up front, because an OkHttp response body can be consumed only
        // once.
        String body = response.body().string();
        int code = response.code();
        Activity activity = this.activity;
        // A 401 ends the session: the user is logged out, a main-thread task is posted, and
        // nothing is parsed.
        if (code == 401) {
            UserSession.logout(activity);
            UserSession.postToMainThread(activity);
            return;
        }
        try {
            // Failures here and in the loops below, such as getString or getInt on a missing key,
            // land in the catch and show toast code 0.
            JSONObject json = new JSONObject(body);
            if (response.isSuccessful()) {
                JSONArray dataArray = json.optJSONArray("data");
                JSONArray appsArray = json.optJSONArray("available_apps");
                String selectedPackage = json.optString("selected_package_name", "");
                if (appsArray != null) {
                    ArrayList apps = new ArrayList();
                    boolean hasAllEntry = false;
                    for (int index = 0; index < appsArray.length(); index++) {
                        JSONObject appJson = appsArray.getJSONObject(index);
                        String appName = appJson.optString("app_name", "未知应用");
                        String packageName = appJson.optString("package_name", "");
                        // An entry counts as the all-apps entry if it is named 全部 or has an empty
                        // package name.
                        if ("全部".equals(appName) || "".equals(packageName)) {
                            hasAllEntry = true;
                        }
                        apps.add(new UsageInterceptApp(appName, packageName));
                    }
                    // Make sure an "all apps" entry is always first
                    if (!hasAllEntry) {
                        apps.add(0, new UsageInterceptApp("全部", ""));
                    }
                    // Falls back to 0 when no package matches. For example, server apps [A, B]
                    // with no all entry become [全部, A, B]; a selected package B gives index 2, and
                    // an unknown one gives 0.
                    int selectedIndex = 0;
                    for (int index = 0; index < apps.size(); index++) {
                        if (((UsageInterceptApp) apps.get(index)).packageName.equals(selectedPackage)) {
                            selectedIndex = index;
                            break;
                        }
                    }
                    // onResponse for an enqueued call runs off the main thread, so the list goes
                    // to the UI thread with task code 4.
                    activity.runOnUiThread(new ScreenTask(this, apps, selectedIndex, 4));
                }
                ArrayList usageList = new ArrayList();
                if (dataArray != null) {
                    for (int index = 0; index < dataArray.length(); index++) {
                        JSONObject item = dataArray.getJSONObject(index);
                        String appName = item.getString("app_name");
                        String packageName = item.getString("package_name");
                        JSONArray dailyHours = item.getJSONArray("daily_usage_hours");
                        // One float per entry of daily_usage_hours, in server order; the array
                        // length is not fixed here.
                        float[] hours = new float[dailyHours.length()];
                        for (int day = 0; day < dailyHours.length(); day++) {
                            hours[day] = (float) dailyHours.getDouble(day);
                        }
                        int openCount = item.getInt("open_count");
                        int cancelCount = item.getInt("cancel_count");
                        float totalHours = (float) item.getDouble("total_usage_hours");
                        int clickCount = item.getInt("click_count");
                        usageList.add(new UsageAppData(appName, packageName, openCount, cancelCount, hours, totalHours, clickCount));
                    }
                }
                // Posted even when data is missing, so the UI then receives an empty list.
                activity.runOnUiThread(new app.shim.DispatchTask(this, usageList, 8));
                return;
            }
            // A non-2xx response other than 401 passes its parsed JSON object with task code 9; a
            // body that is not JSON reaches the catch instead.
            activity.runOnUiThread(new app.shim.DispatchTask(this, json, 9));
        } catch (Exception e) {
            activity.runOnUiThread(new ToastRunnable(this, 0));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A network failure shows toast code 1, distinct from code 0 for unreadable responses.
        ToastRunnable toastRunnable = new ToastRunnable(this, 1);
        this.activity.runOnUiThread(toastRunnable);
    }

    /** A tapped bar shows its weekday and minutes in the summary line. */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // For example, an entry at x 2 and y 35.5 shows the formatter's label for 2, then 使用, the
        // formatted 35.5 and 分钟.
        activity.summaryView.setText(activity.weekFormatter.getFormattedValue(e.getX()) + " 使用 " + GuardAppUtils.formatNumber(e.getY()) + " 分钟");
    }

    @Override
    public void onNothingSelected() {
        // Clearing the selection blanks the summary line.
        activity.summaryView.setText("");
    }
}
