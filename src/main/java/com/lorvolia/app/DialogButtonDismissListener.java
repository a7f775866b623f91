/*
 * Holds no reference to a dialog; it acts on the one passed to onClick, so one instance can serve
 * several dialogs.
 */
package com.lorvolia.app;

import android.content.DialogInterface;

/**
 * 对话框按钮监听器：mode 0 不做处理，其余关闭对话框。
 */
public final class DialogButtonDismissListener implements DialogInterface.OnClickListener {
    /**
     * Fixed at construction. Any value other than 0 behaves the same way.
     */
    public final int mode;

    public DialogButtonDismissListener(int mode) {
        this.mode = mode;
    }

    private final void handleClick(DialogInterface dialog, int which) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Mode 0 does nothing in this listener; every other mode dismisses the dialog.
        switch (mode) {
            case 0: break;
            default: { dialog.dismiss(); break; }
        }
    }
}
