/*
 * Handles OkHttp replies for the Pro upgrade screen, with kind choosing the request: 1 loads the
 * plan list, 2 polls an order's status, 3 syncs the user's capabilities, and any other kind
 * handles the passcode reply. Each branch parses the JSON body on the OkHttp callback thread, then
 * posts a result task to the UI thread with a small code naming the outcome. The branches share
 * state on ProUpgradeActivity: featureItems, pollTimer, pendingOrder and trialRefreshing. In kinds
 * 2 and 3, a false success flag or a missing data object ends the reply silently.
 */
package com.lorvolia.app;

import android.os.CountDownTimer;

import com.lorvolia.app.model.CapabilitySet;
import com.lorvolia.app.model.ProPlan;
import com.lorvolia.app.model.UserInfo;
import com.lorvolia.app.util.AppStateHelper;
import com.lorvolia.app.util.QuoteManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProUpgradeCallback implements Callback {
    public final ProUpgradeActivity activity;
    /**
     * Kinds 1, 2 and 3 have their own branches; any other value, such as the 4 used for the
     * passcode request, takes the default branch.
     */
    public final int kind;

    public ProUpgradeCallback(ProUpgradeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    private void ignoreFailure(Call call, IOException exception) {}

    @Override
    public void onResponse(Call call, Response response) {
        switch (kind) {
            case 1:
                try {
                    // This branch does not check isSuccessful. A non-JSON body or a missing data
                    // array lands in the catch and posts outcome 2.
                    JSONObject root = new JSONObject(response.body().string());
                    JSONArray arr = root.getJSONArray("data");
                    // The list is cleared only after the root and array parse, so a reply that
                    // fails there leaves the old plans.
                    activity.featureItems.clear();
                    for (int i = 0; i < arr.length(); i++) {
                        activity.featureItems.add(ProPlan.fromJson(arr.getJSONObject(i)));
                    }
                    activity.runOnUiThread(new ProUpgradeTask(this, 1));
                } catch (Exception e) {
                    activity.runOnUiThread(new ProUpgradeTask(this, 2));
                }
                break;
            case 2:
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            JSONObject root = new JSONObject(body.string());
                            if (!root.optBoolean("success", false)) return;
                            JSONObject data = root.optJSONObject("data");
                            if (data == null) return;
                            // Any status other than these two is ignored, and the poll timer keeps
                            // running.
                            switch (data.optString("status")) {
                                case "grant_success":
                                    try {
                                        // trialRefreshing lets only the first success reply start
                                        // the refresh while the flag stays set.
                                        if (!activity.trialRefreshing) {
                                            activity.trialRefreshing = true;
                                            // The timer is cancelled and its field nulled, so
                                            // later code sees no active poll.
                                            CountDownTimer timer = activity.pollTimer;
                                            if (timer != null) {
                                                timer.cancel();
                                                activity.pollTimer = null;
                                            }
                                            activity.pendingOrder = null;
                                            activity.runOnUiThread(new OrderRefreshTask(this, 0));
                                        }
                                    } catch (Exception ignored) {
                                    }
                                    break;
                                case "expired":
                                    try {
                                        CountDownTimer timer = activity.pollTimer;
                                        if (timer != null) {
                                            timer.cancel();
                                            activity.pollTimer = null;
                                        }
                                        // Expiry stops the timer but, unlike the grant branch,
                                        // keeps pendingOrder.
                                        activity.runOnUiThread(new OrderRefreshTask(this, 1));
                                    } catch (Exception ignored) {
                                    }
                                    break;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                break;
            case 3:
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            JSONObject root = new JSONObject(body.string());
                            if (!root.optBoolean("success", false)) return;
                            JSONObject data = root.optJSONObject("data");
                            if (data == null) return;
                            // With no signed-in user there is nothing to update, so the reply is
                            // dropped.
                            UserInfo user = UserSession.getUserInfo();
                            if (user == null) return;
                            // A field is overwritten only when its key is present. The fallback is
                            // the current value, so a JSON null, or a value that is not a number
                            // for the timestamp, keeps the old one.
                            if (data.has("valid_time")) user.validTime = data.optString("valid_time", user.validTime);
                            if (data.has("valid_timestamp")) user.validTimestamp = data.optLong("valid_timestamp", user.validTimestamp);
                            if (data.has("capabilities")) {
                                JSONObject capabilities = data.optJSONObject("capabilities");
                                // A capabilities key that holds something other than an object
                                // leaves the old set in place.
                                if (capabilities != null) user.capabilities = CapabilitySet.fromJson(capabilities);
                            }
                            UserSession.saveUserInfo(user);
                            QuoteManager.resetQuotes(activity.getApplicationContext());
                            AppStateHelper helper = AppStateHelper.getInstance(activity.getApplication());
                            // The group refresh runs on a new thread, so the callback thread is
                            // not held by it.
                            new Thread(helper::refreshAppGroups).start();
                            // Outcome 1 means success, 2 a parse error, and 0 (from onFailure) a
                            // network failure.
                            activity.runOnUiThread(new CapabilitySyncResultTask(this, 1));
                            return;
                        } catch (Exception e) {
                            activity.runOnUiThread(new CapabilitySyncResultTask(this, 2));
                            return;
                        }
                    }
                }
                // An unsuccessful status or an empty body ends here with no UI update.
                break;
            default:
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            JSONObject root = new JSONObject(body.string());
                            if (!root.optBoolean("success", false)) {
                                // ProUpgradeRefreshTask codes: 0 for a bad HTTP status or no body,
                                // 1 for a server-reported failure, 2 for a parse error and 3 for a
                                // network failure.
                                activity.runOnUiThread(new ProUpgradeRefreshTask(this, 1));
                                return;
                            }
                            JSONObject data = root.optJSONObject("data");
                            if (data == null) return;
                            String displayKey = data.optString("display_key", "");
                            activity.runOnUiThread(() -> activity.showPasscode(displayKey));
                            return;
                        } catch (Exception e) {
                            activity.runOnUiThread(new ProUpgradeRefreshTask(this, 2));
                            return;
                        }
                    }
                }
                activity.runOnUiThread(new ProUpgradeRefreshTask(this, 0));
                break;
        }
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        switch (kind) {
            case 1:
            {
                ProUpgradeTask task = new ProUpgradeTask(this, 0);
                activity.runOnUiThread(task);
                return;
            }
            case 2:
                break;
            case 3:
            {
                CapabilitySyncResultTask task = new CapabilitySyncResultTask(this, 0);
                activity.runOnUiThread(task);
                break;
            }
            default:
            {
                ProUpgradeRefreshTask task = new ProUpgradeRefreshTask(this, 3);
                activity.runOnUiThread(task);
                return;
            }
        }
    }
}
