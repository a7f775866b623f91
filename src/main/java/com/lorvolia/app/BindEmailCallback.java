package com.lorvolia.app;

import java.io.IOException;

/**
 * Callback for the email-bind request.
 */
public final class BindEmailCallback implements Q3.d_2, ActionCallback {

    public final BindEmailActivity activity;

    public BindEmailCallback(BindEmailActivity activity) {
        this.activity = activity;
    }

    // --- ActionCallback ---

    @Override
    public void onConfirm() {
        // The loading view is shown on confirm and hidden again on cancel.
        activity.loadingView.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void onCancel() {
        activity.loadingView.setVisibility(android.view.View.GONE);
    }

    // --- HTTP callback ---

    @Override
    public void h(U3.i_2 call, Q3.B_2 response) throws IOException {
        // A response without a body is passed on as an empty string.
        Q3.D_2 rawBody = response.h;
        final String responseBodyString = rawBody != null ? rawBody.o() : "";
        activity.runOnUiThread(
                new androidx.emoji2.text.k_2(this, response, responseBodyString, 4));
    }

    @Override
    public void j(U3.i_2 call, IOException e) {
        activity.runOnUiThread(
                new PermissionCompat.DelayedUiRunnable(13, this));
    }

}
