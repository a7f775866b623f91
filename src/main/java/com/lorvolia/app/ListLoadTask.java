/*
 * Runnable that carries a RecordListFragment, one page of loaded items and an action index. Action
 * 0 appends the page to the adapter, or marks the list finished when the page is empty, then
 * clears the loading flags, refreshes the empty state and posts action 1 on the list view. Action
 * 1 runs after that layout pass and requests the next page if the list still cannot scroll down,
 * so short pages keep chaining loads until the screen fills or the data ends.
 */
package com.lorvolia.app;

import app.image.EntryListAdapter;

import java.util.ArrayList;

/**
 * 按索引区分两个任务：
 * 0 = appendAdapterData，1 = checkAutoLoadMore。
 */
public final class ListLoadTask implements Runnable {

    public final int action;
    public final RecordListFragment owner;
    public final ArrayList items;

    public ListLoadTask(RecordListFragment owner, ArrayList items, int action) {
        this.action = action;
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                RecordListFragment s = owner;
                ArrayList result = items;
                // An empty page means there is no more data; currentPage is not advanced.
                if (result.isEmpty()) {
                    s.isFinished = true;
                } else {
                    EntryListAdapter adapter = s.adapter;
                    if (!result.isEmpty()) {
                        ArrayList list = (ArrayList) adapter.items;
                        // The insert range starts at the old size: with 20 rows and a page of 10,
                        // this notifies positions 20 through 29.
                        int startPos = list.size();
                        list.addAll(result);
                        int count = result.size();
                        adapter.notifyItemRangeInserted(startPos, count);
                    }
                    s.currentPage++;
                }
                s.isLoading = false;
                s.setLoading(false);
                s.refreshEmptyState();
                // This is posted on the RecyclerView so the check runs after the new rows are laid
                // out and canScrollVertically sees them.
                s.recordList.post(new ListLoadTask(s, result, 1));
                break;
            }

            default: {
                RecordListFragment s = owner;
                // canScrollVertically(1) false means the bottom is visible; the empty-items test
                // stops the chain after an empty page.
                if (!s.recordList.canScrollVertically(1)
                        && !s.isFinished
                        && !s.isLoading
                        && !items.isEmpty()) {
                    s.loadNextPage();
                }
                break;
            }
        }
    }
}
