/*
 * Deletes one slot's custom background image once the user confirms, then resets that slot's
 * thumbnail, switch, saved setting and applied background. The dialog and button arguments are
 * ignored; the file, views and slot all come from construction.
 */
package com.lorvolia.app;

import android.content.DialogInterface;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

import com.lorvolia.app.util.AppStateHelper;

import java.io.File;

/**
 * 删除确认弹框的「删除」按钮。
 *
 * <p>只有文件确实删除成功时，才恢复占位图、关闭开关（如有），
 * 并把该位置的背景设为关闭、清空已应用的背景。
 */
public final class ImageDeleteClickListener implements DialogInterface.OnClickListener {

    public final CustomFloatingBgActivity activity;
    public final File imageFile;
    public final ImageView thumbnail;
    public final SwitchCompat switchView;
    public final int slot;

    public ImageDeleteClickListener(CustomFloatingBgActivity activity, File imageFile, ImageView thumbnail, SwitchCompat switchView, int slot) {
        this.activity = activity;
        this.imageFile = imageFile;
        this.thumbnail = thumbnail;
        this.switchView = switchView;
        this.slot = slot;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // delete returns false for a missing file or a failed delete, and then nothing else
        // changes, so the UI and settings still match the file on disk.
        if (imageFile.delete()) {
            thumbnail.setImageResource(R.drawable.cd_img_default);
            // switchView may be null, in which case only the thumbnail and the saved state are
            // reset.
            if (switchView != null) switchView.setChecked(false);
            activity.appState.setBackgroundEnabled(slot, false);
            AppStateHelper.applyBackground(null, slot);
        }
    }
}
