/*
 * Receives the results of the add-rule screen's two app pickers, copies the returned appName and
 * packageName extras into the activity, and redraws the matching label and icon. Mode 0 fills
 * packageNameA, packageNameB, titleText and iconA. Any other mode fills appNameA, appNameB,
 * subtitleText and iconB. AddRuleClickListener later checks these fields before it saves or opens
 * settings.
 */
package com.lorvolia.app;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class AddRuleResultCallback implements ActivityResultCallback {
    public final int mode;
    public final AddRuleActivity activity;

    public AddRuleResultCallback(AddRuleActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object o) {
        AddRuleActivity activity = this.activity;
        // The callback is typed raw, so the ActivityResult the launcher delivers has to be cast
        // here.
        ActivityResult result = (ActivityResult) o;
        switch (this.mode) {
            case 0: {
                // A cancelled pick or missing data leaves the previous
                // choice unchanged.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        activity.packageNameA = data.getStringExtra("appName");
                        activity.packageNameB = data.getStringExtra("packageName");
                        activity.titleText.setText(activity.packageNameA);
                        // The icon is loaded from the packageName extra, not from the displayed
                        // name.
                        activity.loadAppIcon(activity.packageNameB, activity.iconA);
                    }
                }
                return;
            }
            default: {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        activity.appNameA = data.getStringExtra("appName");
                        activity.appNameB = data.getStringExtra("packageName");
                        activity.subtitleText.setText(activity.appNameA);
                        activity.loadAppIcon(activity.appNameB, activity.iconB);
                    }
                }
                return;
            }
        }
    }
}
