package com.lorvolia.app;

import android.content.Context;
import android.widget.Button;
import android.widget.Toast;

import com.lorvolia.app.model.UserInfo;
import com.lorvolia.app.util.GuardAppUtils;

import org.json.JSONObject;

/**
 * One Runnable carries two unrelated results. The mode is fixed by whichever constructor was used,
 * and it decides how target and payload are cast in run().
 */
public final class ResultRunnable implements Runnable {

    public final Object target;
    public final boolean success;
    public final Object payload;
    public final int mode;

    /**
     * Construct with an {@link ActivityHolder} and the JSON response payload.
     *
     * @param target  the enclosing callback
     * @param success success flag
     * @param payload response payload
     */
    public ResultRunnable(ActivityHolder target, boolean success, JSONObject payload) {
        this.mode = 0;
        this.target = target;
        this.success = success;
        this.payload = payload;
    }

    /**
     * Construct with a {@link Context} (for Toast) and a {@link Button}
     * to update after the result.
     *
     * @param ctx    the context used to show the Toast
     * @param button the button to update (may be null)
     * @param ok     success flag
     */
    public ResultRunnable(Context ctx, Button button, boolean ok) {
        this.mode = 1;
        this.success = ok;
        this.target = ctx;
        this.payload = button;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // In mode 0, target must be an ActivityHolder whose callbacks field is an
                // AuthActivity, or these casts throw ClassCastException.
                ActivityHolder callback = (ActivityHolder) target;
                GuardAppUtils.dismissLoading();
                AuthActivity activity = (AuthActivity) callback.callbacks;
                // The loading dialog is hidden and the button re-enabled before branching, so both
                // success and failure leave the form usable again.
                activity.submitButton.setEnabled(true);

                JSONObject data = (JSONObject) payload;
                if (success) {
                    JSONObject payloadObj = data.optJSONObject("data");
                    if (payloadObj != null) {
                        // A missing field falls back to null. SharedPreferences.Editor.putString
                        // with null removes the key instead of storing a value.
                        String token = payloadObj.optString("access_token", null);
                        String refreshToken = payloadObj.optString("refresh_token", null);
                        String instanceId = payloadObj.optString("instance_id", null);
                        SessionTokens.getPrefs(activity).edit().putString("token", token).apply();
                        SessionTokens.getPrefs(activity).edit().putString("refresh_token", refreshToken).apply();
                        activity.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE)
                                .edit().putString("instance_id", instanceId).apply();

                        JSONObject userInfoJson = payloadObj.optJSONObject("user_info");
                        if (userInfoJson != null) {
                            UserInfo info = UserInfo.fromJson(userInfoJson);
                            UserSession.setUserInfo(info);
                        }
                        // Reset the last fetch date
                        activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().remove("lastFetchDate").apply();
                        activity.finish();
                    } else {
                        // A success with no "data" object shows the generic error but, unlike a
                        // failure, does not call scheduleDelayed.
                        Toast.makeText(activity, "网络异常或服务异常，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                } else {
                    String errorMsg = data.optString("message", "网络异常或服务异常，请稍后重试");
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
                    AuthActivity.scheduleDelayed(activity);
                }
                break;
            // In mode 1, target is a Context and payload an optional Button. The button is
            // refreshed whether or not the action succeeded.
            default:
                if (success) {
                    Toast.makeText((Context) target, "守护已关闭", Toast.LENGTH_SHORT).show();
                }
                Button btn = (Button) payload;
                if (btn != null) {
                    GuardAppUtils.refreshGuardButton(btn, (Context) target);
                }
                break;
        }
    }
}
