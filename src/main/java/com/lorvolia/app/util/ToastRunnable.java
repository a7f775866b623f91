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
     * Every kind shows the same toast on host.activity; a duration of 0 is Toast.LENGTH_SHORT.
     */
    @Override
    public void run() {
        switch (kind) {
            case 0:
                Toast.makeText(this.host.activity, this.message, 0).show();
                break;
            default:
                Toast.makeText(this.host.activity, this.message, 0).show();
                break;
        }
    }
}
