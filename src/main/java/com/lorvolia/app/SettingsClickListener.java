/*
 * Maps a profile-screen row number to the screen it opens, sending logged-out users to login for
 * the rows that need an account. Each listener is tied to one row, and every click passes the
 * rapid-click guard before any other step.
 */
package com.lorvolia.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorvolia.app.util.GuardAppUtils;

import app.crop.DialogClickListener;

/**
 * The rows of ProfileFragment, by number: 0 avatar (edit profile, or login), 1 theme and strength
 * of all guarded apps, 2 overlay backgrounds, 3 wallpaper guard, 4 usage notice, 5 friend
 * supervision, 6 custom quotes, 7 close-guard promise, 8 permissions, 9 more settings, 10 stats,
 * 11 contact, 12 Pro, 13 share the behaviour report (this or last week), 14 today's intercepts.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final ProfileFragment fragment;
    public final int row;

    public SettingsClickListener(ProfileFragment fragment, int row) {
        this.fragment = fragment;
        this.row = row;
    }

    @Override
    public final void onClick(View v) {
        // The guard comes first, so a quick second tap is dropped even on rows that would only
        // open login.
        if (GuardAppUtils.isRapidClick()) return;
        Context context = fragment.requireContext();
        Class<?> target;
        // Most rows only pick a target class, and the single startActivity below opens it.
        switch (row) {
            case 0:
                // When logged out, the avatar row opens login instead of the profile editor.
                if (!UserSession.isLoggedIn()) {
                    UserSession.openAuthActivity(context);
                    return;
                }
                target = EditProfileActivity.class;
                break;
            case 1: target = GuardStrengthActivity.class; break;
            case 2: target = CustomFloatingBgActivity.class; break;
            case 3: target = WallpaperGuardActivity.class; break;
            case 4: target = UsageNoticeActivity.class; break;
            case 5: target = GuardianSettingsActivity.class; break;
            case 6: target = CustomQuoteActivity.class; break;
            case 7: target = CloseGuardPhraseActivity.class; break;
            case 8: target = PermissionActivity.class; break;
            case 9: target = AdvancedSettingsActivity.class; break;
            case 10: target = ChartActivity.class; break;
            case 11: target = ContactAuthorActivity.class; break;
            case 12: target = ProUpgradeActivity.class; break;
            case 13:
                // The week choice is offered only when logged in; otherwise the row opens login.
                if (!UserSession.isLoggedIn()) {
                    UserSession.openAuthActivity(context);
                    return;
                }
                // Item 0 is last week (week_offset -1), item 1 this week.
                GuardAppUtils.showStyledDialog(new AlertDialog.Builder(context).setTitle("分享行为报告")
                        .setItems(new String[]{"上周报告", "本周报告"}, new DialogClickListener(5, fragment)).create(), context);
                // No screen is started here; DialogClickListener 5 handles the chosen week.
                return;
            // Row 14 and any unlisted number fall here, and all of them open the intercept
            // timeline.
            default: target = EventTimeLineActivity.class; break;
        }
        // The screen is started from the fragment with a plain startActivity, so no result comes
        // back.
        fragment.startActivity(new Intent(context, target));
    }
}
