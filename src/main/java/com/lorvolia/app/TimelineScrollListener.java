package com.lorvolia.app;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolia.app.database.AppDatabase;

import f0.M_2;
import f0.j_2;

/**
 * Scroll listener with two modes. Mode 0 pages the event timeline, and any other mode updates the
 * scroller passed as target.
 */
public final class TimelineScrollListener extends M_2 {
    public final int mode;
    public final Object target;

    public TimelineScrollListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override // f0.M_2
    public final void b(RecyclerView recyclerView, int dx, int dy) {
        boolean horizontalScroll = true;
        switch (this.mode) {
            case 0:
                // Load the next page once the list is scrolled to its bottom
                if (dy > 0) {
                    if (!recyclerView.canScrollVertically(1)) {
                        EventTimeLineActivity activity = (EventTimeLineActivity) this.target;
                        // A non-positive lastStartTime blocks the next-page load.
                        if (!activity.loading && activity.hasMore && activity.lastStartTime > 0) {
                            AppDatabase database = AppDatabase.getInstance(activity);
                            // Set before submitting, so further scroll events while the query runs
                            // do not start a second load.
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
                int computeHorizontalScrollOffset = recyclerView.computeHorizontalScrollOffset();
                int computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset();
                j_2 scroller = (j_2) this.target;
                int computeVerticalScrollRange = scroller.s.computeVerticalScrollRange();
                int height = scroller.r;
                int minSize = scroller.a;
                // Vertical scrolling counts only when the range exceeds height and height is at
                // least minSize. The horizontal check below does the same with width.
                scroller.t = computeVerticalScrollRange - height > 0 && height >= minSize;
                int computeHorizontalScrollRange = scroller.s.computeHorizontalScrollRange();
                int width = scroller.q;
                if (!(computeHorizontalScrollRange - width > 0 && width >= minSize)) {
                    horizontalScroll = false;
                }
                scroller.u = horizontalScroll;
                boolean verticalScroll = scroller.t;
                if (verticalScroll || horizontalScroll) {
                    if (verticalScroll) {
                        float f = (float) height;
                        float f2 = (float) computeVerticalScrollRange;
                        // Example: height 1000, range 4000 and offset 1500 give (1500 + 500) *
                        // 1000 / 4000 = 500. The next line gives min(1000, 1000 * 1000 / 4000) =
                        // 250.
                        scroller.l = (int) ((((float) computeVerticalScrollOffset + (f / 2.0f)) * f) / f2);
                        scroller.k = Math.min(height, (height * height) / computeVerticalScrollRange);
                    }
                    if (scroller.u) {
                        float f3 = (float) width;
                        float f4 = (float) computeHorizontalScrollRange;
                        scroller.o = (int) ((((float) computeHorizontalScrollOffset + (f3 / 2.0f)) * f3) / f4);
                        scroller.n = Math.min(width, (width * width) / computeHorizontalScrollRange);
                    }
                    int state = scroller.v;
                    // Only states 0 and 1 are moved to 1, and other states are left alone while
                    // scrolling is possible.
                    if (state == 0 || state == 1) {
                        scroller.f(1);
                        return;
                    }
                    return;
                } else if (scroller.v != 0) {
                    scroller.f(0);
                    return;
                } else {
                    return;
                }
        }
    }
}
