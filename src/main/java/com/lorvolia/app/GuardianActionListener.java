/*
 * Click handler for the friend supervision screen, with one instance per control and the action
 * field choosing the behaviour. Actions 0 and 2 post to and fetch from the guardian API behind a
 * loading indicator. Action 1 copies the stored invite link to the clipboard. Actions 3 to 5 open
 * confirmation dialogs that carry UnbindStepTask steps 0, 1 and 2, and any other value finishes
 * the activity. Responses are handled by callbacks such as UnbindResultHandler and
 * SyncResultHolder, not in this class.
 */
package com.lorvolia.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import sync.SyncResultHolder;

public final class GuardianActionListener implements android.view.View.OnClickListener {
    /**
     * Action number chosen by GuardianSettingsActivity when it wires each control; the back button
     * uses 6, which reaches the default branch.
     */
    public final int action;
    public final GuardianSettingsActivity activity;

    public GuardianActionListener(GuardianSettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        GuardianSettingsActivity host = activity;
        // Every branch except default is gated by isRapidClick, so a quick repeat tap sends no
        // second request and opens no second dialog.
        switch (action) {
            case 0:
                if (!com.lorvolia.app.util.GuardAppUtils.isRapidClick()) {
                    // The loading indicator is shown before the request is queued; this listener
                    // never dismisses it.
                    com.lorvolia.app.util.GuardAppUtils.showLoading(host, "\u521b\u5efa\u9080\u8bf7\u4e2d...");
                    UnbindResultHandler handler = new UnbindResultHandler(host, 0);
                    // The invite request is an asynchronous form POST with a single contact field,
                    // and its response goes to UnbindResultHandler mode 0 through a DispatchHolder
                    // tagged 26.
                    String urlPath = "https://www.service.example/api/v2/guardian/invite";
                    java.util.ArrayList<String> keys = new java.util.ArrayList<>();
                    java.util.ArrayList<String> values = new java.util.ArrayList<>();
                    String key = "contact";
                    keys.add(key);
                    String value = "";
                    values.add(value);
                    okhttp3.FormBody body = new okhttp3.FormBody.Builder().add(keys.get(0), values.get(0)).build();
                    com.lorvolia.app.util.DispatchHolder callback = new com.lorvolia.app.util.DispatchHolder(handler, host, 26);
                    ApiClient.enqueuePost(urlPath, body, callback);
                }
                break;
            case 1:
                if (!com.lorvolia.app.util.GuardAppUtils.isRapidClick()) {
                    android.os.Handler mainHandler = com.lorvolia.app.util.GuardianLockUtil.mainHandler;
                    // The invite link is read from the guardian_lock preferences; an empty value,
                    // which is also the default when the key is absent, shows a toast instead of
                    // copying.
                    String url = host.getApplicationContext().getSharedPreferences("guardian_lock", Context.MODE_PRIVATE).getString("invite_url", "");
                    if (url.isEmpty()) {
                        Toast.makeText(host, "\u6682\u65e0\u53ef\u590d\u5236\u7684\u9080\u8bf7\u94fe\u63a5", Toast.LENGTH_SHORT).show();
                    } else {
                        ClipboardManager clipService = (ClipboardManager) host.getSystemService("clipboard");
                        // If the clipboard service is unavailable, nothing is copied and no toast
                        // appears.
                        if (clipService != null) {
                            clipService.setPrimaryClip(ClipData.newPlainText("\u597d\u53cb\u76d1\u7763\u9080\u8bf7", url));
                            Toast.makeText(host, "\u5df2\u590d\u5236\u9080\u8bf7\u94fe\u63a5", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case 2:
                if (!com.lorvolia.app.util.GuardAppUtils.isRapidClick()) {
                    com.lorvolia.app.util.GuardAppUtils.showLoading(host, "\u540c\u6b65\u4e2d...");
                    // This holder is built with true, while GuardianSettingsActivity.onCreate
                    // builds its startup sync holder with false; both go through TaskHandler with
                    // tag 26.
                    SyncResultHolder holder = new SyncResultHolder(host, true);
                    String urlPath = "https://www.service.example/api/v2/guardian/status";
                    ApiClient.enqueueGet(urlPath, new TaskHandler(holder, host, 26));
                }
                break;
            case 3:
                if (!com.lorvolia.app.util.GuardAppUtils.isRapidClick()) {
                    // Steps 3 to 5 only open a confirmation dialog here, and the matching
                    // UnbindStepTask (0 request, 1 confirm, 2 cancel) is handed to that dialog.
                    com.lorvolia.app.util.GuardAppUtils.showConfirmDialog(host, "\u89e3\u9664\u597d\u53cb\u76d1\u7763", "\u7533\u8bf7\u540e\u5c06\u8fdb\u5165 24 \u5c0f\u65f6\u51b7\u9759\u671f\u3002\u51b7\u9759\u671f\u5185\uff0c\u597d\u53cb\u76d1\u7763\u4ecd\u751f\u6548\u3002", new UnbindStepTask(host, 0));
                }
                break;
            case 4:
                if (!com.lorvolia.app.util.GuardAppUtils.isRapidClick()) {
                    com.lorvolia.app.util.GuardAppUtils.showConfirmDialog(host, "\u786e\u8ba4\u89e3\u9664\u597d\u53cb\u76d1\u7763", "\u89e3\u9664\u540e\uff0c\u597d\u53cb\u76d1\u7763\u5173\u7cfb\u5c06\u5931\u6548\u3002\u4f60\u53ef\u4ee5\u91cd\u65b0\u9080\u8bf7\u65b0\u7684\u76d1\u7763\u4eba\u3002", new UnbindStepTask(host, 1));
                }
                break;
            case 5:
                if (!com.lorvolia.app.util.GuardAppUtils.isRapidClick()) {
                    com.lorvolia.app.util.GuardAppUtils.showConfirmDialog(host, "\u53d6\u6d88\u89e3\u9664\u7533\u8bf7", "\u53d6\u6d88\u540e\uff0c\u597d\u53cb\u76d1\u7763\u7ee7\u7eed\u751f\u6548\uff0c\u9ad8\u98ce\u9669\u64cd\u4f5c\u4ecd\u9700\u76d1\u7763\u7801\u3002", new UnbindStepTask(host, 2));
                }
                break;
            default:
                // Reached by action 6 from the back button, and by any other unmatched action
                // value.
                host.finish();
                break;
        }
    }
}
