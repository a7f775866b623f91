/*
 * Drives three RecyclerView lists from one adapter class, with the viewType fixed by whichever
 * constructor is used selecting the row layout, holder class and binding. App and event rows show
 * a default icon, tag the ImageView with the package name and ask DrawableCache to load the real
 * icon into a TaggedImageTarget. Plan rows get the selected background when their code equals the
 * string held in the context field. Taps on app rows and plan rows go to ActionClickListener kinds
 * 0 and 1; kind 1 writes the tapped plan's code back into context and calls notifyDataSetChanged,
 * which rebinds the rows with the new highlight.
 */
package app.image;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ui.MultiCallback;

import com.lorvolia.app.AppInfo;
import com.lorvolia.app.EventTimeLineActivity;
import com.lorvolia.app.PickAppActivity;
import com.lorvolia.app.R;
import com.lorvolia.app.model.InterceptEvent;
import com.lorvolia.app.model.ProPlan;
import com.lorvolia.app.util.DrawableCache;
import com.lorvolia.app.util.GuardAppUtils;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter for three lists:
 * <p>0: apps to pick in PickAppActivity, items: AppInfo
 * <p>1: intercept events in EventTimeLineActivity, items: InterceptEvent
 * <p>2: Pro plans, items: ProPlan
 */
public final class MultiTypeAdapter extends RecyclerView.Adapter<ViewHolder> {
    /**
     * 0: PickAppActivity
     * 1: EventTimeLineActivity
     * 2: Pro plans
     */
    public final int viewType;

    /* types 0 and 1: the activity; type 2: code of the selected plan */
    public Object context;
    /**
     * Untyped list whose element class depends on viewType: AppInfo, InterceptEvent or ProPlan.
     */
    public final ArrayList items;
    /**
     * A MultiCallback for types 0 and 2, and the shared HH:mm formatter for type 1.
     */
    public final Object extra;

    public MultiTypeAdapter(PickAppActivity context, ArrayList items, MultiCallback extra) {
        this.viewType = 0;
        this.context = context;
        this.items = items;
        this.extra = extra;
    }

    /**
     * Plan list: context stays null until a plan is tapped, and since String.equals(null) is
     * false, every row binds with the normal background until then.
     */
    public MultiTypeAdapter(ArrayList items, MultiCallback extra) {
        this.viewType = 2;
        this.items = items;
        this.extra = extra;
    }

