package com.lorvolia.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;

import com.lorvolia.app.util.GuardAppUtils;

import java.io.File;

/**
 * One listener class serves three result sources, chosen by type. Type 0 handles the crop result,
 * type 1 sends a picked image to cropping, and any other type applies the picked video directly.
 */
public final class WallpaperPickListener implements ActivityResultCallback {
    public final int type;
    public final WallpaperGuardActivity activity;

    public WallpaperPickListener(WallpaperGuardActivity wallpaperGuardActivity, int i) {
        this.type = i;
        this.activity = wallpaperGuardActivity;
    }

    @Override
    public final void onActivityResult(Object value) {
        WallpaperGuardActivity activity = this.activity;
        switch (type) {
            case 0:
                {
                    // Result of the crop screen
                    CropImageView.CropResult cropResult = (CropImageView.CropResult) value;
                    // The wallpaper is applied only when c is null, the uri is present and a file
                    // can be made from it. In every other case nothing happens and no message is
                    // shown.
                    if (cropResult.getError() == null) {
                        Uri uri = cropResult.getUriContent();
                        if (uri != null) {
                            File file = GuardAppUtils.uriToFile(activity, uri);
                            if (file != null) {
                                // The cropped path passes false and the direct path passes true.
                                // That flag is the only difference between the two apply calls.
                                activity.saveWallpaper(file, false);
                            }
                        }
                    }
                    return;
                }
            case 1:
                {
                    // Picked image is sent to the crop screen with a 9:16 ratio
                    ActivityResult result = (ActivityResult) value;
                    // The image is used only on Activity.RESULT_OK. A
                    // null intent or null data ends the pick silently.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            Uri data = intent.getData();
                            if (data != null) {
                                CropImageOptions options = new CropImageOptions();
                                options.guidelines = CropImageView.Guidelines.ON;
                                options.aspectRatioX = 9;
                                options.aspectRatioY = 16;
                                options.fixAspectRatio = true;
                                CropImageContractOptions cropRequest = new CropImageContractOptions(data, options);
                                activity.chooserLauncher.launch(cropRequest);
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    // Picked video is used as it is
                    ActivityResult result = (ActivityResult) value;
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            Uri data = intent.getData();
                            if (data != null) {
                                File file = GuardAppUtils.uriToFile(activity, data);
                                if (file != null) {
                                    activity.saveWallpaper(file, true);
                                }
                            }
                        }
                    }
                    return;
                }
        }
    }
}
