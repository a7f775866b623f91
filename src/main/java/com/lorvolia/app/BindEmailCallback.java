/*
 * Doubles as the OkHttp callback for the email-bind request and as the confirm/cancel callback on
 * BindEmailActivity. Confirm shows its loading view and cancel hides it, and each HTTP outcome is
 * moved onto the UI thread before any view is touched.
 */
package com.lorvolia.app;

import java.io.IOException;

/**
 * Callback for the email-bind request.
 */
public final class BindEmailCallback implements okhttp3.Callback, ActionCallback {

    public final BindEmailActivity activity;

    public BindEmailCallback(BindEmailActivity activity) {
        this.activity = activity;
    }

    // --- ActionCallback ---

    @Override
    public void onConfirm() {
        activity.loadingView.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void onCancel() {
        activity.loadingView.setVisibility(android.view.View.GONE);
    }

    // --- HTTP callback ---

    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        okhttp3.ResponseBody rawBody = response.body();
        // The body is read here, off the UI thread, because string() does blocking I/O and an
        // OkHttp body can be read only once; a null body becomes an empty string.
        final String responseBodyString = rawBody != null ? rawBody.string() : "";
        activity.runOnUiThread(
                new PostedTask(this, response, responseBodyString, 4));
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        activity.runOnUiThread(
                () -> { activity.verifyText.setText("网络异常，请稍后再试"); activity.verifyText.setVisibility(android.view.View.VISIBLE); });
    }

}
