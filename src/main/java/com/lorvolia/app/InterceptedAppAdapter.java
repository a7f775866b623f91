/*
 * A RecyclerView adapter that lists the intercepted apps, each row showing the app's icon, name,
 * block count and estimated minutes saved. removeApp takes an app out of every place it is kept:
 * the adapter list and view, DispatchHolder's stored key and package set, the InterceptedApps JSON
 * in InterceptPrefs, and the shared InterceptCache lists. It then calls UserSession.refresh and,
 * when a HomeFragment holder is set, saves the list and stops the guard once no app is left.
 */
package com.lorvolia.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvolia.app.util.DispatchHolder;
import com.lorvolia.app.util.GuardAppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class InterceptedAppAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
    public Context context;
    /**
     * A list of AppInfo. getItemCount treats null as empty, but onBindViewHolder and removeApp
     * expect it to be set.
     */
    public ArrayList apps;
    /**
     * Optional. When null, removeApp skips the fragment save, the log call and the guard stop.
     */
    public FragmentRefHolder callback;

    public final void removeApp(AppInfo appInfo) {
        // indexOf relies on AppInfo.equals. An app that is not in the list turns the whole method
        // into a no-op.
        int index = this.apps.indexOf(appInfo);
        if (index != -1) {
            this.apps.remove(index);
            notifyItemRangeRemoved(index, 1);
            Context context = this.context;
            // DispatchHolder exposes its SharedPreferences as first and a HashSet of package names
            // as second. Both drop this package before saveCustomApps is called.
            DispatchHolder dispatchHolder = DispatchHolder.getInstance(context);
            String packageName = appInfo.getPackageName();
            ((SharedPreferences) dispatchHolder.first).edit().remove(DispatchHolder.prefixKey(packageName)).apply();
            ((HashSet) dispatchHolder.second).remove(packageName);
            dispatchHolder.saveCustomApps();
            // Drop the app from the stored intercepted list
            String removedPackage = appInfo.getPackageName();
            SharedPreferences sharedPreferences = context.getSharedPreferences("InterceptPrefs", Context.MODE_PRIVATE);
            String json = sharedPreferences.getString("InterceptedApps", "[]");
            Gson gson = new Gson();
            // The default "[]" parses to an empty list when the key is absent. Only the first
            // stored entry with a matching package name is removed.
            List list = (List) gson.fromJson(json, new TypeToken<List<AppInfo>>() {}.getType());
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (((AppInfo) list.get(i)).getPackageName().equals(removedPackage)) {
                        list.remove(i);
                        break;
                    }
                }
                String updatedJson = gson.toJson(list);
                sharedPreferences.edit().putString("InterceptedApps", updatedJson).apply();
            }
            // Both shared caches are emptied rather than edited in place before
            // UserSession.refresh is called.
            InterceptCache.blockedPackages.clear();
            InterceptCache.installedApps.clear();
            UserSession.refresh(context);
            // Read once, after the removal, and used below to decide whether to stop the guard.
            boolean nowEmpty = this.apps.isEmpty();
            FragmentRefHolder fragmentRefHolder = this.callback;
            if (fragmentRefHolder != null) {
                ArrayList arrayList = this.apps;
                HomeFragment homeFragment = fragmentRefHolder.fragment;
                Context homeContext = homeFragment.requireContext();
                SharedPreferences.Editor editor = homeContext.getSharedPreferences("InterceptPrefs", Context.MODE_PRIVATE).edit();
                // Writes the adapter's current list over InterceptedApps, replacing the value
                // saved a few lines above.
                editor.putString("InterceptedApps", new Gson().toJson(arrayList));
                editor.apply();
                homeFragment.logToFile();
                if (nowEmpty) {
                    GuardAppUtils.stopGuard(homeFragment.requireContext(), null, false);
                    GuardAppUtils.refreshGuardButton((Button) homeFragment.requireView().findViewById(R.id.btnToggleGuard), homeFragment.requireContext());
                }
            }
        }
    }

    @Override
    public final int getItemCount() {
        ArrayList arrayList = this.apps;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        InterceptedAppViewHolder appHolder = (InterceptedAppViewHolder) holder;
        AppInfo appInfo = (AppInfo) this.apps.get(position);
        TextView textView = appHolder.nameView;
        ImageView imageView = appHolder.iconView;
        textView.setText(appInfo.getName());
        long cancelTotal = appInfo.getCancelTotal();
        // The saving is the average duration from UserSession times the block count. For example,
        // 3 times 12 blocks shows 36.
        long duration_min = UserSession.getAvgDurationMin() * cancelTotal;
        appHolder.savingView.setText("预计节省 " + duration_min + "MINS");
        appHolder.blockCountView.setText("阻止 " + cancelTotal + "x");
        try {
            imageView.setImageDrawable(this.context.getPackageManager().getApplicationIcon(appInfo.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            imageView.setImageResource(R.drawable.ic_launcher);
        }
        View itemView = appHolder.itemView;
        // Listeners are rebuilt on every bind, so each one refers to the AppInfo currently shown
        // in that row.
        itemView.setOnLongClickListener(new ItemLongClickListener(this, appInfo, 1));
        itemView.setOnClickListener(new app.image.ActionClickListener(this, appInfo, 7));
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_header_top2, parent, false);
        InterceptedAppViewHolder appHolder = new InterceptedAppViewHolder(itemView);
        appHolder.iconView = itemView.findViewById(R.id.imgAppIcon);
        appHolder.nameView = itemView.findViewById(R.id.tvAppName);
        appHolder.blockCountView = itemView.findViewById(R.id.block_count_txt);
        appHolder.savingView = itemView.findViewById(R.id.time_saving);
        return appHolder;
    }
}
