/*
 * Finishes one step of unbinding friend supervision on a GuardianSettingsActivity. Every step
 * closes the loading dialog and calls refreshState, so the screen shows the new state, and then
 * shows that step's toast. Step 1 follows a request and step 2 a confirmation. Any other value,
 * such as the 3 that UnbindStepTask passes, follows a cancellation.
 */
package com.lorvolia.app;

import android.widget.Toast;

import com.lorvolia.app.util.GuardAppUtils;

public final class UnbindResultHandler {
    public final int step;
    public final GuardianSettingsActivity activity;

    public UnbindResultHandler(GuardianSettingsActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    public void showResult() {
        GuardianSettingsActivity activity = this.activity;
        switch (step) {
            case 1:
                GuardAppUtils.dismissLoading();
                activity.refreshState();
                Toast.makeText(activity, "\u5df2\u8fdb\u5165\u89e3\u9664\u51b7\u9759\u671f", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                GuardAppUtils.dismissLoading();
                activity.refreshState();
                Toast.makeText(activity, "\u597d\u53cb\u76d1\u7763\u5df2\u89e3\u9664", Toast.LENGTH_SHORT).show();
                break;
            default:
                GuardAppUtils.dismissLoading();
                activity.refreshState();
                Toast.makeText(activity, "\u5df2\u53d6\u6d88\u89e3\u9664\u7533\u8bf7", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
