/*
 * Handles a button of the export-link dialog by the position fixed at construction, not by the
 * which argument. Position 0 opens the link through an ACTION_VIEW intent with the link parsed as
 * its URI. Any other position puts the link on the clipboard as plain text and confirms with a
 * toast.
 */
package com.lorvolia.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 导出链接对话框的按钮处理：打开或复制链接。
 */
public final class ExportLinkClickListener implements DialogInterface.OnClickListener {
    public final int position;
    public final AdvancedSettingsActivity activity;
    public final String link;

    public ExportLinkClickListener(AdvancedSettingsActivity srcActivity, String exportLink, int pos) {
        this.position = pos;
        this.activity = srcActivity;
        this.link = exportLink;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String exportLink = link;
        Context curActivity = activity;

        switch (position) {
            case 0:
                // 打开链接
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(exportLink));
                curActivity.startActivity(intent);
                break;

            default:
                // 复制链接
                ClipboardManager clipboard = (ClipboardManager)
                        curActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The first argument of ClipData.newPlainText is only the clip's label; the pasted
                // text is the link itself.
                clipboard.setPrimaryClip(ClipData.newPlainText("导出链接", exportLink));
                Toast.makeText(curActivity, "链接已复制，可粘贴保存", Toast.LENGTH_SHORT).show();
                break;
        }

    }

}
