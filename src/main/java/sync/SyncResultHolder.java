package sync;

import com.lorvolia.app.GuardianSettingsActivity;

/**
 * Result holder of one guardian status sync: a tells whether the loading dialog and a message
 * are shown when the sync ends (a manual sync), b is the settings screen to refresh.
 */
public final class SyncResultHolder {
    public final boolean a;
    public final GuardianSettingsActivity b;

    public SyncResultHolder(GuardianSettingsActivity activity, boolean showToast) {
        this.b = activity;
        this.a = showToast;
    }
}
