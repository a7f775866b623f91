/*
 * Shows one fixed failure toast on the activity of the given ProfileRequestCallback. The activity
 * is read from the callback when the task runs.
 */
package com.lorvolia.app;

import android.widget.Toast;

/**
 * UI-thread failure toasts of the profile load (ProfileRequestCallback): 0 the reply has no
 * user_info, 1 the reply cannot be parsed, 2 the request failed on the network.
 */
public final class ErrorToastTask implements Runnable {
    public final ProfileRequestCallback callback;
    public final int kind;

    public ErrorToastTask(ProfileRequestCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        EditProfileActivity activity = callback.activity;
        switch (kind) {
            case 0:
                Toast.makeText(activity, "获取用户信息失败", Toast.LENGTH_SHORT).show();
                return;
            case 1:
                Toast.makeText(activity, "数据解析失败", Toast.LENGTH_SHORT).show();
                return;
            // Kind 2 and any unknown kind both land here.
            default:
                Toast.makeText(activity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
