/*
 * Serves the edit-profile screen as both an ActionCallback and an OkHttp Callback. onConfirm and
 * onCancel show and hide the activity's loading view whatever the position. onFailure and
 * onResponse branch on position: 3 is the save-reply path and every other position is the default
 * path. Each successful path merges the server's user_info into the session's UserInfo and saves
 * it. Every UI effect reaches the activity through runOnUiThread as a DispatchTask, ErrorToastTask
 * or ProfileSaveFeedbackTask.
 */
package com.lorvolia.app;

import android.text.TextUtils;
import android.view.View;

import com.lorvolia.app.model.UserInfo;

import java.io.IOException;

import app.shim.DispatchTask;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 编辑资料页的加载状态与网络请求回调，按 position 分派。
 */
public final class ProfileRequestCallback implements ActionCallback, Callback {
    public final int position;
    public final EditProfileActivity activity;

    public ProfileRequestCallback(EditProfileActivity srcActivity, int pos) {
        this.position = pos;
        this.activity = srcActivity;
    }

    @Override
    public void onConfirm() {
        activity.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel() {
        activity.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Call call, IOException e) {

        // Position 3 passes the IOException itself on in a DispatchTask, while other positions
        // post ErrorToastTask 2 without it.
        switch (position) {
            case 3:
                // 网络请求失败
                activity.runOnUiThread(new DispatchTask(this, e, 13));
                break;

            default:
                // 网络请求失败，如超时、断网
                activity.runOnUiThread(new ErrorToastTask(this, 2));
                break;
        }

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        switch (position) {
            case 3:
                // A response body can be read only once, so it is turned into a string up front
                // and every later step uses responseStr. A successful reply with no body gives "",
                // which fails to parse and ends in feedback task 3.
                String responseStr = response.body() != null ? response.body().string() : "";
                EditProfileActivity srcActivity = activity;
                // 401 登录失效
                if (response.code() == 401) {
                    srcActivity.runOnUiThread(new ProfileSaveFeedbackTask(this, 0));
                    return;
                }
                if (response.isSuccessful()) {
                    try {
                        // A body that is not a JSON object throws JSONException and ends in the
                        // catch with feedback task 3. A missing data or user_info object gives
                        // feedback task 2 instead, again without changing the session.
                        JSONObject json = new JSONObject(responseStr);
                        JSONObject data = json.optJSONObject("data");
                        JSONObject freshUserInfo = data != null ? data.optJSONObject("user_info") : null;

                        if (freshUserInfo != null) {
                            UserInfo currentUser = UserSession.getUserInfo();
                            UserInfo newInfo = UserInfo.fromJson(freshUserInfo);

                            // Suppose the server returns nickname "" and signature "": the stored
                            // nickname is kept, but the stored signature becomes "". Email is not
                            // copied in this branch.
                            if (currentUser != null) {
                                // 只更新有值的字段，防止空数据覆盖

                                // 昵称：如果服务端返回了非空字符串，才更新本地
                                if (newInfo.nickname != null && !newInfo.nickname.isEmpty()) {
                                    currentUser.nickname = newInfo.nickname;
                                }

                                // 头像：如果服务端返回了非空字符串，才更新本地
                                if (newInfo.avatar != null && !newInfo.avatar.isEmpty()) {
                                    currentUser.avatar = newInfo.avatar;
                                }

                                // 更新全尺寸头像
                                if (newInfo.avatarFull != null && !newInfo.avatarFull.isEmpty()) {
                                    currentUser.avatarFull = newInfo.avatarFull;
                                }

                                // 签名(signature)、庆祝语(shiningMoment) 等直接赋值
                                currentUser.signature = newInfo.signature;
                                currentUser.shiningMoment = newInfo.shiningMoment;
                                currentUser.avgDurationMin = newInfo.avgDurationMin;

                                // 统一保存回会话
                                UserSession.saveUserInfo(currentUser);
                            } else {
                                // 本地没有用户信息时直接保存这一份
                                UserSession.saveUserInfo(newInfo);
                            }

                            // 回到主线程
                            srcActivity.runOnUiThread(new ProfileSaveFeedbackTask(this, 1));

                        } else {
                            srcActivity.runOnUiThread(new ProfileSaveFeedbackTask(this, 2));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        srcActivity.runOnUiThread(new ProfileSaveFeedbackTask(this, 3));
                    }
                } else {
                    // Any other non-2xx code hands the raw body string to a DispatchTask.
                    srcActivity.runOnUiThread(new DispatchTask(this, responseStr, 12));
                }
                break;

            default:
                responseStr = response.body().string();
                srcActivity = activity;
                // 处理未授权（401）登录失效
                if (response.code() == 401) {
                    // On 401 the session is logged out and the method returns without parsing the
                    // body.
                    UserSession.logout(activity);
                    UserSession.postToMainThread(activity);
                    return;
                }
                // HTTP 状态码错误
                if (!response.isSuccessful()) {
                    // Unlike the save path, a failing status passes the whole Response rather than
                    // its text; its body has already been read into responseStr.
                    srcActivity.runOnUiThread(new DispatchTask(this, response, 14));
                    return;
                }
                try {
                    // 解析 JSON 响应
                    JSONObject json = new JSONObject(responseStr);
                    // A reply without a "success" key counts as failure, and one without "message"
                    // shows 未知错误.
                    if (!json.optBoolean("success", false)) {
                        String errorMsg = json.optString("message", "未知错误");
                        srcActivity.runOnUiThread(new DispatchTask(this, errorMsg, 15));
                        return;
                    }
                    // 成功：获取 data → user_info
                    JSONObject userInfoJson = json.optJSONObject("data").optJSONObject("user_info");

                    if (userInfoJson == null) {
                        srcActivity.runOnUiThread(new ErrorToastTask(this, 0));
                        return;
                    }
                    UserInfo freshUserInfo = UserInfo.fromJson(userInfoJson);

                    UserInfo currentUser = UserSession.getUserInfo();
                    if (currentUser != null) {
                        // 只在 API 返回非 null/非空 时才更新本地字段（防止空值覆盖登录数据）
                        if (!TextUtils.isEmpty(freshUserInfo.nickname)) {
                            currentUser.nickname = freshUserInfo.nickname;
                        }
                        if (!TextUtils.isEmpty(freshUserInfo.avatar)) {
                            currentUser.avatar = freshUserInfo.avatar;
                        }
                        if (!TextUtils.isEmpty(freshUserInfo.avatarFull)) {
                            currentUser.avatarFull = freshUserInfo.avatarFull;
                        }
                        if (!TextUtils.isEmpty(freshUserInfo.email)) {
                            currentUser.email = freshUserInfo.email;
                        }

                        // signature、shiningMoment 和 avgDurationMin 直接覆盖，允许置空
                        currentUser.signature = freshUserInfo.signature;
                        currentUser.shiningMoment = freshUserInfo.shiningMoment;
                        currentUser.avgDurationMin = freshUserInfo.avgDurationMin;

                        UserSession.saveUserInfo(currentUser);
                    } else {
                        UserSession.saveUserInfo(freshUserInfo);
                    }

                    // 回到主线程处理更新后的用户信息
                    srcActivity.runOnUiThread(new DispatchTask(this, freshUserInfo, 16));

                } catch (Exception e) {
                    e.printStackTrace();
                    srcActivity.runOnUiThread(new ErrorToastTask(this, 1));
                }
                break;
        }

    }

}
