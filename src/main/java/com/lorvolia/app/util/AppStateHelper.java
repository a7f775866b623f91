/*
 * One class does two jobs: small instances carry a kind and a payload for callbacks, and the
 * single instance from getInstance, whose payload is the Application, manages the custom overlay
 * backgrounds. Loading runs on a new thread: refreshAppGroups decodes the images of the
 * switched-on slots, then posts ResultTask and publishBackgrounds to the main thread.
 * applyBackground sets one slot and refreshes the two aliases the overlays read for slots 1 and 2,
 * while slot 3 is read as slateDrawable itself.
 */
package com.lorvolia.app.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.lorvolia.app.ResultTask;
import com.lorvolia.app.model.ProAction;

import java.io.File;

/**
 * Holds a kind and a payload for the small callbacks that pass one object on (for example the
 * reason dialog's host, kind 11, whose payload is the overlay's ActivityHolder).
 *
 * <p>The instance from getInstance(Application) (kind 0, payload the Application) is also the store
 * of the custom floating backgrounds: slot 1 schulte, 2 breath and 3 plan, each with a switch in
 * the "floating_bg" preferences and its image in files/{schulte,breath,plan}_custom.jpg. The
 * overlays read the static drawables: slot 1 is blackDrawable (= overlayBackground, the Schulte
 * grid), slot 2 greenDrawable (= fullScreenBackground, the breathing pause) and slot 3 slateDrawable
 * (the plan overlay). A slot without a custom image shows its plain default.
 */
public final class AppStateHelper {

    /**
     * Indexed by slot minus one, so slot 1 uses index 0 and slot 3 index 2.
     */
    public static final String[] SKIN_FILES = {"schulte_custom.jpg", "breath_custom.jpg", "plan_custom.jpg"};

    /**
     * volatile, so the double-checked lock in getInstance never hands another thread a half-built
     * object.
     */
    public static volatile AppStateHelper instance;

    /**
     * The plain defaults that applyBackground falls back to when a slot is given null.
     */
    public static Drawable blackColorDrawable = new ColorDrawable(0xFF000000);
    public static Drawable greenColorDrawable = new ColorDrawable(0xFF14532D);
    public static Drawable slateColorDrawable = new ColorDrawable(0xFF1E293B);
    /**
     * The current background of each slot, starting as the defaults.
     */
    public static Drawable blackDrawable = blackColorDrawable;
    public static Drawable greenDrawable = greenColorDrawable;
    public static Drawable slateDrawable = slateColorDrawable;
    public static Drawable blackFallbackDrawable = new ColorDrawable(0xFF000000);
    /**
     * Copied when the class loads, so they keep the old drawables until publishBackgrounds copies
     * the slot fields again.
     */
    public static Drawable overlayBackground = blackDrawable;
    public static Drawable fullScreenBackground = greenDrawable;

    public final int kind;
    public Object payload;

    public AppStateHelper(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * The first call creates the store and loads the saved backgrounds on a background thread.
     */
    public static AppStateHelper getInstance(Application application) {
        if (instance == null) {
            synchronized (AppStateHelper.class) {
                if (instance == null) {
                    instance = new AppStateHelper(0, application);
                    // The thread starts only on first creation; later calls return at once even
                    // while loading is still running, so custom backgrounds can appear a moment
                    // after startup.
                    new Thread(instance::refreshAppGroups).start();
                }
            }
        }
        return instance;
    }

    public SharedPreferences prefs() {
        // Works only on the Application-backed instance; on a callback instance the cast of
        // payload fails.
        return ((Application) payload).getSharedPreferences("floating_bg", Context.MODE_PRIVATE);
    }

    public boolean isBackgroundEnabled(int slot) {
        // Keys run from bg_enabled_1 to bg_enabled_3; a slot never switched on reads false.
        return prefs().getBoolean("bg_enabled_" + slot, false);
    }

    public void setBackgroundEnabled(int slot, boolean enabled) {
        prefs().edit().putBoolean("bg_enabled_" + slot, enabled).apply();
    }

    /**
     * Loads the image of every switched-on slot (only while the CUSTOM_SKIN capability holds), then
     * ResultTask sets the drawables on the main thread. Call it off the main thread.
     */
    public void refreshAppGroups() {
        Application application = (Application) payload;
        // Checked once per refresh: without CUSTOM_SKIN every slot stays null and so falls back to
        // its default, even with a saved image and its switch on.
        boolean allowed = GuardAppUtils.hasCapability(ProAction.CUSTOM_SKIN);
        Drawable[] skins = new Drawable[3];
        for (int slot = 1; slot <= 3; slot++) {
            File file = new File(application.getFilesDir(), SKIN_FILES[slot - 1]);
            if (allowed && isBackgroundEnabled(slot) && file.exists()) {
                // createFromPath returns null for a file it cannot decode, which leaves that slot
                // on its default.
                skins[slot - 1] = Drawable.createFromPath(file.getAbsolutePath());
            }
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // Both tasks go to the same main-thread handler and run in posting order, so
        // publishBackgrounds sees whatever ResultTask has set.
        handler.post(new ResultTask(this, skins[0], skins[1], skins[2], 1));
        handler.post(AppStateHelper::publishBackgrounds);
    }

    /**
     * Shows drawable in the slot's overlay from now on; null goes back to the slot's default.
     */
    public static void applyBackground(Drawable drawable, int slot) {
        switch (slot) {
            case 1:
                // Null picks the default: applyBackground(null, 1) puts the black ColorDrawable
                // back.
                blackDrawable = drawable != null ? drawable : blackColorDrawable;
                break;
            case 2:
                greenDrawable = drawable != null ? drawable : greenColorDrawable;
                break;
            // Any slot other than 1 and 2, 0 and 4 included, lands here and changes slot 3.
            default:
                slateDrawable = drawable != null ? drawable : slateColorDrawable;
                break;
        }
        // Republished at once, so the Schulte and breathing overlays see a change in slot 1 or 2
        // the next time they read it.
        publishBackgrounds();
    }

    /** The overlays read these two names for slots 1 and 2. */
    public static void publishBackgrounds() {
        overlayBackground = blackDrawable;
        fullScreenBackground = greenDrawable;
    }
}
