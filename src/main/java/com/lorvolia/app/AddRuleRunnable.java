/*
 * Does UI work for the add-rule screen, chosen by mode. Mode 0 shows a toast saying the 30-rule
 * limit has been reached. Any other mode redraws both labels and both icons from the four stored
 * selection fields, which is what AddRuleResultCallback does for one side at a time.
 */
package com.lorvolia.app;

import android.widget.Toast;

public final class AddRuleRunnable implements Runnable {
    public final int mode;
    public final AddRuleActivity activity;

    public AddRuleRunnable(AddRuleActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        AddRuleActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                Toast.makeText(activity, "已达到上限，最多30条规则", Toast.LENGTH_SHORT).show();
                return;
            default:
                activity.titleText.setText(activity.packageNameA);
                activity.subtitleText.setText(activity.appNameA);
                activity.loadAppIcon(activity.packageNameB, activity.iconA);
                activity.loadAppIcon(activity.appNameB, activity.iconB);
                return;
        }
    }
}
