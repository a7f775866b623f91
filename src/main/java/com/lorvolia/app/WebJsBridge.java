/*
 * An object whose annotated methods page JavaScript in WebViewActivity can call. copyToClipboard
 * puts the given text on the clipboard and confirms with a toast. saveImage and share forward
 * their string to a WebShareRunnable that runs on the UI thread.
 */
package com.lorvolia.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public final class WebJsBridge {
    public final WebViewActivity activity;

    public WebJsBridge(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    @JavascriptInterface
    public void copyToClipboard(String str) {
        Context context = this.activity;
        ((ClipboardManager) context.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("share link", str));
        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void saveImage(String str) {
        // JavascriptInterface methods are called on a WebView background thread, so the work is
        // moved over with runOnUiThread.
        this.activity.runOnUiThread(new WebShareRunnable(this, str, 1));
    }

    @JavascriptInterface
    public void share(String str) {
        this.activity.runOnUiThread(new WebShareRunnable(this, str, 0));
    }
}
