/*
 * Handles two clicks on the daily record screen, picked by mode. Mode 0 opens the add-reminder
 * dialog only when both calendar permissions are granted. Any other mode opens the behavior
 * report, but only if the pro check passes. The dialog reports each new reminder through a
 * ReminderListener bound to the same fragment, which inserts and saves it.
 */
package com.lorvolia.app;

import com.lorvolia.app.model.ProAction;
import com.lorvolia.app.util.GuardAppUtils;

public final class ActionClickListener implements android.view.View.OnClickListener {

    public final int mode;
    public final DailyRecordFragment owner;

    public ActionClickListener(DailyRecordFragment fragment, int mode) {
        this.mode = mode;
        owner = fragment;
    }

    @Override
    public void onClick(android.view.View view) {
        switch (mode) {
            case 0: {
                DailyRecordFragment fragment = owner;
                android.content.Context context = fragment.requireContext();
                int readPermission = androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.READ_CALENDAR");
                int writePermission = androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.WRITE_CALENDAR");

                // ContextCompat returns 0 for a granted permission. Both permissions must be
                // granted; if either is missing, both are requested together.
                if (readPermission == 0 && writePermission == 0) {
                    GuardAppUtils.showAddActionDialog(fragment.requireContext(), new ReminderListener(fragment));
                    break;
                } else {
                    // The grant comes back through the activity's permission callback under code
                    // 1001. This click does not open the dialog afterwards, so the user has to tap
                    // again once access is granted.
                    androidx.core.app.ActivityCompat.requestPermissions(
                            fragment.requireActivity(),
                            new String[]{
                                    "android.permission.READ_CALENDAR",
                                    "android.permission.WRITE_CALENDAR"
                            },
                            1001
                    );
                    break;
                }
            }
            default: {
                DailyRecordFragment fragment = owner;
                // The report activity is launched through the fragment's calendarLauncher only
                // when requireProAction returns true for HIGH_DATA_STATISTICS.
                if (GuardAppUtils.requireProAction(fragment.requireContext(), ProAction.HIGH_DATA_STATISTICS)) {
                    fragment.calendarLauncher.launch(
                            new android.content.Intent(fragment.getContext(), BehaviorReportActivity.class)
                    );
                }
                break;
            }
        }
    }
}