    public MultiTypeAdapter(EventTimeLineActivity context, ArrayList items) {
        this.viewType = 1;
        // One formatter in the default locale is created per adapter and reused for every row,
        // e.g. a start time of 14:05 shows as "14:05".
        this.extra = new SimpleDateFormat("HH:mm", Locale.getDefault());
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        // Only the event list accepts a null items list, reporting zero rows for it.
        switch (viewType) {
            case 0: {
                return items.size();
            }
            case 1: {
                return items == null ? 0 : items.size();
            }
            default: {
                return items.size();
            }
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The framework's viewType argument is ignored; this.viewType chooses the layout, so every
        // row of one adapter uses the same layout and holder class.
        switch (this.viewType) {
            case 0: {
                View inflate = LayoutInflater.from((PickAppActivity) context).inflate(R.layout.list_item_app_info, parent, false);
                AppViewHolder holder = new AppViewHolder(inflate);
                holder.appIcon = inflate.findViewById(R.id.app_icon);
                holder.appName = inflate.findViewById(R.id.app_name);
                return holder;
            }
            case 1: {
                View inflate = LayoutInflater.from((EventTimeLineActivity) context).inflate(R.layout.current_list_item, parent, false);
                StatsHolder holder = new StatsHolder(inflate);
                holder.titleView = inflate.findViewById(R.id.timestamp);
                holder.subtitleView = inflate.findViewById(R.id.event_app_name);
                holder.startView = inflate.findViewById(R.id.reason);
                holder.endView = inflate.findViewById(R.id.duration);
                holder.iconView = inflate.findViewById(R.id.event_app_icon);
                return holder;
            }
            default: {
                // Plans inflate from the parent's context because context holds the selected plan
                // code here, not an activity.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_plan, parent, false);
                DetailHolder holder = new DetailHolder(v);
                holder.container = v.findViewById(R.id.plan_container);
                holder.labelView = v.findViewById(R.id.tv_label);
                holder.valueView = v.findViewById(R.id.tv_value);
                holder.dateView = v.findViewById(R.id.tv_date);
                holder.timeView = v.findViewById(R.id.tv_time);
                holder.noteView = v.findViewById(R.id.tv_note);
                return holder;
            }
        }

    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        switch (viewType) {
            case 0: {
                AppViewHolder viewHolder = (AppViewHolder) holder;
                AppInfo item = (AppInfo) items.get(position);
                viewHolder.appName.setText(item.getName());
                String pkg = item.getPackageName();
                ImageView iconView = viewHolder.appIcon;
                // The icon is reset to the default and the view tagged with this row's package
                // before the asynchronous load, so a recycled row shows the default icon rather
                // than the previous app's until the new one arrives.
                iconView.setImageResource(R.drawable.ic_app_default);
                iconView.setTag(pkg);
                TaggedImageTarget target = new TaggedImageTarget(pkg, viewHolder, 0);
                DrawableCache.loadDrawable((PickAppActivity) context, pkg, target);
                ActionClickListener listener = new ActionClickListener(this, item, 0);
                viewHolder.itemView.setOnClickListener(listener);
                return;
            }
            case 1: {
                StatsHolder statsHolder = (StatsHolder) holder;
                InterceptEvent item = (InterceptEvent) items.get(position);
                // startTime is passed to Date as epoch milliseconds and shown as hours and
                // minutes.
                statsHolder.titleView.setText(((SimpleDateFormat) extra).format(new Date(item.startTime)));
                String name = !TextUtils.isEmpty(item.appName) ? item.appName : item.packageName;
                statsHolder.subtitleView.setText(name);
                int duration = item.curUsageMinutes;
                String minutes = duration + " 分钟";
                statsHolder.startView.setText(minutes);
                TextView endView = statsHolder.endView;
                // Zero minutes shows the awareness label in level-100 green; a positive duration
                // with reason text shows that text styled by the reason code, e.g. 12 minutes with
                // code 2 gives an orange chip; anything else hides the chip.
                if (duration == 0) {
                    endView.setVisibility(View.VISIBLE);
                    endView.setText("已觉察");
                    applyLevelStyle(endView, 100);
                } else if (duration > 0 && !TextUtils.isEmpty(item.openReasonText)) {
                    endView.setVisibility(View.VISIBLE);
                    endView.setText(item.openReasonText);
                    applyLevelStyle(endView, item.openReasonCode);
                } else {
                    endView.setVisibility(View.GONE);
                }
                String pkg = item.packageName;
                ImageView iconView = statsHolder.iconView;
                iconView.setImageResource(R.drawable.ic_app_default);

                iconView.setTag(pkg);
                TaggedImageTarget target = new TaggedImageTarget(pkg, statsHolder, 1);
                DrawableCache.loadDrawable((EventTimeLineActivity) context, pkg, target);
                return;
            }
            default: {
                DetailHolder detailHolder = (DetailHolder) holder;
                ProPlan item = (ProPlan) items.get(position);
                detailHolder.labelView.setText(item.title);

                // The formatted price is written into dateView.
                String formattedPrice = GuardAppUtils.formatNumber(item.price);
                detailHolder.dateView.setText(formattedPrice);


                // Each optional text view is set VISIBLE explicitly when it has content, because a
                // recycled holder may carry GONE from an earlier row.
                if (TextUtils.isEmpty(item.desc)) {
                    detailHolder.valueView.setVisibility(View.GONE);
                } else {
                    detailHolder.valueView.setVisibility(View.VISIBLE);
                    detailHolder.valueView.setText(item.desc);
                }

                if (TextUtils.isEmpty(item.unit)) {
                    detailHolder.timeView.setVisibility(View.GONE);
                } else {
                    detailHolder.timeView.setVisibility(View.VISIBLE);
                    detailHolder.timeView.setText(item.unit);
                }

                if (TextUtils.isEmpty(item.tag)) {
                    detailHolder.noteView.setVisibility(View.GONE);
                } else {
                    detailHolder.noteView.setVisibility(View.VISIBLE);
                    detailHolder.noteView.setText(item.tag);
                }

                // context must hold a String here; item.code must be non-null for this comparison.
                int background = item.code.equals((String) context)
                        ? R.drawable.bg_plan_item_selected
                        : R.drawable.bg_plan_item_normal;
                detailHolder.container.setBackgroundResource(background);
                // A new listener is attached on each bind so the click carries the plan currently
                // shown in the row.
                detailHolder.container.setOnClickListener(new ActionClickListener(this, item, 1));

                return;
            }
        }
    }

    /**
     * Maps a level to a text color and solid background: 1 and 5 share red, 2 and 3 share orange,
     * 4 is blue, 100 is green, and any other value, including 0 or negative codes, falls back to
     * gray.
     */
    public static void applyLevelStyle(TextView view, int level) {
        int textColorRes;
        int backgroundRes;
        switch (level) {
            case 1: {
                textColorRes = R.color.bg_indicator_red;
                backgroundRes = R.drawable.bg_level_red_solid;
                break;
            }
            case 2:
            case 3: {
                textColorRes = R.color.warning_orange;
                backgroundRes = R.drawable.bg_level_orange_solid;
                break;
            }
            case 4: {
                textColorRes = R.color.blue;
                backgroundRes = R.drawable.bg_level_blue_solid;
                break;
            }
            case 5: {
                textColorRes = R.color.bg_indicator_red;
                backgroundRes = R.drawable.bg_level_red_solid;
                break;
            }
            case 100: {
                textColorRes = R.color.safe_green;
                backgroundRes = R.drawable.bg_level_green_solid;
                break;
            }
            default: {
                textColorRes = R.color.secondary_text;
                backgroundRes = R.drawable.bg_level_gray_solid;
                break;
            }
        }
        // The color resource is resolved against the view's own context, so the method needs no
        // adapter state and can be called statically.
        view.setTextColor(ContextCompat.getColor(view.getContext(), textColorRes));
        view.setBackgroundResource(backgroundRes);
    }
}
