/*
 * Pairs the settings screen with the manual-sync flag, so the end of one sync knows what to
 * refresh and whether to tell the user.
 */
package sync;

import com.lorvolia.app.GuardianSettingsActivity;

/**
 * Result holder of one guardian status sync: showToast tells whether the loading dialog and a
 * message are shown when the sync ends (a manual sync), activity is the settings screen to refresh.
 */
public final class SyncResultHolder {
    public final boolean showToast;
    public final GuardianSettingsActivity activity;

    public SyncResultHolder(GuardianSettingsActivity activity, boolean showToast) {
        this.activity = activity;
        this.showToast = showToast;
    }
}
