/*
 * Click listener that closes the AlertDialog it was built with. Every mode value, 0 through 3 and
 * any other, takes the same dismiss path, so the mode passed in does not change the behavior.
 */
package com.lorvolia.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {
    public final int mode;
    public final AlertDialog dialog;

    public DismissDialogListener(AlertDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is held as the base Dialog type, which is enough for dismiss.
        Dialog targetDialog = this.dialog;
        switch (mode) {
            case 0:
                targetDialog.dismiss();
                return;
            case 1:
                targetDialog.dismiss();
                return;
            case 2:
                targetDialog.dismiss();
                return;
            case 3:
                targetDialog.dismiss();
                return;
            default:
                targetDialog.dismiss();
                return;
        }
    }
}
