/*
 * Long-press handler for one skin preview slot. It confirms that a custom image file exists, then
 * asks before deleting it. It keeps the file, preview, switch and slot so that it can pass them
 * unchanged to the delete listener.
 */
package com.lorvolia.app;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.lorvolia.app.util.GuardAppUtils;

import java.io.File;

/**
 * Long press on a skin preview: asks before deleting that slot's custom image. The delete itself is
 * ImageDeleteClickListener with the same arguments.
 */
public final class BackgroundDeleteListener implements View.OnLongClickListener {
    public final CustomFloatingBgActivity activity;
    public final File imageFile;
    public final ImageView thumbnail;
    public final SwitchCompat switchView;
    public final int slot;

    public BackgroundDeleteListener(CustomFloatingBgActivity activity, File imageFile, ImageView thumbnail, SwitchCompat switchView, int slot) {
        this.activity = activity;
        this.imageFile = imageFile;
        this.thumbnail = thumbnail;
        this.switchView = switchView;
        this.slot = slot;
    }

    @Override
    public boolean onLongClick(View v) {
        // Nothing to delete while the slot still shows the layout image.
        if (!imageFile.exists()) {
            Toast.makeText(activity, "当前没有自定义背景", Toast.LENGTH_SHORT).show();
            return true;
        }
        // Cancel has no listener and only closes the dialog, so the delete runs only after the
        // user confirms.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("删除背景")
                .setMessage("确定删除这张自定义背景吗？")
                .setPositiveButton("删除", new ImageDeleteClickListener(activity, imageFile, thumbnail, switchView, slot))
                .setNegativeButton("取消", null)
                .create();
        // The dialog is shown through showStyledDialog, with the activity passed along, rather
        // than by calling show directly.
        GuardAppUtils.showStyledDialog(dialog, activity);
        return true;
    }
}
