/*
 * Runs on the UI thread the step the report presenter asks for, always through the presenter's
 * activity: either opening the web report or hiding the loading view.
 */
package com.lorvolia.app;

import android.content.Intent;
import android.view.View;

/**
 * UI-thread steps of the behaviour report request. Kind 0 opens the web report at arg (the
 * share link) with "&viewer=me", as the profile screen does; kind 3 hides the loading indicator.
 */
public final class ReportUiTask implements Runnable {
    public final BehaviorReportPresenter presenter;
    public final Object arg;
    public final int kind;

    public ReportUiTask(BehaviorReportPresenter presenter, int kind) {
        this(presenter, null, kind);
    }

    public ReportUiTask(BehaviorReportPresenter presenter, Object arg, int kind) {
        this.presenter = presenter;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void run() {
        BehaviorReportActivity activity = presenter.activity;
        // A task that arrives after the screen has closed returns without touching the activity.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        switch (kind) {
            case 0: {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("title", "行为报告");
                // The suffix begins with &, so the share link is expected to already have a query
                // part; for example, a link ending in ?id=1 becomes ?id=1&viewer=me.
                intent.putExtra("url", ((String) arg) + "&viewer=me");
                activity.startActivity(intent);
                return;
            }
            // Every kind other than 0 hides the loading view.
            default:
                activity.loadingView.setVisibility(View.GONE);
        }
    }
}
