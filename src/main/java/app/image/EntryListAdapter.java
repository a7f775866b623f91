/*
 * Binds five kinds of list rows: CustomQuote text, DailyPlan entries, RuleEntity source and target
 * pairs, Reminder schedules, and per-app UsageAppData summaries. The constructor that is used
 * fixes viewType and, apart from the int-only one, also the owner and the list. onCreateViewHolder
 * inflates that mode's layout and caches its child views in the holder. onBindViewHolder casts the
 * holder and the item back to the same mode's types and fills them. Click and long-press listeners
 * are rebuilt on every bind and carry the owner or this adapter, the bound item, and an int
 * selector.
 */
package app.image;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.ClickDispatcher;

import com.lorvolia.app.ActivityHolder;
import com.lorvolia.app.ChartActivity;
import com.lorvolia.app.GuardianViewHolder;
import com.lorvolia.app.ItemLongClickListener;
import com.lorvolia.app.ItemViewHolder;
import com.lorvolia.app.R;
import com.lorvolia.app.RecordListFragment;
import com.lorvolia.app.ReminderListener;
import com.lorvolia.app.TextPairViewHolder;
import com.lorvolia.app.TextViewHolder;
import com.lorvolia.app.model.CustomQuote;
import com.lorvolia.app.model.DailyPlan;
import com.lorvolia.app.model.Reminder;
import com.lorvolia.app.model.RuleEntity;
import com.lorvolia.app.model.UsageAppData;
import com.lorvolia.app.util.DrawableCache;
import com.lorvolia.app.util.GuardAppUtils;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One adapter for several lists. viewType is fixed at construction and picks both the row layout
 * and the bind branch. owner is cast per mode: 0 ActivityHolder, 2 RecordListFragment, 3
 * ReminderListener, any other value ChartActivity.
 */
public final class EntryListAdapter extends RecyclerView.Adapter<ViewHolder> {
    /**
     * Fixed per adapter and used by getItemCount, onCreateViewHolder and onBindViewHolder in place
     * of RecyclerView's per-row view type.
     */
    public final int viewType;
    /**
     * Public and mutable. A value of the wrong type fails only when a row is created or bound, as
     * a ClassCastException.
     */
    public Object owner;
    /**
     * The element type depends on the mode: CustomQuote, DailyPlan, RuleEntity, Reminder, or
     * UsageAppData for the default. Nothing here calls a notify method, so whoever edits this list
     * must notify the adapter.
     */
    public List items;

    // 构造函数 1：只传类型
    public EntryListAdapter(int viewType) {
        // items and owner stay null until a caller assigns them. Both are public, and every mode
        // except 1 needs them before the first count or bind.
        this.viewType = viewType;
    }

    // 构造函数 2：传 ActivityHolder
    public EntryListAdapter(ActivityHolder activity) {
        viewType = 0;
        // Starts empty, so getItemCount returns 0 until the owner fills or replaces the list.
        items = new ArrayList<>();
        this.owner = activity;
    }

    // 构造函数 3：传 RecordListFragment
    public EntryListAdapter(RecordListFragment fragment) {
        viewType = 2;
        // Starts empty like mode 0. The fragment stored as owner supplies the context for icon
        // loading and is handed to the row listeners.
        items = new ArrayList<>();
        this.owner = fragment;
    }
    // 构造函数 4：传 ArrayList 和 ReminderListener
    public EntryListAdapter(ArrayList records, ReminderListener listener) {
        viewType = 3;
        // Keeps the caller's list object itself, not a copy.
        this.items = records;
        // Mode 3 binding never reads owner. Its row listeners receive this adapter and the
        // reminder instead.
        this.owner = listener;
    }

