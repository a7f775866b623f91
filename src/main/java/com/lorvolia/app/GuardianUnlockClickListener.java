/*
 * Drives the supervisor unlock flow on GuardianUnlockActivity. Mode 0 posts an unlock request for
 * the host's action and target app, mode 1 posts the entered code with the request id for
 * verification, and other modes close the screen. Both network calls first show a loading text and
 * hide the error view, then pass a GuardianUnlockCallback to ResponseCallback (modes 19 and 20),
 * which handles the replies. Verification only proceeds once the host holds a non-empty request
 * id.
 */
package com.lorvolia.app;

import android.view.View;

import com.lorvolia.app.util.GuardAppUtils;

import network.ResponseCallback;

import java.util.ArrayList;

/**
 * GuardianUnlockActivity 按钮事件监听器。
 */
public final class GuardianUnlockClickListener implements View.OnClickListener {
    public final int mode;
    public final GuardianUnlockActivity activity;

    public GuardianUnlockClickListener(GuardianUnlockActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        GuardianUnlockActivity host = activity;
        switch (mode) {
            case 0: {
                // Taps are dropped while the rapid-click guard trips or the host reports cooldown
                // time left, so repeated taps do not send duplicate requests.
                if (GuardAppUtils.isRapidClick() || host.remainingCooldown() > 0) return;
                host.setLoading("发送中...", true);
                host.errorView.setVisibility(View.GONE);
                GuardianUnlockCallback callback = new GuardianUnlockCallback(host);
                okhttp3.FormBody.Builder request = new okhttp3.FormBody.Builder();
                request.add("action", host.action.value());
                // Null fields are sent as empty strings, so every form key is always present in
                // the request.
                request.add("target_package", host.targetPackage != null ? host.targetPackage : "");
                request.add("target_app_name", host.targetAppName != null ? host.targetAppName : "");
                request.add("reason", host.requestReason != null ? host.requestReason : "");
                ApiClient.enqueuePost(
                        "https://www.backend.example/api/v2/guardian/unlock/request",
                        request.build(), new ResponseCallback(19, callback));
                return;
            }
            case 1: {
                if (!GuardAppUtils.isRapidClick()) {
                    String code = host.codeInput.getText().toString().trim();
                    String reqId = host.requestId;
                    // Verification needs an earlier request to have produced a request id; without
                    // one the user is told to get a code first.
                    if (reqId != null && !reqId.isEmpty()) {
                        // Length is checked after trim, so surrounding spaces don't count; the
                        // characters themselves are not checked here.
                        if (code.length() != 6) {
                            host.showError("请输入 6 位监督码");
                        } else {
                            host.setLoading("验证中...", true);
                            host.errorView.setVisibility(View.GONE);
                            String safeCode = host.requestId;
                            if (safeCode == null) safeCode = "";
                            GuardianUnlockCallback callback = new GuardianUnlockCallback(host);
                            ArrayList<String> encNames = new ArrayList<>();
                            ArrayList<String> encVals = new ArrayList<>();
                            encNames.add("request_id");
                            encVals.add(safeCode);
                            encNames.add("code");
                            encVals.add(code);
                            // Fields go into the form in list order: request_id first, then code.
                            okhttp3.FormBody rb = new okhttp3.FormBody.Builder().add(encNames.get(0), encVals.get(0)).add(encNames.get(1), encVals.get(1)).build();
                            ApiClient.enqueuePost(
                                    "https://www.backend.example/api/v2/guardian/unlock/verify",
                                    rb, new ResponseCallback(20, callback));
                        }
                    } else {
                        host.showError("请先获取监督码");
                    }
                }
                return;
            }
            default: {
                host.finish();
                return;
            }
        }
    }
}
