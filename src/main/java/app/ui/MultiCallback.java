/*
 * Serves four callback roles from one class: activity results, reminder saving, quote removal and
 * window insets. kind and target are fixed at construction, and each method casts target to the
 * type its branch expects, so an instance works only with the methods that match its target.
 * Result handling reloads a record list or evicts cached plans; reminder saving appends to a
 * stored list capped at 50; quote removal either reloads the list or redraws one row; insets
 * become top and bottom padding.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.LruCache;
import android.view.View;
import android.widget.Toast;

import app.image.EntryListAdapter;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.lorvolia.app.ActivityHolder;
import com.lorvolia.app.BehaviorReportActivity;
import com.lorvolia.app.CustomQuoteActivity;
import com.lorvolia.app.PlanFragment;
import com.lorvolia.app.RecordListFragment;
import com.lorvolia.app.model.CustomQuote;
import com.lorvolia.app.model.Reminder;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.ReminderCallback;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.List;

/** 回调 */
public final class MultiCallback
        implements ActivityResultCallback<ActivityResult>, ReminderCallback, OnApplyWindowInsetsListener {

    /** 分发类型（switch case） */
    public final int kind;

    public final Object target;


    /**
     * onActivityResult uses kind 5 and, for anything else, PlanFragment. removeQuote uses 9 or
     * ActivityHolder. onReminder and onApplyWindowInsets ignore kind.
     */
    public MultiCallback (final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(final ActivityResult result) {
        switch (kind) {
            case 5 -> { // RecordListFragment
                RecordListFragment frag = (RecordListFragment) target;

                int resultCode = result.getResultCode();

                // requireActivity throws IllegalStateException when the fragment has no activity,
                // so a detached fragment stops here, before isAdded is checked.
                frag.requireActivity();

                // The list reloads only on RESULT_OK and only when frag.isAdded() holds.
                if (resultCode == Activity.RESULT_OK && frag.isAdded()) {
                    // 刷新列表
                    frag.currentPage = 0;
                    frag.isFinished = false;
                    EntryListAdapter adapter = frag.adapter;
                    ArrayList<Object> items = (ArrayList<Object>) adapter.items;
                    // count is read before clear, because afterwards the size is 0 and the adapter
                    // would be told nothing was removed. With 20 rows this sends
                    // notifyItemRangeRemoved(0, 20).
                    int count = items.size();
                    items.clear();
                    adapter.notifyItemRangeRemoved(0, count);
                    // Paging restarts from currentPage 0 with isFinished cleared, so loadNextPage
                    // fetches from that page again.
                    frag.setLoading(true);
                    frag.loadNextPage();
                }

            }
            default -> { // PlanFragment -> result of add plan
                PlanFragment frag = (PlanFragment) target;
                int resultCode = result.getResultCode();

                frag.requireActivity();
                if (resultCode == Activity.RESULT_OK && frag.isAdded()) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        // Missing extras read as -1 and are skipped, so a result with only planDay
                        // evicts just that day before reloadPlans. A null data Intent skips the
                        // reload entirely.
                        int oldDay = intent.getIntExtra("oldPlanDay", -1);
                        int newDay = intent.getIntExtra("planDay", -1);
                        LruCache cache = frag.planCache;
                        // Both days are evicted so the next read of either one misses planCache.
                        if (oldDay != -1) {
                            cache.remove(oldDay);
                        }
                        if (newDay != -1) {
                            cache.remove(newDay);
                        }

                        frag.reloadPlans();
                    }
                }
            }
        }
    }

    @Override
    public void onReminder(final Reminder reminder) {
        BehaviorReportActivity activity = (BehaviorReportActivity) target;
        // The stored list is loaded fresh on each call and written back whole with saveReminders.
        List<Reminder> list = GuardAppUtils.loadReminders(activity);
        // 限制最大条数
        if(list.size() >= 50) {
            Toast.makeText(activity, "提醒数量较多，建议清理无用日程以保持良好体验", Toast.LENGTH_SHORT).show();
            return;
        }
        list.add(reminder);
        GuardAppUtils.saveReminders(activity, list);
        Toast.makeText(activity, "日程添加成功", Toast.LENGTH_SHORT).show();
        // RESULT_OK is set before finish so the caller's result callback sees the success.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    public void removeQuote(final CustomQuote quote) {
        switch (kind) {
            case 9 -> { // CustomQuoteActivity：重新加载
                // Resets pageIndex and loaded, empties the list and shows the loading bar before
                // loadQuotes, so the quotes are fetched again from pageIndex 0.
                CustomQuoteActivity self = (CustomQuoteActivity) target;
                self.pageIndex = 0;
                self.loaded = false;
                EntryListAdapter adapter = self.quoteAdapter;
                ((ArrayList<Object>) adapter.items).clear();
                adapter.notifyDataSetChanged();
                self.loadingBar.setVisibility(View.VISIBLE);
                self.loadQuotes();
            }
            default -> { // AppBarHolder：从列表移除
                ActivityHolder holder = (ActivityHolder) target;
                CustomQuoteActivity self = (CustomQuoteActivity) holder.activity;
                EntryListAdapter adapter = self.quoteAdapter;

                // indexOf matches by equals. A quote not in the list gives -1 and no row is
                // refreshed; otherwise only that row is rebound with notifyItemChanged.
                int index = ((ArrayList<Object>) adapter.items).indexOf(quote);
                if (index >= 0) {
                    adapter.notifyItemChanged(index);
                }
            }
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(final View v, final WindowInsetsCompat insets) {
        // Example: a 24 px status bar and a 48 px navigation bar give padding (0, 24, 0, 48). Left
        // and right padding are forced to 0.
        int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
        int bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
        ((View) target).setPadding(0, top, 0, bottom);
        // The insets are returned unchanged rather than consumed.
        return insets;
    }
}
