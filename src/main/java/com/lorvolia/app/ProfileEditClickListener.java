/*
 * Handles taps on the edit-profile screen, with the action fixed by the position given at
 * construction. The text editors all open EditTextItemActivity through one of the activity's
 * launchers, with the same set of extras: key, title, hint, current value, maximum length, rule
 * text and a multi-line flag. EditProfileResultCallback reads an edited value back under the same
 * "fieldValue" key. The save action reads the values those results left in the activity's fields
 * and labels and posts them as one form. Two ProfileRequestCallback instances handle the reply.
 */
package com.lorvolia.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorvolia.app.model.UserInfo;
import com.lorvolia.app.util.DispatchHolder;
import com.lorvolia.app.util.GuardAppUtils;

/**
 * 编辑资料页的点击事件处理，按 position 分派。
 */
public final class ProfileEditClickListener implements View.OnClickListener {
    public final int position;
    public final EditProfileActivity activity;

    public ProfileEditClickListener(EditProfileActivity srcActivity, int pos) {
        this.position = pos;
        this.activity = srcActivity;
    }

    /**
     * Positions 0 to 5 and 7 select fixed actions and any other position opens the celebration-text
     * editor. Each editor is opened with the text currently shown, so it starts from that value.
     */
    @Override
    public final void onClick(View v) {

        switch (position) {
            case 0:
                // 退出编辑页
                activity.finish();
                break;

            case 1:
                // The signature editor is keyed "reminder", starts from the text in signatureText,
                // and allows 30 characters over several lines.
                Intent personalSignatureIntent = new Intent(activity, EditTextItemActivity.class);
                personalSignatureIntent.putExtra("fieldKey", "reminder");
                personalSignatureIntent.putExtra("fieldTitle", "编辑我的语录");
                personalSignatureIntent.putExtra("fieldHint", "行为报告中的个性语录（选填）");
                personalSignatureIntent.putExtra("fieldValue", activity.signatureText.getText().toString());
                personalSignatureIntent.putExtra("fieldMaxLength", 30);
                personalSignatureIntent.putExtra("fieldRule", "我的语录最多输入30个字");
                personalSignatureIntent.putExtra("isMultiLine", true);
                activity.reminderLauncher.launch(personalSignatureIntent);
                break;

            case 2:
                helper.AvatarPickTracker tracker = activity.avatarPickTracker;
                // 已有读取图片权限则继续，否则先申请
                String permission;

                // Android 13 (TIRAMISU) and later grant image access through READ_MEDIA_IMAGES,
                // while older versions need READ_EXTERNAL_STORAGE, so the permission name is
                // chosen per device.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permission = "android.permission.READ_MEDIA_IMAGES";
                } else {
                    permission = "android.permission.READ_EXTERNAL_STORAGE";
                }

                EditProfileActivity srcActivity = (EditProfileActivity) tracker.activity;
                if (ContextCompat.checkSelfPermission(srcActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                    // With the permission already held, picking goes on at once through
                    // AvatarPickTracker.onPermissionGranted. Otherwise the system dialog is shown,
                    // and its answer returns to the activity's onRequestPermissionsResult with
                    // request code 2001.
                    helper.AvatarPickTracker.onPermissionGranted(tracker);
                } else {
                    ActivityCompat.requestPermissions(srcActivity, new String[]{permission}, 2001);
                }
                break;

            case 3:
                // Taps that GuardAppUtils.isRapidClick flags return before any form is built or
                // sent.
                // 点击保存按钮
                if (GuardAppUtils.isRapidClick()) return;
                String nickname = EditProfileActivity.nonNullText(activity.nickname);
                String personalSignature = EditProfileActivity.nonNullText(activity.signatureText.getText().toString());
                // Zero or a negative value is sent as an empty string, so 0 gives "" and 25 gives
                // "25".
                String avgDurationMin = activity.avgDurationMin > 0
                        ? String.valueOf(activity.avgDurationMin)
                        : "";
                String shiningMoment = EditProfileActivity.nonNullText(activity.momentText.getText().toString());
                // An avatar set earlier on this screen is sent first. If avatarUrl is null, the
                // session user's avatar is used instead, or "" when the session has no user.
                String updatedAvatar = activity.avatarUrl;
                if (updatedAvatar == null) {
                    UserInfo currentUser = UserSession.getUserInfo();
                    updatedAvatar = currentUser != null ? currentUser.avatar : "";
                }
                DispatchHolder saveForm = new DispatchHolder(6);
                saveForm.addFormField("user_id", UserSession.getUserId());
                saveForm.addFormField("nickname", nickname);
                saveForm.addFormField("avatar", updatedAvatar);
                saveForm.addFormField("signature", personalSignature);
                // From this screen cur_status is always sent as "0".
                saveForm.addFormField("cur_status", String.valueOf(0));
                saveForm.addFormField("avg_duration_min", avgDurationMin);
                saveForm.addFormField("shining_moment", shiningMoment);
                // Both callbacks are ProfileRequestCallback for this activity. Position 3 selects
                // its save branches in onFailure and onResponse, and position 2 its default ones;
                // both show and hide the same loading view.
                ApiClient.enqueuePostWithCallback("https://www.service.example/api/v2/user/update", saveForm.buildFormBody(), new ProfileRequestCallback(activity, 2), new ProfileRequestCallback(activity, 3));
                break;

            case 4:
                Intent nicknameIntent = new Intent(activity, EditTextItemActivity.class);
                nicknameIntent.putExtra("fieldTitle", "编辑昵称");
                nicknameIntent.putExtra("fieldHint", "请输入昵称");
                nicknameIntent.putExtra("fieldKey", "nickname");
                nicknameIntent.putExtra("fieldValue", activity.nickname);
                nicknameIntent.putExtra("fieldMaxLength", 10);
                nicknameIntent.putExtra("fieldRule", "昵称最多10个字符");
                nicknameIntent.putExtra("isMultiLine", false);
                activity.nicknameLauncher.launch(nicknameIntent);
                break;

            case 5:
                // 点击编辑单次使用时长
                Intent avgDurationIntent = new Intent(activity, EditTextItemActivity.class);
                avgDurationIntent.putExtra("fieldTitle", "编辑单次使用时长");
                avgDurationIntent.putExtra("fieldHint", "请输入单次使用时长");
                avgDurationIntent.putExtra("fieldKey", "avgDuration");
                // The editor starts at "3" when no positive duration is stored, so avgDurationMin
                // 0 opens with "3" and 45 opens with "45". The two-character limit matches the
                // largest value, 99, named in the rule text.
                String curDurationVal = activity.avgDurationMin > 0
                        ? String.valueOf(activity.avgDurationMin)
                        : "3";
                avgDurationIntent.putExtra("fieldValue", curDurationVal);
                avgDurationIntent.putExtra("fieldMaxLength", 2);
                avgDurationIntent.putExtra("fieldRule", "请输入 1～99 的整数，单位：分钟。\n可参考数据统计中的单次使用时长。");
                avgDurationIntent.putExtra("isMultiLine", false);
                activity.avgDurationLauncher.launch(avgDurationIntent);
                break;

            case 7:
                // 绑定邮箱
                activity.startActivity(new Intent(activity, BindEmailActivity.class));
                break;

            default:
                // 点击我的庆祝语
                Intent shiningIntent = new Intent(activity, EditTextItemActivity.class);
                shiningIntent.putExtra("fieldKey", "shiningMoment");
                shiningIntent.putExtra("fieldTitle", "编辑我的庆祝语");
                shiningIntent.putExtra("fieldHint", "退出时的正向鼓励（选填）");
                shiningIntent.putExtra("fieldValue", activity.momentText.getText().toString());
                shiningIntent.putExtra("fieldMaxLength", 20);
                shiningIntent.putExtra("fieldRule", "庆祝语最多输入20个字");
                shiningIntent.putExtra("isMultiLine", true);
                activity.shiningMomentLauncher.launch(shiningIntent);
                break;
        }

    }

}
