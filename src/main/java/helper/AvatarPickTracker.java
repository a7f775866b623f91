/*
 * Carries the activity, picker launcher and callback from the image permission request to the
 * picker. onPermissionGranted is static, takes the tracker as an argument and reads only its
 * launcher.
 */
package helper;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

/**
 * Holds the avatar image pick of the profile screen (kind 11): the activity, the launcher that
 * opens the picker and the profile callback. The pick starts once the image permission is granted.
 */
public final class AvatarPickTracker {
    public final Activity activity;
    public final ActivityResultLauncher launcher;
    public final Object callback;
    public final int kind;

    public AvatarPickTracker(Activity activity, ActivityResultLauncher launcher, Object callback, int kind) {
        this.activity = activity;
        this.launcher = launcher;
        this.callback = callback;
        this.kind = kind;
    }

    /**
     * Opens the system image picker; its result goes to the launcher's callback, which starts the
     * crop.
     */
    public static void onPermissionGranted(AvatarPickTracker tracker) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The launcher must already be registered with the activity's result registry; the picked
        // image comes back through that registration, not through this class.
        tracker.launcher.launch(intent);
    }
}
