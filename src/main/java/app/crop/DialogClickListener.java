/*
 * Handles a dialog click by switching on kind, with target cast to whatever that kind acts on. The
 * kinds queue a plan task, switch a report's week range, clear the excluded-package record, open
 * the permission screen, request a share token, run a Runnable, finish an Activity, or run a
 * BackgroundTask. The click index i is read only by kinds 2 and 5. A target whose type does not
 * match its kind throws ClassCastException on the click, not at construction.
 */
package app.crop;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.lorvolia.app.ActivityHolder;
import com.lorvolia.app.AddPlanActivity;
import com.lorvolia.app.AddPlanTask;
import com.lorvolia.app.ApiClient;
import com.lorvolia.app.BackgroundTask;
import com.lorvolia.app.BehaviorReportActivity;
import com.lorvolia.app.ExcludedPackageListActivity;
import com.lorvolia.app.HomeFragment;
import com.lorvolia.app.PermissionActivity;
import com.lorvolia.app.ProfileFragment;
import com.lorvolia.app.util.PackageWhitelist;

import java.util.HashSet;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Fixed at construction; 0 and any value above 7 fall to the default branch.
     */
    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object obj = this.target;
        switch (this.kind) {
            case 1:
                AddPlanActivity addPlanActivity = (AddPlanActivity) obj;
                addPlanActivity.executor.execute(new AddPlanTask(addPlanActivity, 3));
                return;
            case 2:
                BehaviorReportActivity behaviorReportActivity = (BehaviorReportActivity) obj;
                // i is the chosen item's position and must be a valid index into both weekTypes
                // and rangeLabels, which are read in parallel.
                behaviorReportActivity.weekType = behaviorReportActivity.weekTypes[i];
                behaviorReportActivity.rangeText.setText(behaviorReportActivity.rangeLabels[i]);
                behaviorReportActivity.loadReport(behaviorReportActivity.weekType);
                return;
            case 3:
                ExcludedPackageListActivity excludedPackageListActivity = (ExcludedPackageListActivity) obj;
                HashSet hashSet = PackageWhitelist.excludedPackages;
                // The shared set is emptied before a copy of it is stored, so the preference
                // receives an empty set; without prefs only the in-memory state is reset.
                hashSet.clear();
                SharedPreferences prefs = PackageWhitelist.prefs;
                if (prefs != null) {
                    prefs.edit().putStringSet("excluded_packages", new HashSet(hashSet)).apply();
                }
                PackageWhitelist.lastPackage = null;
                Toast.makeText(excludedPackageListActivity, "已清空异常拦截记录", Toast.LENGTH_SHORT).show();
                return;
            case 4:
                HomeFragment homeFragment = (HomeFragment) obj;
                homeFragment.getClass();
                homeFragment.startActivity(new Intent(homeFragment.getActivity(), PermissionActivity.class));
                return;
            case 5:
                ProfileFragment profileFragment = (ProfileFragment) obj;
                profileFragment.getClass();
                // Item 0 sends week_offset=-1 and any other item sends 0; the reply is handled by
                // an ActivityHolder built over the fragment with the value 4.
                String buildUrl = "https://www.schedule.example/api/v2/share-token?week_offset=" + (i == 0 ? -1 : 0);
                ActivityHolder activityHolder = new ActivityHolder(profileFragment, 4);
                ApiClient.enqueueGet(buildUrl, activityHolder);
                return;
            case 6:
                Runnable runnable = (Runnable) obj;
                // A null Runnable makes the click do nothing.
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            case 7:
                ((Activity) obj).finish();
                return;
            // Every kind outside 1 to 7 lands here and needs a BackgroundTask target.
            default:
                ((BackgroundTask) obj).run();
                return;
        }
    }
}
