/*
 * Clickable span for the two agreement links in a text view: kind 0 opens the user agreement and
 * any other kind opens the privacy policy, each in WebViewActivity with a title and url extra.
 * Both kinds draw in the same indigo color without an underline.
 */
package com.lorvolia.app.util;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lorvolia.app.WebViewActivity;

public final class AgreementLinkSpan extends ClickableSpan {
    /**
     * 0 selects the user agreement; every other value selects the privacy policy.
     */
    public final int kind;
    public final androidx.appcompat.app.AppCompatActivity activity;

    public AgreementLinkSpan(androidx.appcompat.app.AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        switch (kind) {
            case 0:
                // A click that GuardAppUtils reports as rapid is ignored, so a quick double tap
                // opens one page, not two.
                if (!GuardAppUtils.isRapidClick()) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("title", "用户协议");
                    intent.putExtra("url", "https://www.service.example/user-agreement.html");
                    activity.startActivity(intent);
                }
                break;
            default:
                if (!GuardAppUtils.isRapidClick()) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("title", "隐私政策");
                    intent.putExtra("url", "https://www.service.example/privacy-policy.html");
                    activity.startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Replaces ClickableSpan's default link color and underline with the indigo,
        // non-underlined style, whatever the kind.
        switch (kind) {
            case 0:
                ds.setColor(Color.parseColor("#4F46E5"));
                ds.setUnderlineText(false);
                break;
            default:
                ds.setColor(Color.parseColor("#4F46E5"));
                ds.setUnderlineText(false);
                break;
        }
    }
}
