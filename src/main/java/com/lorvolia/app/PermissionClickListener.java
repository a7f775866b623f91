/*
 * Handles clicks on PermissionActivity: mode 0 closes the screen, and any other mode opens the web
 * guide with a VIEW intent tagged with the device brand.
 */
package com.lorvolia.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.lorvolia.app.util.GuardAppUtils;

public final class PermissionClickListener implements View.OnClickListener {
    public final int mode;
    public final PermissionActivity activity;

    public PermissionClickListener(PermissionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PermissionActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                activity.finish();
                return;
            default:
                // Repeated taps are dropped so the guide is not opened twice.
                if (!GuardAppUtils.isRapidClick()) {
                    // The brand is sent lower-cased as a query parameter, e.g. "Xiaomi" yields
                    // brand=xiaomi.
                    Uri uri = Uri.parse("https://www.focusguide.example/guide").buildUpon()
                            .appendQueryParameter("brand", Build.BRAND.toLowerCase())
                            .build();
                    activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                }
                return;
        }
    }
}
