/*
 * One click listener type serves two jobs, chosen by kind. With kind 0 the target is a
 * UsageAppAdapter and position is a row: that row becomes the single selected app, and the
 * ChartActivity reached through the adapter's listener loads its stats. With any other kind the
 * target is an InterceptDialogView, and position is the allowance value picked from its duration
 * row.
 */
package com.lorvolia.app;

import android.view.View;
import android.view.ViewGroup;

/**
 * View.OnClickListener dispatcher.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final int position;

    public ClickHandler(int position, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                UsageAppAdapter adapter = (UsageAppAdapter) target;
                int position = this.position;
                int oldOne = adapter.selectedCount;
                // Clicking the row that is already selected does nothing, and an out-of-range
                // position is ignored too, so the old row is cleared only when a valid new one
                // exists.
                if (position == oldOne) return;
                if (position < 0 || position >= adapter.apps.size()) return;
                // 先处理旧选中
                ((com.lorvolia.app.model.UsageInterceptApp) adapter.apps.get(adapter.selectedCount)).isSelected = false;
                adapter.notifyItemChanged(adapter.selectedCount);
                // 再处理新选中
                ((com.lorvolia.app.model.UsageInterceptApp) adapter.apps.get(position)).isSelected = true;
                adapter.notifyItemChanged(position);
                adapter.selectedCount = position;
                // 通知选择回调
                app.ui.MultiCallback listener = adapter.listener;
                if (listener != null) {
                    com.lorvolia.app.model.UsageInterceptApp selectedApp = (com.lorvolia.app.model.UsageInterceptApp) adapter.apps.get(position);
                    // With kind 7 the listener's target is the ChartActivity itself; otherwise it
                    // is a UsageDataCallback holding it. indexOf gives -1 if the app is not in
                    // appItems.
                    switch (listener.kind) {
                        case 7: {
                            ChartActivity activity = (ChartActivity) listener.target;
                            activity.selectedIndex = activity.appItems.indexOf(selectedApp);
                            // Stats reload for the chosen package and keep the activity's current
                            // range.
                            activity.loadStats(selectedApp.packageName, activity.selectedRange);
                            break;
                        }
                        default: {
                            ChartActivity activity = ((UsageDataCallback) listener.target).activity;
                            activity.selectedIndex = activity.appItems.indexOf(selectedApp);
                            activity.loadStats(selectedApp.packageName, activity.selectedRange);
                            break;
                        }
                    }
                }
                break;
            }
            default: {
                com.lorvolia.app.util.InterceptDialogView dialogView = (com.lorvolia.app.util.InterceptDialogView) target;
                ViewGroup container = dialogView.durationContainer;
                // Every duration button is deselected first, so only the clicked one ends up
                // selected.
                for (int i = 0; i < container.getChildCount(); i++) {
                    container.getChildAt(i).setSelected(false);
                }
                v.setSelected(true);
                // For the dialog, position carries the allowance bound to this button; setting
                // durationSelected and clearing the hint mark the choice as made.
                dialogView.allowance = this.position;
                dialogView.durationSelected = true;
                dialogView.hintView.setText("");
                dialogView.hintView.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }

}
