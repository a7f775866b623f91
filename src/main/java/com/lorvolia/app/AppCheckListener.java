/*
 * Enforces the selection limit for one app row's checkbox. A tick that would reach the adapter's
 * maxSelect is undone and reported with a throttled toast. Any other change is stored both in the
 * adapter's checkedStates map and on the SelectableApp.
 */
package com.lorvolia.app;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.lorvolia.app.model.SelectableApp;

import java.util.Collection;

public final class AppCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SelectableApp app;
    public final String packageName;
    public final SelectableAppViewHolder holder;
    public final AppListAdapter adapter;

    public AppCheckListener(AppListAdapter adapter, SelectableAppViewHolder holder, String packageName, SelectableApp app) {
        this.adapter = adapter;
        this.holder = holder;
        this.packageName = packageName;
        this.app = app;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This flag is set while the adapter or this listener changes a checkbox in code, so those
        // changes are not taken as user picks.
        if (adapter.suppressListener) return;
        // Excluded packages count toward the limit. Example: with maxSelect 5, two excluded and
        // three checked gives 3 + 2 = 5 ≥ 5, so the tick is reverted. Unchecking is never blocked.
        if (isChecked && ((Collection<Boolean>) adapter.checkedStates.values()).stream().filter(b -> b).count() + adapter.excludedPackages.size() >= adapter.maxSelect) {
            adapter.suppressListener = true;
            holder.checkBox.setChecked(false);
            adapter.suppressListener = false;
            if (!adapter.limitToastShown) {
                adapter.limitToastShown = true;
                Toast.makeText(adapter.context, "最多只能选择 " + adapter.maxSelect + " 个应用", Toast.LENGTH_SHORT).show();
                // The toast can show again one second later; until then, rejected ticks are
                // silent.
                adapter.handler.postDelayed(() -> adapter.limitToastShown = false, 1000);
            }
            return;
        }
        adapter.checkedStates.put(packageName, isChecked);
        app.setChecked(isChecked);
    }
}
