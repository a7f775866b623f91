/*
 * Both requests go through this one Callback. onResponse therefore tells a report reply from a
 * share reply by the shape of data, not by the method that started the call. The network reply
 * arrives off the main thread, and results and errors reach the views through
 * ApiClient.postToMain. Only showLoadError touches the views directly, and it first checks that
 * the activity is still alive.
 */
package com.lorvolia.app;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvolia.app.model.ApiResponse;
import com.lorvolia.app.model.BehaviorReportData;
import com.lorvolia.app.util.DispatchHolder;
import com.lorvolia.app.util.DispatchRunnable;

import org.json.JSONObject;

import java.io.IOException;

import app.shim.DispatchTask;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches the behaviour report of one week (week_offset 0 this week, -1 last week) for
 * BehaviorReportActivity: load asks for its figures (GET behavior-report), share for its web link
 * (GET share-token). Both go through DispatchHolder 24, which hides the loading view and hands the
 * reply on. A reply with data.url opens the web report; a reply whose data holds max_usage and
 * max_trigger is drawn on the screen by DispatchRunnable 7. Errors end in showLoadError.
 */
public final class BehaviorReportPresenter implements Callback {
    public final BehaviorReportActivity activity;

    public BehaviorReportPresenter(BehaviorReportActivity activity) {
        this.activity = activity;
    }

    public final void load(int weekOffset) {
        request("behavior-report", weekOffset);
    }

    public final void share(int weekOffset) {
        request("share-token", weekOffset);
    }

    public final void request(String path, int weekOffset) {
        // The spinner is shown before enqueueing, so it is up before any reply can arrive.
        activity.loadingView.setVisibility(android.view.View.VISIBLE);
        ApiClient.enqueueGet("https://www.schedule.example/api/v2/" + path + "?week_offset=" + weekOffset, new DispatchHolder(this, this, 24));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body;
        // try-with-resources closes the body on every path, including the 401 and error returns
        // below. An absent body reads as an empty string, which the JSON parse rejects into the
        // catch.
        try (ResponseBody responseBody = response.body()) {
            body = responseBody != null ? responseBody.string() : "";
        }
        // 401 is checked before isSuccessful so it does not take the generic error path. The
        // session is ended and the main thread notified instead of showing an error.
        if (response.code() == 401) {
            UserSession.logout(activity);
            UserSession.postToMainThread(activity);
            return;
        }
        if (!response.isSuccessful()) {
            ApiClient.postToMain(new DispatchRunnable(this, response, 8));
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            // A missing success flag counts as failure. The server's message is shown, or a
            // default when it gives none.
            if (!json.optBoolean("success", false)) {
                ApiClient.postToMain(new DispatchRunnable(this, json.optString("message", "获取行为报告失败"), 6));
                return;
            }
            JSONObject data = json.optJSONObject("data");
            String url = data != null ? data.optString("url", "") : "";
            // The checks below still run after this, so a reply carrying both a url and the report
            // figures does both.
            if (!url.isEmpty()) {
                ApiClient.postToMain(new ReportUiTask(this, url, 0));
            }
            if (data != null && data.has("max_usage") && data.has("max_trigger")) {
                // The whole body is parsed again with Gson into the typed model. The JSONObject
                // check above only decides whether that is done.
                ApiResponse<BehaviorReportData> report = new Gson().fromJson(body, new TypeToken<ApiResponse<BehaviorReportData>>() {}.getType());
                ApiClient.postToMain(new DispatchRunnable(this, report, 7));
            } else if (url.isEmpty()) {
                ApiClient.postToMain(new DispatchRunnable(this, "暂无行为报告", 6));
            }
        } catch (Exception e) {
            ApiClient.postToMain(new DispatchRunnable(this, "数据解析失败", 6));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ApiClient.postToMain(new DispatchRunnable(this, "网络异常，请稍后重试", 6));
    }

    /**
     * UI thread: the message goes out as a toast (DispatchTask 7) and into the peak-hour line.
     */
    public final void showLoadError(String message) {
        // A reply may come after the user has left the page; nothing is touched then.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        new DispatchTask(activity, message, 7).run();
        TextView peak = activity.findViewById(R.id.tv_peak_hour);
        // findViewById returns null when the layout has no such id, hence the check.
        if (peak != null) peak.setText(message);
    }
}
