/*
 * Click handler for a download link shown in a dialog: every click passes the activity, link,
 * dismiss flag and dialog to GuardAppUtils.openLinkWithFallback. mode decides only whether a fixed
 * app-store package name or null goes along as the preferred handler.
 */
package com.lorvolia.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

public final class DownloadLinkClickListener implements View.OnClickListener {
    public final int mode; // 0 = tencent, other = direct
    public final Activity activity;
    public final String target;
    /**
     * Passed on unchanged; whether and when the dialog closes is decided inside
     * openLinkWithFallback.
     */
    public final boolean dismissOnClick;
    public final AlertDialog dialog;

    public DownloadLinkClickListener(Activity activity, String target, boolean dismissOnClick, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.target = target;
        this.dismissOnClick = dismissOnClick;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Mode 0 passes "com.tencent.android.qqdownloader" as the third argument. Every other
        // mode, including 1, passes null, so case 1 and default act the same.
        switch (mode) {
            case 0:
                GuardAppUtils.openLinkWithFallback(activity, target, "com.tencent.android.qqdownloader", dismissOnClick, dialog);
                break;
            case 1:
                GuardAppUtils.openLinkWithFallback(activity, target, null, dismissOnClick, dialog);
                break;
            default:
                GuardAppUtils.openLinkWithFallback(activity, target, null, dismissOnClick, dialog);
                break;
        }
    }
}
