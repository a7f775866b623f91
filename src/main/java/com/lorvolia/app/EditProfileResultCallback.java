/*
 * Handles the results of the edit-profile screen's launchers, with the branch fixed by the
 * position given at construction. Position 0 takes a crop result, 1 a picked image, 2 a nickname,
 * 3 a duration in minutes, 4 the celebration text, and any other position the signature text. A
 * successful crop is copied into the cache directory and queued for upload on
 * TaskExecutor.executor. A picked image is passed on to the activity's cropLauncher with a fixed
 * circular crop. Edited fields are written back into the activity's fields and labels, and
 * ProfileEditClickListener reads them from there when it builds the save form.
 */
package com.lorvolia.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.lorvolia.app.util.AvatarUploadTask;
import com.lorvolia.app.util.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

/**
 * 编辑资料页各个页面结果（裁剪、选图、字段编辑）的处理，按 position 分派。
 */
public final class EditProfileResultCallback implements ActivityResultCallback {
    public final int position;
    public final EditProfileActivity activity;

    public EditProfileResultCallback(EditProfileActivity srcActivity, int pos) {
        this.position = pos;
        this.activity = srcActivity;
    }

    /**
     * val is cast by position: position 0 expects a CropResult and every other position an ActivityResult.
     * Any other type throws ClassCastException.
     */
    @Override
    public final void onActivityResult(Object val) {

        switch (position) {
            case 0:
                CropImageView.CropResult result = (CropImageView.CropResult) val;
                // Only a null error leads to copying and upload. Any other value is reported as a
                // cancelled crop.
                if (result.getError() == null) {
                    // Everything the upload needs is gathered before the copy: the avatar view,
                    // the current user id (mediaPath), and a ProfileRequestCallback whose
                    // onConfirm and onCancel show and hide the activity's loading view.
                    ImageView avatarView = activity.avatarView;
                    EditProfileActivity srcActivity = activity;
                    String mediaPath = UserSession.getUserId();
                    ProfileRequestCallback update = new ProfileRequestCallback(srcActivity, 0);
                    Uri uri = result.getUriContent();
                    File file;
                    try {
                        // 复制到应用缓存目录
                        file = new File(srcActivity.getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
                        // Try-with-resources closes both streams even when read or write throws.
                        // The loop copies in chunks of at most 4096 bytes until read returns -1,
                        // so a 10000-byte image takes at least three reads.
                        try (InputStream inputStream = srcActivity.getContentResolver().openInputStream(uri);
                             FileOutputStream outputStream = new FileOutputStream(file)) {
                            byte[] buffer = new byte[4096];
                            int length;
                            while ((length = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, length);
                            }
                            outputStream.flush();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while opening, reading or writing lands here and leaves file
                        // null, which selects the error toast below instead of an upload.
                        file = null;
                    }

                    if (file == null) {
                        Toast.makeText(srcActivity, "图片处理失败", Toast.LENGTH_SHORT).show();
                    } else {
                        AvatarUploadTask task = new AvatarUploadTask(srcActivity, mediaPath, file, avatarView, update);
                        // The upload task is wrapped in a PostedTask together with the file and
                        // handed to the shared executor, rather than run on the calling thread.
                        PostedTask uploadTask = new PostedTask(srcActivity, file, task, 6);
                        TaskExecutor.executor.execute(uploadTask);
                    }
                } else {
                    Toast.makeText(activity, "取消裁剪", Toast.LENGTH_SHORT).show();
                }
                break;

            case 1:
                ActivityResult cropResult = (ActivityResult) val;
                // A result that is not OK, or has no Intent, falls
                // through to the "no image selected" toast below.
                if (cropResult.getResultCode() == Activity.RESULT_OK) {
                    Intent resultIntent = cropResult.getData();
                    if (resultIntent != null) {
                        Uri uri = resultIntent.getData();
                        // Each break inside these nested ifs leaves the whole switch, so only the
                        // failure paths reach a toast. A missing URI gets its own message instead
                        // of the general one.
                        if (uri != null) {
                            ExecutorService executor = TaskExecutor.executor;
                            // 圆形裁剪框
                            CropImageOptions cropOptions = new CropImageOptions();
                            // An oval shape with a 1:1 ratio and fixAspectRatio locked keeps the
                            // selection a circle rather than an ellipse.
                            cropOptions.cropShape = CropImageView.CropShape.OVAL;
                            cropOptions.aspectRatioX = 1;
                            cropOptions.aspectRatioY = 1;
                            cropOptions.fixAspectRatio = true; // 强制锁定比例
                            activity.cropLauncher.launch(new CropImageContractOptions(uri, cropOptions));
                            break;
                        }
                        Toast.makeText(activity, "未能获取图片 URI", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                Toast.makeText(activity, "未选择图片", Toast.LENGTH_SHORT).show();
                break;

            case 2:
                ActivityResult nicknameResult = (ActivityResult) val;
                if (nicknameResult.getResultCode() == Activity.RESULT_OK && nicknameResult.getData() != null) {
                    String newNickname = nicknameResult.getData().getStringExtra("fieldValue");
                    if (newNickname != null) {
                        // Only the nickname is trimmed before it is stored, so "  abc " becomes
                        // "abc". A null extra leaves both the field and the label unchanged.
                        activity.nickname = newNickname.trim();
                        activity.nicknameText.setText(activity.nickname);
                    }
                }
                break;

            case 3:
                ActivityResult durationResult = (ActivityResult) val;
                if (durationResult.getResultCode() == Activity.RESULT_OK && durationResult.getData() != null) {
                    String numericStr = durationResult.getData().getStringExtra("fieldValue");
                    if (numericStr != null) {
                        try {
                            // A value that does not parse, such as "1a", throws
                            // NumberFormatException into the empty catch, so the previous minutes
                            // and label stay. "15" sets avgDurationMin to 15 and shows
                            // formatDuration(15).
                            activity.avgDurationMin = Integer.parseInt(numericStr);
                            activity.durationText.setText(EditProfileActivity.formatDuration(activity.avgDurationMin));
                        } catch (Exception ignored) {
                        }
                    }
                }
                break;

            case 4:
                ActivityResult shiningResult = (ActivityResult) val;
                if (shiningResult.getResultCode() == Activity.RESULT_OK && shiningResult.getData() != null) {
                    String newShining = shiningResult.getData().getStringExtra("fieldValue");
                    if (newShining != null) {
                        // Only the label changes here, and the save handler later reads this text
                        // back from momentText.
                        activity.momentText.setText(newShining);
                    }
                }
                break;

            default:
                ActivityResult reminderResult = (ActivityResult) val;
                if (reminderResult.getResultCode() == Activity.RESULT_OK && reminderResult.getData() != null) {
                    String newReminder = reminderResult.getData().getStringExtra("fieldValue");
                    if (newReminder != null) {
                        // The signature result is kept only in signatureText, which the save
                        // handler reads when it builds the form.
                        activity.signatureText.setText(newReminder);
                    }
                }
                break;
        }

    }

}
