/*
 * Carries up to three untyped values and a kind, and run casts them to the types that kind needs,
 * so callers must pass matching objects or the casts fail. Kinds 2, 4, 5 and 6 act on views or
 * start screens directly, while kind 3 reads the database and then posts its own UI step.
 */
package com.lorvolia.app;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.RuleEntity;
import com.lorvolia.app.model.UsageInterceptApp;

import java.util.ArrayList;

/**
 * Posted task of the app; kind picks how a, b and c are read:
 * <p>2: AccessibilityMonitorService, package, allowed minutes: the overlay again, over the limit
 * <p>3: AddRuleActivity, AppDatabase, rule id: loads the rule being edited (database executor)
 * <p>4: UsageDataCallback, app list, selected index: fills ChartActivity's app chips
 * <p>5: CustomQuoteActivity, quote count, switch: the custom quotes switch needs one quote
 * <p>other (6): PermissionActivity, hint, image id: the floating guide over the settings page
 */
public final class ScreenTask implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;
    public final Object c;

    public ScreenTask(Object a, Object b, Object c, int kind) {
        this.kind = kind;
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                ((AccessibilityMonitorService) a).showOverlay((String) b, true, (Integer) c);
                return;
            case 3: {
                AddRuleActivity activity = (AddRuleActivity) a;
                RuleEntity rule = ((AppDatabase) b).interceptionRuleDao().getRuleById((Integer) c);
                // If no rule has that id, the screen's fields are left as they were and nothing is
                // posted.
                if (rule == null) return;
                // As AddRuleResultCallback fills them: A fields hold names, B fields packages.
                activity.packageNameA = rule.sourceApp;
                activity.packageNameB = rule.sourcePkg;
                activity.appNameA = rule.targetApp;
                activity.appNameB = rule.targetPkg;
                // The fields are written on this thread, and the screen itself is updated only
                // through runOnUiThread.
                activity.runOnUiThread(new AddRuleRunnable(activity, 1));
                return;
            }
            case 4: {
                ChartActivity activity = ((UsageDataCallback) a).activity;
                ArrayList apps = (ArrayList) b;
                int selected = (Integer) c;
                // appItems is refilled in place rather than replaced, so anything holding that
                // list object sees the new apps.
                activity.appItems.clear();
                activity.appItems.addAll(apps);
                for (int i = 0; i < apps.size(); i++) {
                    ((UsageInterceptApp) apps.get(i)).isSelected = i == selected;
                }
                // The same value goes into both the adapter's selectedCount and the screen's
                // selectedIndex, so the two agree after this step.
                activity.appAdapter.selectedCount = activity.selectedIndex = selected;
                activity.appAdapter.notifyDataSetChanged();
                return;
            }
            case 5: {
                CustomQuoteActivity activity = (CustomQuoteActivity) a;
                CompoundButton button = (CompoundButton) c;
                // Custom quotes can only be switched on once there is at least one.
                if ((Integer) b <= 0 && button.isChecked()) {
                    button.setChecked(false);
                    Toast.makeText(activity, "请先添加自定义语录", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default: {
                PermissionActivity activity = (PermissionActivity) a;
                Intent intent = new Intent(activity, FloatingGuideActivity.class);
                intent.putExtra("extra_hint", (String) b);
                // The image id is sent as an Integer extra, so c must be a non-null Integer.
                intent.putExtra("extra_image", (Integer) c);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        }
    }
}
