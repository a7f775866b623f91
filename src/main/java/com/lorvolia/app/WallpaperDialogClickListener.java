/*
 * Dialog listener shared by the wallpaper dialogs, where which selects the role. Code 0 handles
 * the type list. Code 1 opens the system live-wallpaper picker preset to GuardWallpaperService.
 * Any other value reopens the type dialog.
 */
package com.lorvolia.app;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

public final class WallpaperDialogClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final WallpaperGuardActivity activity;

    public WallpaperDialogClickListener(WallpaperGuardActivity activity, int which) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        WallpaperGuardActivity guardActivity = this.activity;
        // which is fixed at construction and chooses the dialog role; item is the tapped list
        // index or button code and is used only in case 0.
        switch (this.which) {
            case 0: {
                // Item 0 picks a video, item 1 an image
                if (item == 0) {
                    // The result comes back through the launcher registered in
                    // WallpaperGuardActivity.onCreate, so that must run before this dialog is
                    // shown.
                    Intent intent = new Intent("android.intent.action.PICK", MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    guardActivity.videoPickerLauncher.launch(intent);
                    return;
                } else {
                    Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    guardActivity.imagePickerLauncher.launch(intent);
                    return;
                }
            }
            case 1: {
                // Applies the already saved wallpaper without picking new media.
                Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(guardActivity, GuardWallpaperService.class));
                guardActivity.startActivity(intent);
                return;
            }
            default: {
                guardActivity.showTypeDialog();
                return;
            }
        }
    }
}