    @Override
    public int getItemCount() {
        // Only mode 1 accepts a null list. The other modes rely on the list their constructor set.
        switch (viewType) {
            case 0: return ((ArrayList)this.items).size();
            case 1: return this.items == null ? 0 : this.items.size();
            case 2: return ((ArrayList)this.items).size();
            case 3: return ((ArrayList)this.items).size();
            // The default case serves any viewType other than 0 to 3, and every such value binds
            // as a usage row.
            default: return ((ArrayList)this.items).size();
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The holder must come from onCreateViewHolder under the same viewType, because each
        // branch casts it to that mode's holder class.
        switch(this.viewType) {
            case 0:// 美句适配器
                TextViewHolder textVH = (TextViewHolder)holder;
                // get(position) throws IndexOutOfBoundsException if the list shrank without the
                // adapter being notified.
                CustomQuote myQuote = ((ArrayList<CustomQuote>)items).get(position);

                // A null or empty quote shows a placeholder text instead of a blank row.
                if (myQuote.text != null && !myQuote.text.isEmpty()) {
                    textVH.title.setText(myQuote.text);
                } else {
                    textVH.title.setText("（未填写）");
                }

                // The trailing ints pick the action inside the shared listener classes.
                ActionClickListener clickListener = new ActionClickListener(((ActivityHolder) owner), myQuote,5);
                // Fresh listeners are created on every bind, so a recycled row's handlers always
                // refer to the quote it now shows.
                textVH.itemView.setOnClickListener(clickListener);
                textVH.itemView.setOnLongClickListener(new ItemLongClickListener(((ActivityHolder) owner), myQuote ,0));
                break;
            case 1: //计划页面适配器
                PlanHolder planVH = (PlanHolder) holder;
                // Unlike the other modes, this reads items through List.get without an ArrayList
                // cast, so any List implementation works here.
                DailyPlan plan = (DailyPlan) this.items.get(position);
                planVH.titleView.setText(plan.title);

                // The text color comes from the helper. The background tint is chosen here for
                // priorities 0 to 2, and any other priority keeps the default tint.
                int priorityColor = GuardAppUtils.priorityColor(plan.priority);
                int bgColor = -920071;
                int priority = plan.priority;
                if (priority == 0) {
                    bgColor = -68878;
                } else if (priority == 1) {
                    bgColor = -2067;
                } else if (priority == 2) {
                    bgColor = -983564;
                }
                // The label and the text color come from GuardAppUtils for the same priority,
                // while the tint is chosen locally above. Adding a priority level therefore needs
                // changes in both places.
                String priorityLabel = GuardAppUtils.priorityLabel(plan.priority);
                planVH.priorityView.setText(priorityLabel);
                planVH.priorityView.setTextColor(priorityColor);
                planVH.priorityView.setBackgroundTintList(ColorStateList.valueOf(bgColor));

                // Both branches set text, color and tint, so a recycled row never keeps the
                // previous plan's status look.
                if (plan.isActive) {
                    planVH.statusView.setText("已加入");
                    planVH.statusView.setTextColor(-15368131);
                    planVH.statusView.setBackgroundTintList(ColorStateList.valueOf(-2294553));
                } else {
                    planVH.statusView.setText("未加入");
                    planVH.statusView.setTextColor(-9735552);
                    planVH.statusView.setBackgroundTintList(ColorStateList.valueOf(-789258));
                }
                // The selected state is set on every bind, so a recycled check icon never keeps
                // the previous plan's completion state.
                planVH.checkView.setSelected(plan.isCompleted);

                // Only the strike-through bit is changed, so other paint flags survive. The
                // clearing branch matters because holders are recycled.
                if (plan.isCompleted) {
                    planVH.titleView.setPaintFlags(planVH.titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    planVH.titleView.setPaintFlags(planVH.titleView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                }
                // Mode 0 on the check icon toggles completion. Mode 1 on the row opens the plan
                // editor.
                planVH.checkView.setOnClickListener(new PlanClickListener(this, plan, 0));
                planVH.itemView.setOnClickListener(new PlanClickListener(this, plan, 1));
                // The long press receives the adapter, the holder, the plan and selector 0.
                // Reminder rows pass selector 1 to the same listener class.
                planVH.itemView.setOnLongClickListener(new LongPressListener(this,planVH,plan,0));
                break;

            case 2: //记录页面适配器
                GuardianViewHolder froVH = (GuardianViewHolder) holder;
                RuleEntity ruleEntity = ((ArrayList<RuleEntity>)items).get(position);
                // Both labels come from the stored rule, not from the package manager.
                froVH.title.setText(ruleEntity.sourceApp);
                froVH.subtitle.setText(ruleEntity.targetApp);

                // requireContext throws IllegalStateException if the fragment is not attached when
                // this row is bound.
                final RecordListFragment recordFragment = (RecordListFragment) this.owner;
                String sourcePkg = ruleEntity.sourcePkg;
                // Tag and fixed image are set before the async load, so a recycled row drops the
                // previous row's icon at once. The package also goes to the target with the view.
                froVH.icon.setTag(sourcePkg);
                froVH.icon.setImageResource(2131165414);
                DrawableCache.loadDrawable(recordFragment.requireContext(),sourcePkg, new TaggedImageTarget(sourcePkg, froVH.icon, 3));
                String targetPkg = ruleEntity.targetPkg;
                froVH.badge.setTag(targetPkg);
                froVH.badge.setImageResource(2131165414);
                DrawableCache.loadDrawable(recordFragment.requireContext(),targetPkg, new TaggedImageTarget(targetPkg, froVH.badge, 3));
                // The long-click listener gets owner uncast, with selector 2. The click listener
                // gets the fragment, with selector 9. Both carry the rule bound now.
                froVH.itemView.setOnLongClickListener(new ItemLongClickListener(owner,ruleEntity,2));
                froVH.itemView.setOnClickListener(new ActionClickListener(recordFragment,ruleEntity,9));
                break;
            case 3: //定时推送通知页面适配器
                TextPairViewHolder listVH = (TextPairViewHolder) holder;
                Reminder reminder = ((ArrayList<Reminder>)items).get(position);
                listVH.titleView.setText(reminder.getContent());

                // The frequency and time texts come from Reminder itself. Only the start date is
                // reformatted here.
                String freqText = reminder.getFrequencyLabel();
                String timeText = reminder.getDisplayTime();
                // start_date is read as yyyy-MM-dd and shown as M月d日, so month 11 day 5 becomes
                // 11月5日. If it does not parse, the raw string is shown.
                String dateText = reminder.start_date;

                // 解析日期
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date date = sdf.parse(dateText);
                    SimpleDateFormat outFormat = new SimpleDateFormat("M月d日", Locale.getDefault());
                    // Both formats use the default locale, so the digits in the output follow that
                    // locale.
                    dateText = outFormat.format(date);
                } catch (ParseException e) {

                }

                // 组合最终文本：每天 10:00，从 11月15日 开始
                String finalText = freqText + " " + timeText + "，从 " + dateText + " 开始";
                // The Chinese words and full-width comma are fixed text. Only the frequency, time
                // and date parts vary.
                listVH.subtitleView.setText(finalText);


                // Long press opens a delete confirmation for this reminder.
                listVH.itemView.setOnLongClickListener(new LongPressListener(this,listVH,reminder,1));
                // The click goes to ClickDispatcher with selector 16 and only the reminder, not
                // the adapter or the owner.
                listVH.itemView.setOnClickListener(new ClickDispatcher(16,reminder));
                break;
            default:
                ItemViewHolder chartHolder = (ItemViewHolder) holder;
                final UsageAppData mData = (UsageAppData) ((ArrayList)this.items).get(position);

                // 1. 图标
                ChartActivity activity = (ChartActivity) this.owner;
                String pkgName = mData.packageName;
                Drawable appIcon = null;
                // An uninstalled package falls back to a fixed drawable instead of failing the
                // bind.
                try {
                    // The lookup runs with flags 0 on every bind, and the icon is loaded
                    // synchronously while the row binds.
                    PackageManager pm = activity.getPackageManager();
                    ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
                    appIcon = ai.loadIcon(pm);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // The fixed drawable is the same one mode 2 shows before its async icon
                    // arrives.
                    appIcon = activity.getDrawable(2131165414);
                }
                chartHolder.iconView.setImageDrawable(appIcon);

                // openCount, cancelCount and clickCount are inserted as they are, with no number
                // formatting or plural handling.
                String openContinueText = "继续打开: " + mData.openCount + " 次";
                chartHolder.nameText.setText(openContinueText);

                // 显示放弃次数 (cancelCount)
                String cancelCountText = "取消打开: " + mData.cancelCount + " 次";
                chartHolder.subtitleText.setText(cancelCountText);

                // 3. 显示使用时长 (totalUsageHours)
                String durationText;
                // Only the raw value is compared with 60, before any rounding. Example: 59.6 takes
                // the minutes branch and prints 60min.
                float totalMinutes = mData.totalUsageHours; // 总时长单位是分钟

                // 45 gives "45min", 120 gives 2.0 hours and "2h", 100 gives 1.67 hours and "1.7h".
                // The default locale may print a comma as the decimal mark.
                if (totalMinutes < 60) {
                    // 小于 1 小时，显示分钟
                    durationText = String.format(Locale.getDefault(), "%.0fmin", totalMinutes);
                } else {
                    // 大于等于 1 小时，显示小时
                    float totalHours = totalMinutes / 60.0f;
                    // 确保只显示整数小时或一位小数
                    if (totalHours == (int)totalHours) {
                        // The cast truncates, but this branch runs only when totalHours has no
                        // fractional part, so nothing is lost.
                        int roundedHours = (int)totalHours;
                        durationText = String.format(Locale.getDefault(), "%dh", roundedHours);
                    } else {
                        // 130 minutes is about 2.1667 hours and prints 2.2h. 121 minutes is about
                        // 2.0167 hours, which is not whole, so it prints 2.0h rather than 2h.
                        durationText = String.format(Locale.getDefault(), "%.1fh", totalHours); // 显示一位小数
                    }
                }
                String durationLabel = "使用时长: " + durationText;
                chartHolder.detailText.setText(durationLabel);

                // 4. 显示打开应用次数 (clickCount)
                String clickText = "打开应用: " + mData.clickCount + " 次";
                chartHolder.actionText.setText(clickText);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout follows the adapter's mode, not the viewType argument, so every row in one
        // adapter uses the same holder type.
        switch(this.viewType) {
            case 0:
                // attachToRoot is false because RecyclerView attaches the row itself. Passing the
                // parent still applies its layout params to the inflated view.
                TextViewHolder v = new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131427425, parent, false));
                return v;
            case 1:
                View planView = LayoutInflater.from(parent.getContext()).inflate(2131427438, parent, false);
                PlanHolder planHolder = new PlanHolder(planView);
                // Views are looked up once per holder, so binding only sets content.
                planHolder.checkView = (ImageView) planView.findViewById(R.id.planCheck);
                planHolder.titleView = (TextView) planView.findViewById(R.id.planTitle);
                planHolder.statusView = (TextView) planView.findViewById(R.id.planStatus);
                planHolder.priorityView = (TextView) planView.findViewById(R.id.planPriority);
                return planHolder;

            case 2:
                View guardView = LayoutInflater.from(parent.getContext()).inflate(2131427424, parent, false);
                GuardianViewHolder guardianVH = new GuardianViewHolder(guardView);

                // In bind, icon shows the rule's source package and badge shows its target
                // package, with title and subtitle carrying the matching app labels.
                guardianVH.icon = (ImageView) guardView.findViewById(R.id.guardAppIcon);
                guardianVH.badge = (ImageView) guardView.findViewById(R.id.promptAppIcon);
                guardianVH.title = (TextView) guardView.findViewById(R.id.guardAppName);
                guardianVH.subtitle = (TextView) guardView.findViewById(R.id.subtitleText);

                return guardianVH;
            case 3:
                View view = LayoutInflater.from(parent.getContext()).inflate(2131427433, parent, false);
                TextPairViewHolder listVH = new TextPairViewHolder(view);

                // In bind, contentText takes the reminder content and rTimeText takes the combined
                // frequency, time and start-date line.
                listVH.titleView = (TextView) view.findViewById(R.id.contentText);
                listVH.subtitleView = (TextView) view.findViewById(R.id.rTimeText);
                return listVH;

            default:
                // owner must already be a ChartActivity when the first row is created, not only
                // when rows are bound.
                ChartActivity chartAct = (ChartActivity) this.owner;
                // Inflates with the activity as context rather than the parent's context.
                View itemView = LayoutInflater.from(chartAct).inflate(2131427439, parent, false);
                ItemViewHolder chartHolder = new ItemViewHolder(itemView);

                // Go by the bind code, not the view ids: subtitleText shows the cancel count,
                // detailText the usage duration, and actionText the open count.
                chartHolder.iconView = (ImageView) itemView.findViewById(R.id.guardianAppIconImageView);
                chartHolder.nameText = (TextView) itemView.findViewById(R.id.guardedAppNameTextView);
                chartHolder.subtitleText = (TextView) itemView.findViewById(R.id.openTimeLimitTextView);
                chartHolder.detailText = (TextView) itemView.findViewById(R.id.usageDurationTextView);
                chartHolder.actionText = (TextView) itemView.findViewById(R.id.usageCountTextView);

                return chartHolder;
        }
    }
}
