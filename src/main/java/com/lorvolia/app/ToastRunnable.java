/*
 * A Runnable that shows a short toast on the activity of its UsageDataCallback owner, with one
 * message for type 0 and another for every other type. Toast.makeText needs a thread with a
 * Looper, so it has to run on one, such as the main thread.
 */
package com.lorvolia.app;

import android.widget.Toast;

public final class ToastRunnable implements Runnable {
    public final int type;
    public final UsageDataCallback owner;

    public ToastRunnable(UsageDataCallback usageDataCallback, int i) {
        this.type = i;
        this.owner = usageDataCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                Toast.makeText(this.owner.activity, "\u89e3\u6790\u6570\u636e\u5931\u8d25", Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText(this.owner.activity, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
