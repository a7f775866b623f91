/*
 * In mode 0, watches the timeline list and submits InterceptEventLoader mode 1 on
 * AppDatabase.dbExecutor when a downward scroll reaches the end. The activity's loading, hasMore
 * and lastLoadedTime fields gate the request, and loading is set before the task is submitted.
 * Other modes do nothing.
 */
package com.lorvolia.app;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolia.app.database.AppDatabase;

/**
 * Scroll listener. Mode 0 pages the event timeline.
 */
public final class TimelineScrollListener extends RecyclerView.OnScrollListener {
    public final int mode;
    public final Object target;

    public TimelineScrollListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (this.mode) {
            case 0:
                // Load the next page once the list is scrolled to its bottom
                if (dy > 0) {
                    // canScrollVertically(1) is false once no content remains below.
                    if (!recyclerView.canScrollVertically(1)) {
                        EventTimeLineActivity activity = (EventTimeLineActivity) this.target;
                        // While loading is set, the many scroll events fired during a query
                        // request nothing; a zero or negative lastLoadedTime also blocks the
                        // request.
                        if (!activity.loading && activity.hasMore && activity.lastLoadedTime > 0) {
                            AppDatabase database = AppDatabase.getInstance(activity);
                            // Set before submission, so scroll events arriving while the query
                            // runs fail the check above.
                            activity.loading = true;
                            AppDatabase.dbExecutor.execute(new InterceptEventLoader(activity, database, 1));
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
