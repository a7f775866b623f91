/*
 * Click listener for the wallpaper screen: code 0 closes the activity, and any other code handles
 * the apply button.
 */
package com.lorvolia.app;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.lorvolia.app.util.GuardAppUtils;

public final class WallpaperGuardClickListener implements View.OnClickListener {
    public final int which;
    public final WallpaperGuardActivity activity;

    public WallpaperGuardClickListener(WallpaperGuardActivity activity, int which) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final WallpaperGuardActivity guardActivity = this.activity;
        switch (this.which) {
            case 0: {
                guardActivity.finish();
                return;
            }
            default: {
                // Taps that GuardAppUtils.isRapidClick reports as rapid do nothing.
                if (GuardAppUtils.isRapidClick()) return;
                // A saved wallpaper exists: offer to reuse it or pick a new one
                if (guardActivity.getSharedPreferences("guard_wallpaper_prefs", Context.MODE_PRIVATE).getInt("wallpaper_type", 0) != 0) {
                    // The positive button applies the saved wallpaper through listener code 1; the
                    // negative button reopens type selection through code 2.
                    GuardAppUtils.showStyledDialog(new AlertDialog.Builder(guardActivity).setTitle("已检测到上次的壁纸守护").setMessage("你想直接应用还是重新选择？").setPositiveButton("直接应用", new WallpaperDialogClickListener(guardActivity, 1)).setNegativeButton("重新选择", new WallpaperDialogClickListener(guardActivity, 2)).create(), guardActivity);
                    return;
                } else {
                    // With no saved type, the tap goes straight to choosing a wallpaper type.
                    guardActivity.showTypeDialog();
                    return;
                }
            }
        }
    }
}
