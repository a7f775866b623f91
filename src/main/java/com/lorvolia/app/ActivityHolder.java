/*
 * Serves as the OkHttp callback for the export, share-token and sign-in requests, and as a plain
 * reference holder for the other kinds. The one constructor argument is stored in four fields, so
 * each caller can read it under the name it expects. On a network failure or a reply, the kind
 * chooses which screen is updated. Every screen change is moved to the main thread, through
 * ApiClient.postToMain or the activity's runOnUiThread, because OkHttp calls back on its own
 * thread. A reply is parsed once into JSON; the success flag and url derived from it then drive
 * the per-kind branch.
 */
package com.lorvolia.app;

import android.app.AlertDialog;
import android.widget.Toast;

import app.shim.DispatchTask;

import com.lorvolia.app.util.GuardAppUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Holds one host object for a lambda-like task; callers read it as target, activity, fragment or
 * callbacks (the same object). kind tells the holder's use:
 * <p>0: Callback of the stat-event-log export (AdvancedSettingsActivity), shows the link
 * <p>2: CustomFloatingBgActivity, 3: CustomQuoteActivity (quote adapter owner), 6: PlanFragment
 * (plan adapter owner): plain holders
 * <p>4: Callback of the share-token request (ProfileFragment), opens the report (DispatchTask 20)
 * <p>5, 7, 8: the pause, plan and Schulte overlay service as the intercept dialog's host
 * <p>other (1): Callback of AuthActivity's sign-in request (ResultRunnable 0, AuthFailureTask)
 */
public final class ActivityHolder implements Callback {
    public final int kind;
    public final Object target;
    public final Object activity;
    public final Object fragment;
    public final Object callbacks;

    /**
     * All four reference fields point to the same object, so the casts in the callbacks assume the
     * object matches the kind, for example a ProfileFragment only with kind 4.
     */
    public ActivityHolder(Object target, int kind) {
        this.kind = kind;
        this.target = target;
        this.activity = target;
        this.fragment = target;
        this.callbacks = target;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Kinds 0 and 4 show a generic network toast, and every other kind is treated as the
        // sign-in request and handed to AuthFailureTask 0.
        switch (kind) {
            case 0:
                ApiClient.postToMain(() -> {
                    // The loading shown before the export request is dismissed here too, or it
                    // would stay up after a failure.
                    GuardAppUtils.dismissLoading();
                    Toast.makeText((AdvancedSettingsActivity) activity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                });
                return;
            case 4:
                ApiClient.postToMain(() -> {
                    ProfileFragment profile = (ProfileFragment) fragment;
                    // The fragment may have been detached while the request ran, and
                    // requireContext would throw then, so the toast is skipped.
                    if (profile.isAdded()) {
                        Toast.makeText(profile.requireContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            default:
                ((AuthActivity) activity).runOnUiThread(new AuthFailureTask(this, 0));
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        int code = response.code();
        JSONObject json = null;
        // try-with-resources closes the body even when parsing fails. A missing body gives an
        // empty string, which JSONObject rejects, so json stays null just as for malformed text.
        try (ResponseBody body = response.body()) {
            json = new JSONObject(body != null ? body.string() : "");
        } catch (Exception ignored) {
        }
        if (code == 401 && (kind == 0 || kind == 4)) {
            // An expired session on these requests logs out; a refused sign-in only shows its message.
            UserSession.onUnauthorized(ApiClient.context);
        }
        // All three conditions must hold. For example, HTTP 500 with {"success":true} still counts
        // as a failure, and so does HTTP 200 with no success field.
        boolean success = json != null && response.isSuccessful() && json.optBoolean("success", false);
        JSONObject data = json != null ? json.optJSONObject("data") : null;
        // url is never null, so the branches below only test isEmpty; a reply without data or
        // without url gives "".
        String url = data != null ? data.optString("url", "") : "";
        switch (kind) {
            case 0: {
                AdvancedSettingsActivity act = (AdvancedSettingsActivity) activity;
                // The message is read here, off the main thread, and captured by the lambda. The
                // fallback text is used when the reply isn't JSON or has no message.
                String message = json != null ? json.optString("message", "导出失败") : "导出失败";
                ApiClient.postToMain(() -> {
                    GuardAppUtils.dismissLoading();
                    // The check comes after the loading is dismissed, so the loading never
                    // outlives the screen, while no toast or dialog is shown on a finishing
                    // activity.
                    if (act.isFinishing()) return;
                    if (!success || url.isEmpty()) {
                        Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The link can be opened in a browser or copied (ExportLinkClickListener 0/1).
                    GuardAppUtils.showStyledDialog(new AlertDialog.Builder(act)
                            .setTitle("导出链接")
                            .setMessage(url)
                            .setPositiveButton("打开", new ExportLinkClickListener(act, url, 0))
                            .setNegativeButton("复制", new ExportLinkClickListener(act, url, 1))
                            .create(), act);
                });
                return;
            }
            case 4: {
                if (success && !url.isEmpty()) {
                    // A usable link is posted to the main thread as DispatchTask 20, with this
                    // holder and the url.
                    ApiClient.postToMain(new DispatchTask(this, url, 20));
                } else {
                    String message = json != null ? json.optString("message", "获取分享链接失败") : "获取分享链接失败";
                    ApiClient.postToMain(() -> {
                        ProfileFragment profile = (ProfileFragment) fragment;
                        if (profile.isAdded()) {
                            Toast.makeText(profile.requireContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                return;
            }
            default: {
                AuthActivity act = (AuthActivity) activity;
                if (json == null) {
                    // An unreadable reply is reported like a network fault, with the button enabled.
                    act.runOnUiThread(new AuthFailureTask(this, 1));
                    return;
                }
                // Any parsed reply, successful or not, goes to ResultRunnable with the success
                // flag and the JSON, so refusal messages are shown from there.
                act.runOnUiThread(new ResultRunnable(this, success, json));
            }
        }
    }
}
