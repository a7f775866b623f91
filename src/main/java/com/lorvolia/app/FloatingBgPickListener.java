package com.lorvolia.app;

import android.net.Uri;

/**
 * Type 0 fills slot 1, type 1 fills slot 2 and any other type fills slot 3. Each slot passes its
 * own preview, container and slot number.
 */
public final class FloatingBgPickListener implements b.b_2 {
    public final int type;
    public final CustomFloatingBgActivity activity;

    public FloatingBgPickListener(CustomFloatingBgActivity customFloatingBgActivity, int i) {
        this.type = i;
        this.activity = customFloatingBgActivity;
    }

    @Override
    public final void a(Object obj) {
        int i = this.type;
        // The uri is passed on without a null check.
        Uri uri = (Uri) obj;
        CustomFloatingBgActivity activity = this.activity;
        switch (i) {
            case 0:
                activity.applyPickedImage(uri, activity.bgPreview1, activity.bgContainer1, 1);
                return;
            case 1:
                activity.applyPickedImage(uri, activity.bgPreview2, activity.bgContainer2, 2);
                return;
            default:
                activity.applyPickedImage(uri, activity.bgPreview3, activity.bgContainer3, 3);
                return;
        }
    }
}
