/*
 * Sends one unbind call for a GuardianSettingsActivity, chosen by mode, after showing a loading
 * dialog. Each mode wraps a matching UnbindResultHandler step in the response handler it gives to
 * ApiClient.post; that handler closes the dialog and refreshes the state. Only the request call
 * carries a form body, containing a single reason field. The confirm and cancel calls post with no
 * body.
 */
package com.lorvolia.app;

import com.lorvolia.app.util.DispatchHolder;
import com.lorvolia.app.util.GuardAppUtils;

import okhttp3.FormBody;

// Mode 0 requests unbinding, 1 confirms it, anything else cancels the request.
public final class UnbindStepTask implements Runnable {
    public final int mode;
    public final GuardianSettingsActivity activity;

    public UnbindStepTask(GuardianSettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        GuardianSettingsActivity activity = this.activity;
        switch (mode) {
            case 0:
                GuardAppUtils.showLoading(activity, "\u63d0\u4ea4\u7533\u8bf7\u4e2d...");
                // Step 1 gives the toast that confirms the unbind request was submitted.
                UnbindResultHandler resultHandler = new UnbindResultHandler(activity, 1);
                FormBody body = new FormBody.Builder()
                        .add("reason", "\u7528\u6237\u4e3b\u52a8\u7533\u8bf7\u89e3\u9664\u597d\u53cb\u76d1\u7763").build();
                ApiClient.post(
                        "https://www.app.example/api/v2/guardian/unbind/request",
                        body,
                        new TaskHandler(resultHandler, activity, 27)
                );
                break;
            case 1:
                GuardAppUtils.showLoading(activity, "\u89e3\u9664\u4e2d...");
                // Step 2 gives the toast that says supervision has been removed.
                resultHandler = new UnbindResultHandler(activity, 2);
                ApiClient.post(
                        "https://www.app.example/api/v2/guardian/unbind/confirm",
                        null,
                        new DispatchHolder(resultHandler, activity, 27)
                );
                break;
            default:
                GuardAppUtils.showLoading(activity, "\u53d6\u6d88\u4e2d...");
                // Step 3 reaches the default branch of UnbindResultHandler, which gives the
                // cancellation toast.
                resultHandler = new UnbindResultHandler(activity, 3);
                ApiClient.post(
                        "https://www.app.example/api/v2/guardian/unbind/cancel",
                        null,
                        new TaskHandler(resultHandler, activity, 28)
                );
                break;
        }
    }
}
