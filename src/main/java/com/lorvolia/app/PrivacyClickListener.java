/*
 * Handles the privacy screen's buttons: action 0 records consent and moves on to MainActivity, and
 * any other action just closes the screen.
 */
package com.lorvolia.app;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorvolia.app.util.GuardAppUtils;

public final class PrivacyClickListener implements View.OnClickListener {
    public final PrivacyActivity activity;
    public final int action;

    public PrivacyClickListener(PrivacyActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        PrivacyActivity activity = this.activity;
        switch (action) {
            case 0:
                // A rapid second tap is ignored, so MainActivity is not started twice.
                if (!GuardAppUtils.isRapidClick()) {
                    // The privacy_agreed flag in app_prefs is written with apply, which saves in
                    // the background without blocking the tap.
                    activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("privacy_agreed", true).apply();
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    activity.finish();
                }
                break;
            default:
                activity.finish();
                break;
        }
    }
}
