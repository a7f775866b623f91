/*
 * Does the UI-thread work for WebJsBridge. Type 0 opens a share chooser with the string as
 * EXTRA_TEXT. Any other type decodes the base64 part of a data URL into a bitmap and passes it to
 * WebViewActivity.saveBitmap.
 */
package com.lorvolia.app;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.Toast;

public final class WebShareRunnable implements Runnable {
    public final int type;
    public final WebJsBridge bridge;
    public final String content;

    public WebShareRunnable(WebJsBridge webJsBridge, String str, int i) {
        this.type = i;
        this.bridge = webJsBridge;
        this.content = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.TEXT", this.content);
                    Intent chooser = Intent.createChooser(intent, "\u5206\u4eab\u6211\u7684\u884c\u4e3a\u6d77\u62a5");
                    this.bridge.activity.startActivity(chooser);
                    return;
                }
            default:
                {
                    String content = this.content;
                    WebViewActivity activity = this.bridge.activity;
                    try {
                        // Data URL: the base64 payload follows the comma
                        byte[] bytes = Base64.decode(content.split(",")[1], 0);
                        WebViewActivity.saveBitmap(activity, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                    } catch (Exception e) {
                        Toast.makeText(activity, "\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
        }
    }
}
