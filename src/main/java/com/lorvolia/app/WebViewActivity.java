/*
 * Shows a URL from the intent extras in a WebView, with an optional title defaulting to 详情 and an
 * up button that finishes. Only pages on one HTTPS host get a JavaScript bridge, and page events
 * go to WebPageClient code 1. saveBitmap writes a PNG into the shared image collection on API 29
 * and higher, and onDestroy tears down the WebView.
 */
package com.lorvolia.app;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import java.io.OutputStream;

public class WebViewActivity extends androidx.appcompat.app.AppCompatActivity {
    public WebView webView;
    public View webViewLoadingView;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_web_view);
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            if (title == null) title = "详情";
            actionBar.setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        webView = findViewById(R.id.webview);
        webViewLoadingView = findViewById(R.id.loading_layout);
        webViewLoadingView.setClickable(false);
        WebView webView1 = webView;
        // Color 0 is fully transparent, so the layout behind the WebView shows through.
        webView1.setBackgroundColor(0);
        WebSettings settings = webView1.getSettings();
        settings.setJavaScriptEnabled(true);
        // Cache mode -1 is LOAD_DEFAULT.
        settings.setCacheMode(-1);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // The JS bridge is exposed only to pages of the app's own HTTPS site
        Uri pageUri = url != null ? Uri.parse(url) : null;
        // Scheme and host must both match exactly; a null url gets no bridge.
        if (pageUri != null && "https".equals(pageUri.getScheme())
                && "www.sampleapp.example".equals(pageUri.getHost())) {
            webView1.addJavascriptInterface(new WebJsBridge(this), "AndroidBridge");
        }
        webView1.setWebViewClient(new WebPageClient(this, 1));
        webView1.loadUrl(url);
    }

    @Override
    public final void onDestroy() {
        // The WebView is detached from its parent before destroy and then emptied. The field is
        // nulled, so a later pass skips this block.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) parent.removeView(webView);
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public static void saveBitmap(WebViewActivity activity, Bitmap bitmap) {
        try {
            // The millisecond timestamp gives each save a distinct name of the form
            // sampleapp_<millis>.png.
            String fn = "sampleapp_" + System.currentTimeMillis() + ".png";
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fn);
                cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                cv.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/sampleapp");
                // insert returns the new item's Uri, which openOutputStream then receives;
                // try-with-resources closes the stream even if compress fails.
                Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                try (OutputStream os = activity.getContentResolver().openOutputStream(uri)) {
                    // Quality 100 has no effect for PNG, which is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
            } else {
                // Below API 29 nothing is written, and the user is told to take a screenshot
                // instead.
                Toast.makeText(activity, "系统版本过低，请通过截图保存", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
