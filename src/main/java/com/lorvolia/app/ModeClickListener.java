/*
 * Routes the skin screen's buttons: three of them pick an image for a slot and one closes the
 * screen.
 */
package com.lorvolia.app;

import android.view.View;

import com.lorvolia.app.util.GuardAppUtils;

/**
 * Clicks of the skin screen. Modes 0 to 2 pick a new image for slot 1 schulte, 2 breath or 3 plan
 * through the activity's TaskHandler; mode 3 closes the screen.
 */
public final class ModeClickListener implements View.OnClickListener {
    public final CustomFloatingBgActivity activity;
    public final int mode;

    public ModeClickListener(CustomFloatingBgActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        if (mode == 3) {
            activity.finish();
            return;
        }
        // Closing skips the rapid-click check, and only opening the picker is debounced, so a
        // double tap opens it just once.
        if (GuardAppUtils.isRapidClick()) return;
        // The slot is stored on the activity before the picker opens, so mode 0 becomes slot 1 and
        // mode 2 becomes slot 3.
        activity.imagePickTarget = mode + 1;
        activity.taskHandler.openImagePicker();
    }
}
