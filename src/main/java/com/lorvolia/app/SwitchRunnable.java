/*
 * Runnable that forwards to an ActionCallback: which equal to 0 calls onConfirm, and any other
 * value calls onCancel.
 */
package com.lorvolia.app;

public final class SwitchRunnable implements Runnable {
    public final int which;
    public final ActionCallback callback;

    public SwitchRunnable(ActionCallback callback, int which) {
        this.which = which;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.which) {
            case 0:
                this.callback.onConfirm();
                return;
            // Covers every nonzero value, not just 1.
            default:
                this.callback.onCancel();
                return;
        }
    }
}
