/*
 * Runnable that picks its job by kind. Kind 0 finishes an email-binding request, and any other
 * kind installs the shared AppStateHelper drawables. The Object fields hold different types for
 * each kind and are cast in run, so a mismatched creator fails with ClassCastException.
 */
package com.lorvolia.app;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lorvolia.app.model.UserInfo;
import com.lorvolia.app.util.AppStateHelper;
import com.lorvolia.app.util.DispatchHolder;
import com.lorvolia.app.util.GuardAppUtils;
import okhttp3.Response;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

public final class ResultTask implements Runnable {
    public final Object owner;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public ResultTask(Object owner, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        if (this.kind == 0) {
            String responseStr = (String) this.third;
            DispatchHolder holder = (DispatchHolder) this.owner;
            Response response = (Response) this.first;
            BindEmailActivity activity = (BindEmailActivity) holder.second;
            String email = (String) this.second;
            boolean success = response.isSuccessful();
            if (success) {
                // The stored email is updated only if a session user exists; the success alert is
                // shown either way.
                UserInfo user = UserSession.getUserInfo();
                if (user != null) {
                    user.email = email;
                    UserSession.saveUserInfo(user);
                }
                GuardAppUtils.showAlert(activity, "绑定邮箱成功");
                return;
            }
            // This default stays when the body is not JSON or has no "message" key; parse errors
            // are swallowed.
            String fallbackMsg = "绑定失败";
            try {
                JSONObject json = new JSONObject(responseStr);
                if (json.has("message")) {
                    fallbackMsg = json.getString("message");
                }
            } catch (Exception ignored) {
            }
            // This sets view text, so the task must run on the UI thread.
            activity.verifyText.setText(fallbackMsg);
            activity.verifyText.setVisibility(View.VISIBLE);
        } else {
            AppStateHelper target = (AppStateHelper) this.owner;
            Application app = (Application) target.payload;
            Drawable d1 = ContextCompat.getDrawable(app, R.drawable.bg_black_box);
            Drawable d2 = ContextCompat.getDrawable(app, R.drawable.bg_black_box_dark);
            if (d1 != null) {
                AppStateHelper.blackColorDrawable = d1;
                // first overrides blackDrawable only when bg_black_box loads; if that resource
                // returns null, first is ignored and blackDrawable keeps its old value.
                AppStateHelper.blackDrawable = this.first != null ? (Drawable) this.first : d1;
            }
            if (d2 != null) {
                AppStateHelper.blackFallbackDrawable = d2;
            }
            // A null second or third falls back to the matching static color drawable.
            AppStateHelper.greenDrawable = this.second != null ? (Drawable) this.second : AppStateHelper.greenColorDrawable;
            AppStateHelper.slateDrawable = this.third != null ? (Drawable) this.third : AppStateHelper.slateColorDrawable;
        }
    }
}
