/*
 * Runs on the UI thread after an upload has succeeded. It stores the new key on the edit screen,
 * loads the image, shows a toast, and then saves the profile through ProfileEditClickListener
 * position 3.
 */
package com.lorvolia.app;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvolia.app.util.GuardAppUtils;

/**
 * UI-thread end of a successful avatar upload: the edit screen keeps the uploaded key as its new
 * avatar, shows the image and saves the profile (POST /api/v2/user/update).
 */
public final class AvatarUpdateTask implements Runnable {
    public final Activity activity;
    public final ImageView imageView;
    public final String userKey;
    public final ProfileRequestCallback callback;
    public final String avatarKey;
    public final String avatarUrl;

    public AvatarUpdateTask(Activity activity, ImageView imageView, String userKey, ProfileRequestCallback callback, String avatarKey, String avatarUrl) {
        this.activity = activity;
        this.imageView = imageView;
        this.userKey = userKey;
        this.callback = callback;
        this.avatarKey = avatarKey;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void run() {
        EditProfileActivity editActivity = (EditProfileActivity) activity;
        // The activity's field named avatarUrl receives the key, and this task's avatarUrl is used
        // only to load the image.
        editActivity.avatarUrl = avatarKey;
        GuardAppUtils.loadAvatar(activity, imageView, userKey, avatarUrl);
        Toast.makeText(activity, "头像上传成功", Toast.LENGTH_SHORT).show();
        // The save follows the upload, not a tap: the rapid-click guard of the save must not drop it.
        GuardAppUtils.lastClickTime = 0L;
        // imageView is passed only as the clicked view, and position 3 of the listener decides the
        // action.
        new ProfileEditClickListener(editActivity, 3).onClick(imageView);
    }
}
