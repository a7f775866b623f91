/*
 * Routes clicks for many unrelated screens through one listener. The kind fixed at construction
 * picks a branch in onClick, and only that branch casts target to the type it expects, so a kind
 * paired with the wrong target fails with ClassCastException only when the view is clicked.
 * Branches finish activities, launch screens through a fragment's result launcher, close overlay
 * services, run a Runnable or task, open a calendar event, toggle list state or update a group of
 * single-choice text views.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolia.app.AddPlanActivity;
import com.lorvolia.app.AddRuleActivity;
import com.lorvolia.app.AuthDelayedTask;
import com.lorvolia.app.AppListAdapter;
import com.lorvolia.app.SelectableAppViewHolder;
import com.lorvolia.app.ChartActivity;
import com.lorvolia.app.ClosedOverlayService;
import com.lorvolia.app.ContactAuthorActivity;
import com.lorvolia.app.EditTextItemActivity;
import com.lorvolia.app.EventTimeLineActivity;
import com.lorvolia.app.FeedbackOverlayService;
import com.lorvolia.app.PermissionActivity;
import com.lorvolia.app.PickAppActivity;
import com.lorvolia.app.RecordListFragment;
import com.lorvolia.app.SelectAppActivity;
import com.lorvolia.app.UsageNoticeActivity;
import com.lorvolia.app.model.Reminder;
import com.lorvolia.app.PlanFragment;
import com.lorvolia.app.util.DateUtils;
import com.lorvolia.app.util.GuardAppUtils;

import tasks.ToggleTask;

public final class ClickDispatcher implements View.OnClickListener {

    /** 分发类型（switch case） */
    public final int kind;

    /**
     * UI 对象
     */
    public final Object target;

    public ClickDispatcher(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final View v) {
        // Arrow cases never fall through. Any kind outside 4 to 19 treats target as a TextView
        // array.
        switch (kind) {
            // Flips showExpanded before rebuildItems so the rebuild reads the new value; two
            // clicks return the list to its earlier state.
            case 4 -> { // AppListAdapter：切换展开状态
                AppListAdapter adapter = (AppListAdapter) target;
                adapter.showExpanded = !adapter.showExpanded;
                adapter.rebuildItems();
            }
            case 5 -> { // SelectableAppViewHolder
                SelectableAppViewHolder holder = (SelectableAppViewHolder) target;
                View checkBox = holder.checkBox;
                // A click is dropped when GuardAppUtils.isRapidClick reports a rapid repeat or the
                // check box is disabled. Otherwise the ToggleTask is posted to the check box's
                // message queue rather than run inside this click.
                if (GuardAppUtils.isRapidClick() || !checkBox.isEnabled()) {
                    return;
                }
                checkBox.post(new ToggleTask(12, checkBox));
            }

            case 6 -> { // RecordListFragment -> navigate to AddRuleActivity
                RecordListFragment frag = (RecordListFragment) target;
                Intent intent = new Intent(frag.requireContext(), AddRuleActivity.class);
                // The Intent goes through the fragment's resultLauncher rather than startActivity,
                // so the AddRuleActivity result returns to the callback that launcher was
                // registered with.
                frag.resultLauncher.launch(intent);
            }
            case 7 -> { // ChartActivity -> finish()
                ChartActivity self = (ChartActivity) target;
                self.finish();
            }
            case 8 -> { // ClosedOverlayService
                ClosedOverlayService service = (ClosedOverlayService) target;
                service.closeOverlay();
            }
            case 9 -> { // ContactAuthorActivity -> finish()
                ContactAuthorActivity self = (ContactAuthorActivity) target;
                self.finish();
            }
            case 10 -> { // EditTextItemActivity -> finish()
                EditTextItemActivity self = (EditTextItemActivity) target;
                self.finish();
            }
            case 11 -> { // EventTimeLineActivity -> finish()
                EventTimeLineActivity self = (EventTimeLineActivity) target;
                self.finish();
            }
            case 12 -> { // FeedbackOverlayService：仅关闭一次
                FeedbackOverlayService service = (FeedbackOverlayService) target;
                // The shown flag makes this a one-shot action. The first click sets it, removes
                // the overlay and stops the service; any later click, even a fast double tap,
                // finds it true and does nothing.
                if (!service.shown) {
                    service.shown = true;
                    service.removeOverlay();
                    service.stopSelf();
                }
            }
            case 13 -> { // PermissionActivity -> permission listener
                // Any Runnable can be passed with this kind; the click simply runs it on the UI
                // thread.
                Runnable listener = (Runnable) target;
                listener.run();
            }
            case 14 -> { // PickAppActivity -> finish()
                PickAppActivity self = (PickAppActivity) target;
                self.finish();
            }
            case 15 -> { // PlanFragment -> navigate to AddPlanActivity
                PlanFragment frag = (PlanFragment) target;
                Intent intent = new Intent(frag.requireContext(), AddPlanActivity.class);
                // planDay carries the fragment's selected date as the integer from
                // DateUtils.toDateInt. MultiCallback's default branch reads planDay and oldPlanDay
                // from the returned Intent to evict those days from planCache.
                intent.putExtra("planDay", DateUtils.toDateInt(frag.selectedDate));
                frag.addPlanLauncher.launch(intent);
            }
            case 16 -> { // Reminder -> 在系统日历中打开关联的事件
                Reminder reminder = (Reminder) target;
                // Only reminders with a positive event_id are opened; a zero or negative id makes
                // the click a no-op.
                if (reminder.event_id > 0) {
                    // 有关联：尝试跳转
                    Context context = v.getContext();
                    long eventId = reminder.event_id;
                    long dateInt = reminder.getStartMillis();
                    try {
                        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
                        // The end time is the start plus 10 * 1000 * 60 = 600,000 ms, a ten-minute
                        // window; a start of 1,000,000 ms gives an end of 1,600,000 ms.
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri)
                                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, dateInt)
                                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, dateInt + 10 * 1000 * 60);
                        // If no app handles ACTION_VIEW for the event URI, startActivity throws
                        // ActivityNotFoundException and the user sees a short toast instead of a
                        // crash.
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(context, "无法打开系统日历", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            case 17 -> { // SelectAppActivity -> finish()
                SelectAppActivity self = (SelectAppActivity) target;
                self.finish();
            }
            case 18 -> { // UsageNoticeActivity -> finish()
                UsageNoticeActivity self = (UsageNoticeActivity) target;
                self.finish();
            }

            case 19 -> { // AuthDelayedTask
                AuthDelayedTask task = (AuthDelayedTask) target;
                // The task runs directly on the click's thread; it is not posted.
                task.run();
            }
            default -> { // 单选：只选中被点击的项
                // Every TextView in the array is visited. The clicked one is selected and given
                // the first drawable id, and each other one is deselected and given the second;
                // with views A, B and C and a click on B, only B shows the selected drawable.
                // Matching is by reference, so a click from a view not in the array deselects all
                // of them.
                for (final TextView tv : (TextView[]) target) {
                    boolean selected = tv == v;
                    tv.setSelected(selected);
                    final int state = selected ? 2131165354 : 2131165356;
                    // Only the left compound drawable is set; the zeros clear the top, right and
                    // bottom slots.
                    tv.setCompoundDrawablesWithIntrinsicBounds(state, 0, 0, 0);
                }
            }
        }
    }
}
