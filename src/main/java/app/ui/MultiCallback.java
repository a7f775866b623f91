package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.LruCache;
import android.view.View;
import android.widget.Toast;

import app.core.PickerHelper;
import app.image.MultiTypeAdapter2;

import callbacks.ResultCallback;
import callbacks.ResultData;

import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageView;
import com.lorvolia.app.AppBarHolder;
import com.lorvolia.app.BehaviorReportActivity;
import com.lorvolia.app.CustomQuoteActivity;
import com.lorvolia.app.PlanFragment;
import com.lorvolia.app.RecordListFragment;
import com.lorvolia.app.model.CustomQuote;
import com.lorvolia.app.model.Reminder;
import com.lorvolia.app.util.AppStateHelper;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.ReminderCallback;

import compat.InsetsListener;
import compat.WindowInsetsState;
import events.Listener;

import java.util.ArrayList;
import java.util.List;

/** 回调 */
public final class MultiCallback
        implements ResultCallback, ReminderCallback, Listener, InsetsListener {

    /** 分发类型（switch case） */
    public final int kind;

    public final Object target;


    /**
     * onResult uses kinds 2, 5 and, for anything else, PlanFragment. removeQuote uses 9 or
     * AppBarHolder. onReminder and onApplyWindowInsets ignore kind.
     */
    public MultiCallback (final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onResult(final Object o) {
        // The incoming object must be a ResultData.
        ResultData result = (ResultData) o;
        switch (kind) {
            case 2 -> { // 选图结果 -> CropImageActivity
                PickerHelper self = (PickerHelper) target;

                // service must be an AppStateHelper whose payload is the CropImageActivity.
                AppStateHelper tmp = (AppStateHelper) self.service;
                CropImageActivity cropActivity = (CropImageActivity) tmp.payload;
                if (result.code == Activity.RESULT_OK) {
                    Uri uri = null;
                    Intent intent = result.data;
                    if (intent != null) {
                        uri = intent.getData();
                    }
                    if (uri == null) {
                        // When the returned intent carries no URI, the URI held in self.lock is
                        // used instead.
                        uri = (Uri) self.lock;
                    }

                    // With no URI at all, or a result other than RESULT_OK, the crop screen
                    // finishes with result 0 (RESULT_CANCELED).
                    if (uri == null) {
                        cropActivity.setResult(0);
                        cropActivity.finish();
                    } else {
                        cropActivity.A = uri;
                        CropImageView cropImageView = cropActivity.C_3;
                        if (cropImageView != null) {
                            cropImageView.setImageUriAsync(uri);
                        }
                    }
                } else {
                    cropActivity.setResult(0);
                    cropActivity.finish();
                }
            }
            case 5 -> { // RecordListFragment
                RecordListFragment frag = (RecordListFragment) target;

                int resultCode = result.code;

                frag.G();

                // The list reloads only on RESULT_OK and only when frag.n() holds.
                if (resultCode == Activity.RESULT_OK && frag.n()) {
                    // 刷新列表
                    frag.currentPage = 0;
                    frag.isFinished = false;
                    MultiTypeAdapter2 adapter = frag.adapter;
                    ArrayList<Object> items = (ArrayList<Object>) adapter.items;
                    // The count is read before clear, because afterwards size is 0.
                    int count = items.size();
                    items.clear();
                    adapter.a.e(0, count);
                    frag.setLoading(true);
                    frag.loadNextPage();
                }

            }
            default -> { // PlanFragment -> result of add plan
                PlanFragment frag = (PlanFragment) target;
                int resultCode = result.code;

                frag.G();
                if (resultCode == Activity.RESULT_OK && frag.n()) {
                    Intent intent = result.data;
                    if (intent != null) {
                        // -1 means the extra is absent. Both days are evicted from the cache, so a
                        // plan moved from one day to another refreshes both.
                        int oldDay = intent.getIntExtra("oldPlanDay", -1);
                        int newDay = intent.getIntExtra("planDay", -1);
                        LruCache cache = frag.planCache;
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
        List<Reminder> list = GuardAppUtils.loadReminders(activity);
        // 限制最大条数
        if(list.size() >= 50) {
            Toast.makeText(activity, "提醒数量较多，建议清理无用日程以保持良好体验", Toast.LENGTH_SHORT).show();
            return;
        }
        list.add(reminder);
        GuardAppUtils.saveReminders(activity, list);
        Toast.makeText(activity, "日程添加成功", Toast.LENGTH_SHORT).show();
        // -1 is Activity.RESULT_OK.
        activity.setResult(-1);
        activity.finish();
    }

    /**
     * quote is used only by the default branch.
     */
    public void removeQuote(final CustomQuote quote) {
        switch (kind) {
            case 9 -> { // CustomQuoteActivity：重新加载
                CustomQuoteActivity self = (CustomQuoteActivity) target;
                self.pageIndex = 0;
                self.loaded = false;
                MultiTypeAdapter2 adapter = self.quoteAdapter;
                ((ArrayList<Object>) adapter.items).clear();
                adapter.d();
                self.loadingBar.setVisibility(View.VISIBLE);
                self.loadQuotes();
            }
            default -> { // AppBarHolder：从列表移除
                AppBarHolder holder = (AppBarHolder) target;
                CustomQuoteActivity self = (CustomQuoteActivity) holder.activity;
                MultiTypeAdapter2 adapter = self.quoteAdapter;

                // indexOf compares with equals. When the quote is not found, it returns -1 and
                // nothing is removed.
                int index = ((ArrayList<Object>) adapter.items).indexOf(quote);
                if (index >= 0) {
                    adapter.e(index);
                }
            }
        }
    }

    @Override
    public WindowInsetsState onApplyWindowInsets(final View v, final WindowInsetsState insets) {
        // Replaces the target's padding with the top and bottom insets and zero left and right.
        // The insets are returned unchanged.
        int top = insets.topInset();
        int bottom = insets.bottomInset();
        ((View) target).setPadding(0, top, 0, bottom);
        return insets;
    }
}
