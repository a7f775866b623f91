/*
 * Shows on the UI thread the outcome of a profile save chosen by kind, always acting on the screen
 * held in the callback's activity field. Only the success case closes that screen.
 */
package com.lorvolia.app;

import android.widget.Toast;

/**
 * UI-thread outcome of the profile save (ProfileRequestCallback 3): 0 the session has expired
 * (logged out, then the login prompt), 1 saved (the page closes), 2 the reply has no user_info,
 * 3 the reply cannot be parsed.
 */
public final class ProfileSaveFeedbackTask implements Runnable {
    public final ProfileRequestCallback callback;
    public final int kind;

    public ProfileSaveFeedbackTask(ProfileRequestCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        EditProfileActivity activity = callback.activity;
        switch (kind) {
            case 0:
                UserSession.onUnauthorized(activity);
                return;
            case 1:
                Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                // The toast is created from the activity before finish is called, so the message
                // still appears as the screen closes.
                activity.finish();
                return;
            case 2:
                Toast.makeText(activity, "保存失败：未返回用户信息", Toast.LENGTH_SHORT).show();
                return;
            // Any kind other than 0, 1 or 2 lands here, so 3 and every unknown value give the
            // parse-failure message.
            default:
                Toast.makeText(activity, "保存失败：数据解析异常", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
