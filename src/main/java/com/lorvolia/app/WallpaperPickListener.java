package com.lorvolia.app;

import android.content.Intent;
import android.net.Uri;

import com.lorvolia.app.util.GuardAppUtils;

import java.io.File;

/**
 * One listener class serves three result sources, chosen by type. Type 0 handles the crop result,
 * type 1 sends a picked image to cropping, and any other type applies the picked image directly.
 */
public final class WallpaperPickListener implements b.b_2 {
    public final int type;
    public final WallpaperGuardActivity activity;

    public WallpaperPickListener(WallpaperGuardActivity wallpaperGuardActivity, int i) {
        this.type = i;
        this.activity = wallpaperGuardActivity;
    }

    @Override
    public final void a(Object value) {
        WallpaperGuardActivity activity = this.activity;
        switch (type) {
            case 0:
                {
                    // Result of the crop screen
                    M1.A_2 cropResult = (M1.A_2) value;
                    // The wallpaper is applied only when c is null, the uri is present and a file
                    // can be made from it. In every other case nothing happens and no message is
                    // shown.
                    if (cropResult.c == null) {
                        Uri uri = cropResult.b;
                        if (uri != null) {
                            File file = GuardAppUtils.uriToFile(activity, uri);
                            if (file != null) {
                                // The cropped path passes false and the direct path passes true.
                                // That flag is the only difference between the two apply calls.
                                activity.applyWallpaperFile(file, false);
                            }
                        }
                    }
                    return;
                }
            case 1:
                {
                    // Picked image is sent to the crop screen with a 9:16 ratio
                    b.a_2 result = (b.a_2) value;
                    // The image is used only when a equals -1, the value of Activity.RESULT_OK. A
                    // null intent or null data ends the pick silently.
                    if (result.a == -1) {
                        Intent intent = result.b;
                        if (intent != null) {
                            Uri data = intent.getData();
                            if (data != null) {
                                M1.x_2 options = new M1.x_2();
                                options.i = M1.C_2.ON;
                                options.u = 9;
                                options.v = 16;
                                options.t = true;
                                M1.w_2 cropRequest = new M1.w_2(data, options);
                                activity.cropLauncher.a(cropRequest);
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    // Picked image is used as it is
                    b.a_2 result = (b.a_2) value;
                    if (result.a == -1) {
                        Intent intent = result.b;
                        if (intent != null) {
                            Uri data = intent.getData();
                            if (data != null) {
                                File file = GuardAppUtils.uriToFile(activity, data);
                                if (file != null) {
                                    activity.applyWallpaperFile(file, true);
                                }
                            }
                        }
                    }
                    return;
                }
        }
    }
}
