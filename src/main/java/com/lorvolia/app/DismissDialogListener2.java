package com.lorvolia.app;

import android.content.DialogInterface;

/**
 * 对话框按钮监听器：mode 0 不做处理，其余关闭对话框。
 */
public final class DismissDialogListener2 implements DialogInterface.OnClickListener {
    public final int mode;

    public DismissDialogListener2(int mode) {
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
