/*
 * Handles every click on the about screen through one listener class whose type, fixed at
 * construction, picks the action. Type 0 closes the activity. Types 1 to 4 open WebViewActivity
 * with a title and URL passed as extras. Types 5 and 6 hand a URL to whatever app handles
 * ACTION_VIEW. Every other type reads cached version info and shows either the update dialog or a
 * toast. All types but 0 are gated by GuardAppUtils.isRapidClick, so a fast repeat click does
 * nothing.
 */
package com.lorvolia.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.lorvolia.app.util.GuardAppUtils;

import org.json.JSONObject;

public final class AboutClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Values 0 to 6 have their own cases, and any other value,
     * including a negative one, falls to the version check.
     */
    public final int type;
    public final AboutActivity activity;

    public AboutClickListener(AboutActivity aboutActivity, int i) {
        this.type = i;
        this.activity = aboutActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AboutActivity activity = this.activity;
        switch (this.type) {
            case 0:
                {
                    activity.finish();
                    return;
                }
            case 1:
                {
                    // Each opening action is skipped when isRapidClick returns true, so a double
                    // tap does not open two screens.
                    if (!GuardAppUtils.isRapidClick()) {
                        // The page reaches WebViewActivity only through the title and url extras.
                        // Cases 2 to 4 repeat this step with other values.
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("title", "\u4ea7\u54c1\u8bf4\u660e");
                        intent.putExtra("url", "https://site.example/what-is-app.html");
                        activity.startActivity(intent);
                    }
                    return;
                }
            case 2:
                {
                    if (!GuardAppUtils.isRapidClick()) {
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("title", "\u7528\u6237\u534f\u8bae");
                        intent.putExtra("url", "https://www.site.example/user-agreement.html");
                        activity.startActivity(intent);
                    }
                    return;
                }
            case 3:
                {
                    if (!GuardAppUtils.isRapidClick()) {
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("title", "\u9690\u79c1\u653f\u7b56");
                        intent.putExtra("url", "https://www.site.example/privacy-policy.html");
                        activity.startActivity(intent);
                    }
                    return;
                }
            case 4:
                {
                    if (!GuardAppUtils.isRapidClick()) {
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("title", "\u8054\u7cfb\u5ba2\u670d");
                        intent.putExtra("url", "https://www.site.example/contact.html");
                        activity.startActivity(intent);
                    }
                    return;
                }
            case 5:
                {
                    if (!GuardAppUtils.isRapidClick()) {
                        // startActivity throws ActivityNotFoundException when no installed app
                        // handles the VIEW intent. The catch turns that, or any other failure,
                        // into a short toast instead of a crash. Case 6 works the same way.
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse("https://www.site.example/index.html"));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(activity, "\u65e0\u6cd5\u6253\u5f00\u6d4f\u89c8\u5668", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return;
                }
            case 6:
                {
                    if (!GuardAppUtils.isRapidClick()) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse("https://wiki.example/wiki/page"));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(activity, "\u65e0\u6cd5\u6253\u5f00\u6d4f\u89c8\u5668", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return;
                }
            default:
                {
                    // Reached for type 7 and for any other value without its own case.
                    if (!GuardAppUtils.isRapidClick()) {
                        // Version info cached by the home screen
                        String cached = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("cachedVersionInfo", null);
                        // A null value means nothing is stored under cachedVersionInfo in
                        // app_prefs yet, so no parsing is tried and a toast is shown.
                        if (cached != null) {
                            try {
                                JSONObject object = new JSONObject(cached);
                                // The opt getters return the given default when a key is missing
                                // or has the wrong type, so a partial object still parses. Only
                                // text that is not a JSON object reaches the catch, for example
                                // when force_update is absent and forceUpdate stays false.
                                int versionCode = object.optInt("version_code", 0);
                                String versionName = object.optString("version_name", "");
                                String updateLog = object.optString("update_log", "");
                                String officialUrl = object.optString("official_url", "");
                                String storeUrl = object.optString("store_url", "");
                                String updateLogUrl = object.optString("update_log_url", "");
                                boolean forceUpdate = object.optBoolean("force_update", false);
                                // 40 is the same version code that ApiClient sends as
                                // X-Version-Code, so the dialog opens only for a newer cached
                                // build. For example, 41 opens it, while 40 or a missing code (0)
                                // shows the up-to-date toast.
                                if (versionCode > 40) {
                                    GuardAppUtils.showUpdateDialog(activity, versionName, updateLog, officialUrl, storeUrl, updateLogUrl, forceUpdate, true);
                                } else {
                                    // A duration of 0 is the value of Toast.LENGTH_SHORT.
                                    Toast.makeText(activity, "\u5df2\u662f\u6700\u65b0\u7248\uff0c\u65e0\u9700\u66f4\u65b0",
                                            0).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(activity, "\u66f4\u65b0\u4fe1\u606f\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity,
                                    "\u6682\u65e0\u66f4\u65b0\u4fe1\u606f\uff0c\u8bf7\u56de\u5230\u9996\u9875\u5237\u65b0",
                                    0).show();
                        }
                    }
                    return;
                }
        }
    }
}
