/*
 * A plan tab with a week strip and a list of the selected day's plans. selectedDate is the shared
 * state: the strip is centred on it, and reloadPlans reads it. Each reload first shows whatever
 * planCache holds for that day, then queues PlanLoadTask on the static single-thread executor. The
 * adapter and the empty view exist only after onCreateView, so updatePlans does nothing before
 * then.
 */
package com.lorvolia.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvolia.app.util.DateUtils;
import com.lorvolia.app.util.GuardAppUtils;

import app.image.ActionClickListener;
import app.image.CalendarAdapter;
import app.image.EntryListAdapter;
import app.image.TaggedImageTarget;
import app.ui.ClickDispatcher;
import app.ui.MultiCallback;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 计划页：上方按周翻页的日期条，下方是所选日期的计划列表。点日期或「今天」切换日期，点勾选框完成，
 * 点条目编辑，长按删除，右下角按钮添加计划（都经 AddPlanActivity 返回后刷新）。
 */
public class PlanFragment extends Fragment {
    /** One thread, so loads and updates of plans run in the order they were queued. */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Bound to the main looper, so work posted from the executor thread through it can touch
     * views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The day whose plans are shown; the week strip, the date line and the add button use it. */
    public LocalDate selectedDate = LocalDate.now();
    public CalendarAdapter dateModel;
    public RecyclerView weekList;
    public EntryListAdapter adapter;
    public View emptyView;
    public ActivityResultLauncher addPlanLauncher;
    /** The plans of recently shown days, keyed by the yyyyMMdd date int. */
    public final LruCache<Integer, ArrayList> planCache = new LruCache<>(14);

    public static void updateDateView(LocalDate date, TextView view) {
        // Locale.CHINA gives Chinese month and weekday text, so a result reads like "3月5日 星期三".
        String text = date.format(DateTimeFormatter.ofPattern("M月d日 EEEE", Locale.CHINA));
        // The date is compared with LocalDate.now() on every call, so the "今天 · " prefix follows
        // the real day even if selectedDate was set earlier.
        view.setText(date.equals(LocalDate.now()) ? "今天 · " + text : text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The add / edit result evicts the changed days from planCache and reloads (MultiCallback).
        addPlanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MultiCallback(0, this));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plan, container, false);
        GuardAppUtils.applyTopInsets(view.findViewById(R.id.plan_header));
        TextView dateText = view.findViewById(R.id.plan_date_text);
        updateDateView(selectedDate, dateText);

        dateModel = new CalendarAdapter(new TaggedImageTarget(this, dateText, 3));
        dateModel.today = selectedDate;
        // today and centerPosition both come from selectedDate, and scrollToPosition below jumps
        // the strip to that item.
        dateModel.centerPosition = dateModel.positionOf(selectedDate);
        weekList = view.findViewById(R.id.plan_week_list);
        weekList.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        // PagerSnapHelper makes a fling stop on a single item instead of scrolling freely.
        new PagerSnapHelper().attachToRecyclerView(weekList);
        weekList.setAdapter(dateModel);
        weekList.scrollToPosition(dateModel.centerPosition);
        // 「今天」 goes back to today's week and plans (ActionClickListener 8).
        view.findViewById(R.id.plan_today_button).setOnClickListener(new ActionClickListener(this, dateText, 8));

        adapter = new EntryListAdapter(1);
        adapter.owner = new ActivityHolder(this, 6);
        // The list is created once here and later refilled in place by updatePlans, so the adapter
        // keeps the same list object.
        adapter.items = new ArrayList();
        RecyclerView planList = view.findViewById(R.id.plan_list);
        planList.setLayoutManager(new LinearLayoutManager(requireContext()));
        planList.setAdapter(adapter);
        emptyView = view.findViewById(R.id.plan_empty_view);
        view.findViewById(R.id.plan_add_button).setOnClickListener(new ClickDispatcher(15, this));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up plans changed while another screen was in front.
        reloadPlans();
    }

    /** Shows the cached plans of selectedDate at once, then loads them again from the database. */
    public final void reloadPlans() {
        // A reload posted after the tab was left has no context to load with.
        if (!isAdded()) return;
        // A cache hit shows the earlier list at once, and the database load still runs, so the
        // list may update twice.
        ArrayList cached = planCache.get(DateUtils.toDateInt(selectedDate));
        if (cached != null) {
            updatePlans(cached);
        }
        // The day is captured as an int now, so the load is for the day selected when it was
        // queued, even if selectedDate changes before it runs.
        executor.execute(new PlanLoadTask(this, DateUtils.toDateInt(selectedDate), 0));
    }

    public final void updatePlans(ArrayList plans) {
        // Before onCreateView the adapter is null, and the call returns without doing anything.
        if (adapter == null) return;
        adapter.items.clear();
        adapter.items.addAll(plans);
        adapter.notifyDataSetChanged();
        // emptyView is assigned in the same onCreateView call as the adapter, so it is set
        // whenever this line is reached.
        emptyView.setVisibility(plans.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
