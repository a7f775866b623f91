/*
 * Passes the image URI picked for one of three floating backgrounds to
 * CustomFloatingBgActivity.saveBackground, together with that background's file, preview view and
 * a slot number. Type 0 uses the schulte fields with slot 1, type 1 uses the breath fields with
 * slot 2, and any other type uses the plan fields with slot 3.
 */
package com.lorvolia.app;

import android.net.Uri;

public final class FloatingBgPickListener implements androidx.activity.result.ActivityResultCallback<Uri> {
    public final int type;
    public final CustomFloatingBgActivity activity;

    public FloatingBgPickListener(CustomFloatingBgActivity customFloatingBgActivity, int i) {
        this.type = i;
        this.activity = customFloatingBgActivity;
    }

    @Override
    public final void onActivityResult(Uri obj) {
        int i = this.type;
        Uri uri = (Uri) obj;
        CustomFloatingBgActivity activity = this.activity;
        switch (i) {
            case 0:
                activity.saveBackground(uri, activity.schulteFile, activity.schulteBgView, 1);
                return;
            case 1:
                activity.saveBackground(uri, activity.breathFile, activity.breathBgView, 2);
                return;
            default:
                activity.saveBackground(uri, activity.planFile, activity.planBgView, 3);
                return;
        }
    }
}
