/*
 * Turns the JSON replies of the guardian code endpoints into work on the main thread through
 * GuardianLockUtil.mainHandler, since OkHttp calls back on its own thread. onResponse reads the
 * whole body once and treats an HTTP error or a false success flag as a server refusal. Otherwise
 * it posts either a DeferredTask with the new request or onVerified. onVerified then closes the
 * unlock screen's request, records the pass and carries out what the unlock was for.
 */
package network;

import android.content.Intent;
import android.provider.Settings;

import com.lorvolia.app.GuardianUnlockActivity;
import com.lorvolia.app.GuardianUnlockCallback;
import com.lorvolia.app.PermissionActivity;
import com.lorvolia.app.model.GuardianAction;
import com.lorvolia.app.util.DeferredTask;
import com.lorvolia.app.util.DispatchRunnable;
import com.lorvolia.app.util.GuardianLockUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Answers of the guardian unlock endpoints. Kind 19 is the code request (request_id and
 * expires_in go to DeferredTask), kind 20 the code check (a pass is granted and the parked
 * action runs, or the settings page the pass was for opens). Errors end in DispatchRunnable 3
 * with the server's message, or 4 for a network failure.
 */
public final class ResponseCallback implements Callback {
    public final int kind;
    public final GuardianUnlockCallback callback;

    public ResponseCallback(int kind, GuardianUnlockCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        GuardianLockUtil.mainHandler.post(new DispatchRunnable(callback, "网络异常，请稍后重试", 4));
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // A missing body becomes an empty string, which JSONObject rejects, so it ends in the
        // catch with the fallback text.
        String body = response.body() != null ? response.body().string() : "";
        String fallback = kind == 19 ? "获取监督码失败" : "监督码验证失败";
        try {
            JSONObject json = new JSONObject(body);
            // The server's message wins over the fallback even when the HTTP status is an error,
            // as long as the body is JSON.
            if (!response.isSuccessful() || !json.optBoolean("success", false)) {
                GuardianLockUtil.mainHandler.post(new DispatchRunnable(callback, json.optString("message", fallback), 3));
                return;
            }
            JSONObject data = json.optJSONObject("data");
            if (kind == 19) {
                String requestId = data != null ? data.optString("request_id", "") : "";
                // When data is missing, the request id stays empty and the expiry is 300 seconds.
                long expiresIn = data != null ? data.optLong("expires_in", 300) : 300;
                GuardianLockUtil.mainHandler.post(new DeferredTask(callback, requestId, expiresIn));
            } else {
                GuardianLockUtil.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onVerified();
                    }
                });
            }
        } catch (Exception ex) {
            GuardianLockUtil.mainHandler.post(new DispatchRunnable(callback, fallback, 3));
        }
    }

    /**
     * Runs on the main thread after a code was accepted.
     */
    public final void onVerified() {
        GuardianUnlockActivity activity = callback.activity;
        activity.setLoading(null, false);
        activity.clearRequest();
        // The pass is granted before the parked action runs, so that action finds it active when
        // it checks the lock.
        GuardianLockUtil.grantActionPass(activity.getApplicationContext(), activity.action);
        Runnable pending = activity.pendingActionId != null
                ? GuardianUnlockActivity.pendingActions.get(activity.pendingActionId) : null;
        if (pending != null) {
            pending.run();
        } else if (activity.action == GuardianAction.OPEN_PERMISSION_SETTINGS) {
            activity.startActivity(new Intent(activity, PermissionActivity.class));
        } else if (activity.action == GuardianAction.OPEN_SYSTEM_SETTINGS) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
        // The unlock screen finishes on every path, including when there is no pending action and
        // neither settings action applies.
        activity.finish();
    }
}
