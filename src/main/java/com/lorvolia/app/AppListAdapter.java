/*
 * Shows a selectable app list split into a recommended section and a collapsible other-apps
 * section, with row checkboxes capped by maxSelect. Callers fill recommendedApps and otherApps and
 * call rebuildItems, which flattens them with section headers into displayItems. getItemCount,
 * getItemViewType and onBindViewHolder read only that flattened list. Checked state is kept in
 * checkedStates, keyed by package name, so it survives view recycling. AppCheckListener reads that
 * map and the adapter's flags to enforce the limit.
 */
package com.lorvolia.app;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lorvolia.app.model.AppItem;
import com.lorvolia.app.model.ListItem;
import com.lorvolia.app.model.SectionHeader;
import com.lorvolia.app.model.SelectableApp;
import com.lorvolia.app.util.DrawableCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppListAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    /**
     * Packages drawn checked but locked. The constructor replaces this default with the caller's
     * set, so both share one set.
     */
    public Set excludedPackages = new HashSet();
    public final ArrayList allApps = new ArrayList();
    public final ArrayList filteredApps = new ArrayList();
    public final ArrayList recommendedApps = new ArrayList();
    public final ArrayList otherApps = new ArrayList();
    public final ArrayList displayItems = new ArrayList();
    public final Context context;
    public final Handler handler;
    /**
     * True during the one-second toast cooldown; AppCheckListener sets it and clears it through
     * handler.
     */
    public boolean limitToastShown;
    /**
     * In search mode every other app is listed and the other-apps header has no toggle.
     */
    public boolean searchMode;
    public boolean showExpanded;
    public final int maxSelect;
    /**
     * Maps package name to a Boolean checked state; an entry here wins over
     * SelectableApp.isChecked when binding.
     */
    public final HashMap checkedStates;
    public boolean suppressListener;

    public AppListAdapter(SelectAppActivity activity, int maxSelect, HashSet excludedPackages) {
        // A main-looper handler, so the delayed flag reset runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.limitToastShown = false;
        this.searchMode = false;
        this.showExpanded = false;
        this.checkedStates = new HashMap();
        this.suppressListener = false;
        // Only the application context is kept, not the activity.
        this.context = activity.getApplicationContext();
        this.maxSelect = maxSelect;
        this.excludedPackages = excludedPackages;
    }

    @Override
    public int getItemCount() {
        return this.displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are type 0 and app rows type 1; onCreateViewHolder uses the same numbers to pick
        // the holder class.
        return !(this.displayItems.get(position) instanceof SectionHeader) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        ListItem item = (ListItem) this.displayItems.get(position);
        if (holder instanceof SectionViewHolder) {
            SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            SectionHeader section = (SectionHeader) item;
            sectionHolder.titleView.setText(section.title);
            // Only the other-apps header (type 1) gets an arrow and a toggle, and only outside
            // search mode, where all other apps are listed anyway.
            if (section.type == 1 && !this.searchMode) {
                // The right-hand drawable switches between two resources depending on
                // showExpanded.
                sectionHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, this.showExpanded ? 2131165370 : 2131165369, 0);
                // Tapping the header expands or collapses the other apps
                sectionHolder.itemView.setOnClickListener(v -> {
                    this.showExpanded = !this.showExpanded;
                    rebuildItems();
                });
            } else {
                // Both the drawable and the click listener are cleared because header holders are
                // reused for both section types.
                sectionHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                sectionHolder.itemView.setOnClickListener(null);
            }
        } else {
            SelectableAppViewHolder appHolder = (SelectableAppViewHolder) holder;
            SelectableApp app = ((AppItem) item).app;
            AppInfo info = app.getAppInfo();
            String packageName = info.getPackageName();
            boolean isExcluded = this.excludedPackages.contains(packageName);
            Drawable icon = info.getIcon();
            ImageView iconView = appHolder.iconView;
            if (icon != null) {
                iconView.setImageDrawable(icon);
            } else {
                // With no icon in AppInfo, the placeholder is set only if the view is empty, shows
                // a vector drawable, or holds a BitmapDrawable without a bitmap. Any other
                // drawable already there stays until the async load replaces it.
                final boolean shouldSetDrawable = iconView.getDrawable() == null || iconView.getDrawable() instanceof androidx.vectordrawable.graphics.drawable.VectorDrawableCompat || (iconView.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iconView.getDrawable()).getBitmap() == null);
                if (shouldSetDrawable) iconView.setImageResource(2131165414);
                iconView.setTag(packageName);
                // The tag guards against a recycled holder showing another app's icon
                DrawableCache.loadDrawable(this.context, packageName, drawable -> {
                    if (packageName.equals(appHolder.iconView.getTag())) {
                        appHolder.iconView.setImageDrawable(drawable);
                    }
                });
            }
            CheckBox checkBox = appHolder.checkBox;
            // The old listener is detached first, so setChecked below cannot fire a listener bound
            // to the app this holder showed before.
            checkBox.setOnCheckedChangeListener(null);
            this.suppressListener = true;
            checkBox.setEnabled(!isExcluded);
            // Excluded apps always show checked. Otherwise checkedStates wins, and packages never
            // toggled fall back to the app's own flag.
            checkBox.setChecked(isExcluded || (Boolean) this.checkedStates.getOrDefault(packageName, app.isChecked()));
            this.suppressListener = false;
            appHolder.nameView.setText(info.getName());
            appHolder.nameView.setTextColor(isExcluded ? 0xFF888888 : 0xFF000000);
            if (!isExcluded) {
                // A new listener on each bind captures this row's package and app.
                checkBox.setOnCheckedChangeListener(new AppCheckListener(this, appHolder, packageName, app));
                // Tapping anywhere on the row toggles the checkbox, which goes through
                // AppCheckListener and its limit check.
                appHolder.itemView.setOnClickListener(v -> appHolder.checkBox.toggle());
            } else {
                // A recycled holder may still carry a selectable app's row click.
                appHolder.itemView.setOnClickListener(null);
            }
        }
    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        return viewType == 0 ? new SectionViewHolder(inflater.inflate(2131427434, parent, false)) : new SelectableAppViewHolder(inflater.inflate(2131427435, parent, false));
    }

    /**
     * Keeps the apps whose lowercased name contains keyword, in input order. The keyword itself is
     * not lowercased here, so the caller must lowercase it for a case-insensitive match. An empty
     * keyword matches every app.
     */
    public static ArrayList filterApps(ArrayList apps, String keyword) {
        ArrayList result = new ArrayList();
        for (Object o : apps) {
            SelectableApp app = (SelectableApp) o;
            if (app.getAppInfo().getName().toLowerCase().contains(keyword)) {
                result.add(app);
            }
        }
        return result;
    }

    public final void rebuildItems() {
        // Example: 3 recommended and 10 other apps, collapsed and not searching, gives a header, 3
        // rows and a header, so 5 items. Expanded or searching gives 15.
        this.displayItems.clear();
        // An empty section gets no header.
        if (!this.recommendedApps.isEmpty()) {
            this.displayItems.add(new SectionHeader(this.searchMode ? "搜索结果 - 推荐守护应用" : "推荐守护应用", 0));
            for (Object app : this.recommendedApps) {
                this.displayItems.add(new AppItem((SelectableApp) app));
            }
        }
        if (!this.otherApps.isEmpty()) {
            String title;
            title = this.searchMode ? "搜索结果 - 其他应用（谨慎添加）" : "其他应用（谨慎添加）";
            this.displayItems.add(new SectionHeader(title, 1));
            // When collapsed, the other apps are hidden but their header stays, so it can still be
            // tapped.
            if (this.searchMode || this.showExpanded) {
                for (Object app : this.otherApps) {
                    this.displayItems.add(new AppItem((SelectableApp) app));
                }
            }
        }
        // A full refresh, because the list is rebuilt from scratch rather than diffed.
        notifyDataSetChanged();
    }
}
