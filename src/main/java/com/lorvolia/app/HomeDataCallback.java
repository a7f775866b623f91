/*
 * Handles the reply to the home data request and turns its JSON into in-memory state and cached
 * strings in the fragment's prefs. onFailure and a non-success status only post UI tasks through
 * fragment.runIfAttached. A successful reply is parsed from its "data" object: quotes go to
 * QuoteManager, reasons and week options go to AppDataManager, each section is cached, the fetch
 * day is stamped, and an update dialog may be queued. Every UI step goes through runIfAttached, so
 * all of them are dropped once the fragment's view is gone.
 */
package com.lorvolia.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvolia.app.model.AppDataManager;
import app.shim.DispatchTask;
import com.lorvolia.app.util.QuoteManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HomeDataCallback implements Callback {
    public final HomeFragment fragment;

    public HomeDataCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        e.printStackTrace();
        ErrorDispatchRunnable task = new ErrorDispatchRunnable(this, 0);
        this.fragment.runIfAttached(task);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // A non-2xx status passes the whole response to DispatchTask kind 19 and skips parsing;
        // the body is not read here.
        if (!response.isSuccessful()) {
            DispatchTask task = new DispatchTask(this, response, 19);
            this.fragment.runIfAttached(task);
            return;
        }
        // The body is read outside the try, so an IOException here propagates to OkHttp and
        // neither the catch nor the finally task is posted.
        String raw = response.body().string();
        try {
            JSONObject root = new JSONObject(raw);
            JSONObject data = root.optJSONObject("data");
            JSONArray quotes = null;
            if (data != null) {
                quotes = data.optJSONArray("quotes");
            }
            if (quotes != null) {
                Context ctx = this.fragment.getContext();
                // If quotes are present but the fragment is unusable, the method returns before
                // any cache write, yet the finally block still posts kind 1.
                if (ctx == null || !this.fragment.isAdded() || this.fragment.destroyed) {
                    HomeFragment.refreshIfAttached(this.fragment);
                    return;
                }
                boolean customEnabled = ctx.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("custom_quote_enabled", false);
                if (!customEnabled) {
                    QuoteManager.setQuotes(quotes);
                }
            }
            // All cache writes are batched in one editor and applied only at the end. An exception
            // part-way leaves prefs untouched, while QuoteManager, reasons and week options may
            // already have changed.
            SharedPreferences.Editor editor = this.fragment.prefs.edit();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Today's local day is stamped even when no quotes arrived; onResume compares this
            // value to decide whether to reuse the cache.
            editor.putString("lastFetchDate", sdf.format(new Date()));
            // A missing quotes array overwrites the cache with "[]", so a resume later the same
            // day reads an empty array.
            String quotesStr = quotes != null ? quotes.toString() : "[]";
            editor.putString("cachedQuotes", quotesStr);
            JSONArray reasons = null;
            if (data != null) {
                reasons = data.optJSONArray("reasons");
            }
            if (reasons != null) {
                editor.putString("cachedOpenReasons", reasons.toString());
                Context ctx = this.fragment.getContext();
                if (ctx != null && !this.fragment.destroyed) {
                    AppDataManager.updateReasons(reasons, ctx);
                }
            }
            JSONArray weekOptions = null;
            if (data != null) {
                weekOptions = data.optJSONArray("week_options");
            }
            if (weekOptions != null) {
                // The shared list is cleared before it is refilled. If an entry is not a JSON
                // object, getJSONObject throws, the catch runs, and the list stays partly filled.
                AppDataManager.weekOptions.clear();
                for (int i = 0; i < weekOptions.length(); i++) {
                    JSONObject opt = weekOptions.getJSONObject(i);
                    String label = opt.optString("label", "");
                    String range = opt.optString("range", "");
                    // A missing week_index falls back to the entry's position, so the third entry
                    // gets 2.
                    int weekIndex = opt.optInt("week_index", i);
                    AppDataManager.weekOptions.add(new AppDataManager.WeekOption(label, range, weekIndex));
                }
                editor.putString("cachedWeekOptions", weekOptions.toString());
            }
            JSONArray feedback = null;
            if (data != null) {
                feedback = data.optJSONArray("feedback_messages");
            }
            if (feedback != null) {
                editor.putString("cachedFeedbackMessages", feedback.toString());
            }
            JSONObject versionInfo = null;
            if (data != null) {
                versionInfo = data.optJSONObject("version_info");
            }
            if (versionInfo != null) {
                editor.putString("cachedVersionInfo", versionInfo.toString());
                int latestVersionCode = versionInfo.optInt("version_code", 0);
                String versionName = versionInfo.optString("version_name", "");
                String updateLog = versionInfo.optString("update_log", "");
                String officialUrl = versionInfo.optString("official_url", "");
                String storeUrl = versionInfo.optString("store_url", "");
                String updateLogUrl = versionInfo.optString("update_log_url", "");
                boolean forceUpdate = versionInfo.optBoolean("force_update", false);
                int currentVersionCode = 40;
                // A version_code of 41 exceeds 40 and queues the dialog; 40, or a missing code
                // read as 0, queues nothing. Setting the flag stops a second dialog for this
                // fragment instance.
                if (latestVersionCode > currentVersionCode && !this.fragment.permissionGuideShown) {
                    this.fragment.permissionGuideShown = true;
                    ShowDialogRunnable dialogTask = new ShowDialogRunnable(
                            this,
                            versionName,
                            updateLog,
                            officialUrl,
                            storeUrl,
                            updateLogUrl,
                            forceUpdate
                    );
                    this.fragment.runIfAttached(dialogTask);
                }
            }
            editor.apply();
            // On success kind 2 is posted before the finally block posts kind 1; the catch path
            // posts kind 3 and then kind 1.
            this.fragment.runIfAttached(new ErrorDispatchRunnable(this, 2));
        } catch (Exception ex) {
            ex.printStackTrace();
            this.fragment.runIfAttached(new ErrorDispatchRunnable(this, 3));
        } finally {
            this.fragment.runIfAttached(new ErrorDispatchRunnable(this, 1));
        }
    }
}
