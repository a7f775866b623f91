/*
 * One listener class serves four home cards. kind picks the activity to start, and the fragment's
 * context builds the intent.
 */
package com.lorvolia.app;

import android.content.Intent;
import android.view.View;

import com.lorvolia.app.util.GuardAppUtils;

/**
 * Home cards: 0 the guard status card opens today's timeline, 1 the total card opens the chart,
 * 2 the more button opens the app selection, 3 the Pro banner opens the upgrade page.
 */
public final class FragmentNavClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final int kind;

    public FragmentNavClickListener(HomeFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Rapid repeat taps are dropped, so one card cannot start its page twice.
        if (GuardAppUtils.isRapidClick()) return;
        Class<?> target;
        switch (kind) {
            case 0:
                target = EventTimeLineActivity.class;
                break;
            case 1:
                target = ChartActivity.class;
                break;
            case 2:
                target = SelectAppActivity.class;
                break;
            default:
                // Any kind above 2 opens the upgrade page.
                target = ProUpgradeActivity.class;
                break;
        }
        // requireContext throws if the fragment is not attached, so a click must come while it is.
        fragment.startActivity(new Intent(fragment.requireContext(), target));
    }
}
