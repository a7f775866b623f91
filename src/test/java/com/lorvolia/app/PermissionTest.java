/*
 * Drives the permission screen, reached through the main screen's profile tab, under Robolectric.
 * It checks each row's status dot, the settings page a row opens, the guide that follows after a
 * delay, and the refresh when the user comes back. Rows are found by their title text, or by being
 * the first row with a switch. The one test keeps a single ActivityController, so pausing and
 * resuming it plays the return from a settings page.
 */
package com.lorvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

/** The permission screen from the profile tab: status dots, settings pages, the guide overlay. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /**
     * Walks the rows in container order and returns the first whose title text equals the given
     * one exactly. contentEquals compares against the CharSequence without turning it into a
     * String. A missing row fails the test instead of returning null.
     */
    static View row(PermissionActivity p, String title) {
        for (int i = 0; i < p.itemContainer.getChildCount(); i++) {
            TextView t = p.itemContainer.getChildAt(i).findViewById(R.id.item_title);
            if (t != null && title.contentEquals(t.getText())) return p.itemContainer.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * The hide-from-recents row is known only as the first row holding a switch, so a switch row
     * added before it would be picked instead.
     */
    static SwitchCompat hideRecents(PermissionActivity p) {
        for (int i = 0; i < p.itemContainer.getChildCount(); i++) {
            View s = p.itemContainer.getChildAt(i).findViewById(R.id.item_switch);
            if (s != null) return (SwitchCompat) s;
        }
        throw new AssertionError("no switch row");
    }

    /**
     * getCreatedFromResId gives the drawable resource the dot was set from, so it can be compared
     * with R.drawable ids.
     */
    static int dot(PermissionActivity p, String title) {
        return shadowOf(((ImageView) row(p, title).findViewById(R.id.status_dot)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsShowTheirStateOpenSettingsWithTheGuideAndRefreshOnReturn() throws Exception {
        Activity main = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Screens.click(main.findViewById(R.id.tab_profile));
        Screens.click(main.findViewById(R.id.powerModeLayout));
        // The intent the profile tab started is replayed into a new controller; setup() creates,
        // starts and resumes the screen.
        ActivityController<PermissionActivity> c = Robolectric.buildActivity(PermissionActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        PermissionActivity p = c.get();
        // Overlay drawing is not granted by default, so that row shows the red warning; the
        // auto-start row shows the unknown dot.
        assertEquals(R.drawable.ic_warning_red_circle, dot(p, "悬浮窗权限"));
        assertEquals(R.drawable.ic_unknown_circle, dot(p, "自启动权限"));
        Screens.click(row(p, "悬浮窗权限"));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(p).getNextStartedActivity().getAction());

        Screens.click(row(p, "辅助服务权限"));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(p).getNextStartedActivity().getAction());
        // At first the click starts only the settings page; the guide is posted for later.
        assertNull(shadowOf(p).peekNextStartedActivity());
        // Moving the main looper on by 300 ms runs the delayed post that opens the guide.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        FloatingGuideActivity guide = (FloatingGuideActivity) Screens.next(p);
        assertTrue(guide.hintView.getText().toString().contains("找到【轻变计划】并开启"));
        Screens.click(guide.primaryButton);
        assertTrue(guide.isFinishing());

        // The auto-start row shows the picture guide.
        Screens.click(row(p, "将app锁定在后台"));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        guide = (FloatingGuideActivity) Screens.next(p);
        assertEquals(View.VISIBLE, guide.imageView.getVisibility());
        assertEquals(View.GONE, guide.hintView.getVisibility());

        // Granted in the settings page, the row turns green when the user comes back.
        ShadowSettings.setCanDrawOverlays(true);
        Screens.click(hideRecents(p));
        // Pausing and resuming makes the screen read the overlay state and the stored switch
        // again.
        c.pause().resume();
        assertEquals(R.drawable.ic_check_green_circle, dot(p, "悬浮窗权限"));
        assertTrue(p.getSharedPreferences("app_prefs", 0).getBoolean("hide_recents", false));
        assertTrue(hideRecents(p).isChecked());
    }
}
