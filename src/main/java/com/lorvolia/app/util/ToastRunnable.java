package com.lorvolia.app.util;

import android.widget.Toast;

import com.lorvolia.app.ProfileRequestCallback;

/**
 * Runnable that shows a Toast with the given message.
 */
public final class ToastRunnable implements Runnable {
    public final int kind;
    public final ProfileRequestCallback host;
    public final String message;

    public ToastRunnable(ProfileRequestCallback host, String message, int kind) {
        this.host = host;
        this.message = message;
        this.kind = kind;
    }

    /**
     * Every kind shows the same short toast on host.activity.
     */
    @Override
    public void run() {
        switch (kind) {
            case 0:
                Toast.makeText(this.host.activity, this.message, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this.host.activity, this.message, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
