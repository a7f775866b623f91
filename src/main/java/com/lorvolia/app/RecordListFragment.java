/*
 * Shows the stored rules in a RecyclerView and requests them page by page on the database executor
 * through DispatchTask kind 4. The isLoading and isFinished flags guard loadNextPage, so scrolling
 * cannot queue a second request while one is pending or after the last page. onCreateView starts
 * the first request with the loading view shown.
 */
package com.lorvolia.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image.EntryListAdapter;
import app.shim.DispatchTask;
import app.ui.ClickDispatcher;
import app.ui.MultiCallback;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.util.GuardAppUtils;

/**
 * The rules tab: lists interception_rules ten at a time, newest first; the add button opens
 * AddRuleActivity and a saved rule reloads the list.
 */
public class RecordListFragment extends Fragment {
    public RecyclerView recordList;
    public EntryListAdapter adapter;
    public View emptyView;
    public View loadingView;
    /**
     * Paging state; currentPage and isFinished are reset each time the view is created, so a new
     * view starts again from the first page.
     */
    public int currentPage = 0;
    public boolean isLoading = false;
    public boolean isFinished = false;
    /**
     * Registered as a field initialiser because the result API must be set up before the fragment
     * is created; returned results go to MultiCallback 5.
     */
    public final ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MultiCallback(5, this));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rules, container, false);
        GuardAppUtils.applyTopInsets(view.findViewById(R.id.rules_header));
        recordList = (RecyclerView) view.findViewById(R.id.rules_recycler);
        emptyView = view.findViewById(R.id.rules_empty_view);
        loadingView = view.findViewById(R.id.rules_loading);
        adapter = new EntryListAdapter(this);
        recordList.setLayoutManager(new LinearLayoutManager(requireContext()));
        recordList.setAdapter(adapter);
        recordList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The next page is loaded once the list is scrolled to its bottom.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    loadNextPage();
                }
            }
        });
        view.findViewById(R.id.rules_add_button).setOnClickListener(new ClickDispatcher(6, this));
        currentPage = 0;
        isFinished = false;
        // The spinner is shown before the first request; loadNextPage itself never changes it.
        setLoading(true);
        loadNextPage();
        return view;
    }

    public final void loadNextPage() {
        // Returns at once while a request is pending, after the last page, or when the fragment is
        // detached, because requireContext below would throw without a host.
        if (isLoading || isFinished || !isAdded()) return;
        // Set on the UI thread before the work is queued, so two scroll events in a row queue only
        // one request.
        isLoading = true;
        AppDatabase.dbExecutor.execute(new DispatchTask(this, AppDatabase.getInstance(requireContext()), 4));
    }

    public final void setLoading(boolean loading) {
        // loadingView is null until onCreateView has run, so an earlier call does nothing.
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public final void refreshEmptyState() {
        if (emptyView != null) {
            // A null item list counts as empty, just like a list with no rows.
            boolean empty = adapter.items == null || adapter.items.isEmpty();
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }
}
