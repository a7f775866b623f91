/*
 * Handles the button on the kind-0 security dialog: it cancels the page's SslErrorHandler, records
 * an SSLDenied stat, stores the PayState, and finishes the payment activity.
 */
package app.webpay;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

import com.alipay.sdk.app.H5PayActivity;

import pay.PayState;
import stats.StatLogger;

public final class SslErrorDialogListener implements DialogInterface.OnClickListener {
    public final BackgroundTask task;

    public SslErrorDialogListener(BackgroundTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((SslErrorHandler) task.argument).cancel();
        StatLogger.record(((PayContext) task.extra).bizContext, "net", "SSLDenied", "2");
        // The state snapshot is stored before the activity finishes.
        PayState.lastState = PayState.readState();
        ((H5PayActivity) task.target).finish();
    }
}
