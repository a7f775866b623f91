/*
 * Runnable that applies one page of InterceptEvent rows to EventTimeLineActivity on the UI thread,
 * updating its items, adapter and paging fields together. lastLoadedTime holds the start time of
 * the oldest row shown, and together with hasMore and loading it steers the next page request.
 * Only mode 0 switches between the empty view and the list.
 */
package com.lorvolia.app;

import android.view.View;

import com.lorvolia.app.model.InterceptEvent;

import java.util.ArrayList;

import app.image.MultiTypeAdapter;

/**
 * Applies a page from InterceptEventLoader on the UI thread. Mode 0 replaces the list and any
 * other mode appends to it.
 */
public final class TimelinePageTask implements Runnable {
    public final int mode;
    public final EventTimeLineActivity activity;
    /**
     * Holds InterceptEvent rows, cast when read; it must not be null, since run calls isEmpty and
     * size on it.
     */
    public final ArrayList events;

    public TimelinePageTask(EventTimeLineActivity activity, ArrayList events, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.events = events;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                ArrayList items = this.activity.items;
                items.clear();
                items.addAll(this.events);
                // A full rebind, because every row may have changed after the replace.
                this.activity.adapter.notifyDataSetChanged();
                if (!this.events.isEmpty()) {
                    // Rows come newest first, so the last one holds the oldest start time, and the
                    // next page query starts below it. An empty first page leaves lastStartTime as
                    // it was.
                    this.activity.lastLoadedTime = ((InterceptEvent) this.events.get(this.events.size() - 1)).startTime;
                }
                // A full page means more events may follow
                this.activity.hasMore = this.events.size() == 50;
                // Clearing loading lets the scroll listener request the next page.
                this.activity.loading = false;
                // items now equals events, since it was cleared before the copy.
                if (items.isEmpty()) {
                    this.activity.emptyView.setVisibility(View.VISIBLE);
                    this.activity.recyclerView.setVisibility(View.GONE);
                    return;
                }
                this.activity.emptyView.setVisibility(View.GONE);
                this.activity.recyclerView.setVisibility(View.VISIBLE);
                return;
            }
            default: {
                // An empty page ends paging and leaves the list and lastStartTime unchanged.
                if (this.events.isEmpty()) {
                    // hasMore false marks the end of the list; loading is still cleared so the
                    // activity is not left waiting on this request.
                    this.activity.hasMore = false;
                    this.activity.loading = false;
                    return;
                }
                ArrayList items = this.activity.items;
                // Position of the first appended row: with 50 rows held and 20 added, the new rows
                // are 50 to 69.
                int oldSize = items.size();
                items.addAll(this.events);
                MultiTypeAdapter recyclerAdapter = this.activity.adapter;
                int added = this.events.size();
                // Only the new range is announced, so rows already on screen keep their positions
                // and are not rebound.
                recyclerAdapter.notifyItemRangeInserted(oldSize, added);
                this.activity.lastLoadedTime = ((InterceptEvent) this.events.get(this.events.size() - 1)).startTime;
                // A page of 20 sets hasMore false; exactly 50 keeps it true, even if the next page
                // then comes back empty and is handled by the branch above.
                this.activity.hasMore = this.events.size() == 50;
                this.activity.loading = false;
                return;
            }
        }
    }
}
