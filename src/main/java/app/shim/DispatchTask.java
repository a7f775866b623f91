/*
 * Runs one of many small app actions as a single Runnable, picked by an integer kind, each casting
 * a shared target and argument to the types that kind expects. Some kinds run Room queries or
 * updates, and these must run off the main thread. Others touch views, adapters or activities, and
 * these must run on the UI thread. Several background kinds finish by posting a follow-up task to
 * the UI thread; case 3 does this by posting a new DispatchTask of kind 2 with the saved rule.
 * Shared state lives in the passed activities, fragments, services and adapters, which the tasks
 * read and change in place.
 */
package app.shim;

import okhttp3.Response;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/*
import androidx.activity.E_2;
*/
import androidx.fragment.app.Fragment;

import app.core.InterceptionRuleDao;
import app.core.CustomQuoteDao;
import app.core.DailyPlanDao;
import app.core.EntityInsertAdapter;
import app.core.InterceptStats;
import app.core.ModifyStatement;
import app.core.PackageCounter;
import app.image.EntryListAdapter;

/*
import base.BaseActivity;
*/

import androidx.room.util.CursorUtil;

import app.core.InterceptEventDao;

import androidx.room.RoomSQLiteQuery;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorvolia.app.TaskHandler;

import com.lorvolia.app.ActivityHolder;
import com.lorvolia.app.AddRuleActivity;
import com.lorvolia.app.AddRuleRunnable;
import com.lorvolia.app.AppInfo;
import com.lorvolia.app.AppListAdapter;
import com.lorvolia.app.AuthActivity;
import com.lorvolia.app.BehaviorReportActivity;
import com.lorvolia.app.ChartActivity;
import com.lorvolia.app.CustomQuoteActivity;
import com.lorvolia.app.EditProfileActivity;
import com.lorvolia.app.FormTextWatcher;
import com.lorvolia.app.HomeDataCallback;
import com.lorvolia.app.HomeFragment;
import com.lorvolia.app.ListLoadTask;
import com.lorvolia.app.PauseOverlayService;
import com.lorvolia.app.PickAppActivity;
import com.lorvolia.app.PlanActionClickListener;
import com.lorvolia.app.PlanFragment;
import com.lorvolia.app.PlanOverlayService;
import com.lorvolia.app.ProUpgradeActivity;
import com.lorvolia.app.ProUpgradeCallback;
import com.lorvolia.app.ProfileFragment;
import com.lorvolia.app.ProfileRequestCallback;
import com.lorvolia.app.RecordListFragment;
import com.lorvolia.app.ScreenTask;
import com.lorvolia.app.SelectAppActivity;
import com.lorvolia.app.StatsRefreshTask;
import com.lorvolia.app.UsageDataCallback;
import com.lorvolia.app.UsageUpdateTask;
import com.lorvolia.app.UserSession;
import com.lorvolia.app.WebViewActivity;
import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.database.AppDatabase_Impl;
import com.lorvolia.app.model.DailyPlanOverlayData;
import com.lorvolia.app.model.DailyPlanOverlayLite;
import com.lorvolia.app.model.RuleEntity;
import com.lorvolia.app.model.SelectableApp;
import com.lorvolia.app.model.UsageAppData;
import com.lorvolia.app.model.UserInfo;
import com.lorvolia.app.util.AppLaunchHelper;
import com.lorvolia.app.util.DrawableCache;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.ThreadUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/** Runs one of several small tasks, chosen by {@code kind}, on a target with one argument. */
public final class DispatchTask implements Runnable {
    /**
     * The kind value decides the types of target and arg; a mismatch fails with a
     * ClassCastException inside run. Any kind outside 0 to 28 falls through to the delete in the
     * default case, and so does kind 1, whose library branch is kept out of the compile.
     */
    public final int kind;
    /**
     * The object the chosen kind acts on, such as an activity, fragment, callback, service or DAO.
     * It is cast in run to the type that kind needs.
     */
    public final Object target;
    /**
     * The single input for the chosen kind, such as a database, entity, list, response, message or
     * view. Some kinds cast it to a boxed or collection type, and a null there fails on first use.
     */
    public final Object arg;

    /**
     * Stores the three values and does no work; nothing runs until run is called, on whatever
     * thread the caller posts this task to.
     */
    public DispatchTask(Object target, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    /**
     * Runs exactly one branch and returns. Threading is up to the caller: database kinds run
     * blocking queries, and view kinds change widgets directly.
     */
    @Override
    public final void run() {
        // Every case either returns or, in the two transaction cases, leaves through a finally
        // block, so no branch falls into the next.
        switch (this.kind) {
            case 0:
                ((androidx.core.content.res.ResourcesCompat.FontCallback) this.target).onFontRetrieved((Typeface) this.arg);
                return;
            /* Library copy (androidx.activity.ComponentActivity back-invoker lifecycle observer), not reached by the app; kept out of the compile.
            case 1:
                BaseActivity baseActivity = (BaseActivity) this.target;
                E_2 backDispatcher = (E_2) this.arg;
                androidx.activity.h backObserver = new androidx.activity.h(backDispatcher, baseActivity);
                baseActivity.dispatcher.addCallback(backObserver);
                return;
            */
            case 2:
                AddRuleActivity addRuleActivity = (AddRuleActivity) this.target;
                // The result intent carries the saved rule's id and both sides.
                Toast.makeText(addRuleActivity, "关联已生效", Toast.LENGTH_SHORT).show();
                // An empty Intent is enough because it only carries extras back to the caller
                // through setResult.
                Intent intent = new Intent();
                RuleEntity ruleEntity = (RuleEntity) this.arg;
                intent.putExtra("ruleId", ruleEntity.id);
                intent.putExtra("sourceApp", ruleEntity.sourceApp);
                intent.putExtra("sourcePkg", ruleEntity.sourcePkg);
                intent.putExtra("targetApp", ruleEntity.targetApp);
                intent.putExtra("targetPkg", ruleEntity.targetPkg);
                addRuleActivity.setResult(Activity.RESULT_OK, intent);
                addRuleActivity.finish();
                return;
            case 3:
                // Saves a rule on the calling thread, then posts kind 2 to the UI thread with the
                // stored entity so the screen can confirm and close.
                AddRuleActivity ruleActivity = (AddRuleActivity) this.target;
                AppDatabase ruleDatabase = (AppDatabase) this.arg;
                // Stays null only when an edit targets a missing id; the null check at the end of
                // this case relies on that.
                RuleEntity savedRule;
                // A positive ruleId means an existing rule is being edited; if no row with that id
                // exists, nothing is written and case 2 is not posted.
                if (ruleActivity.ruleId > 0) {
                    savedRule = ruleDatabase.interceptionRuleDao().getRuleById(ruleActivity.ruleId);
                    if (savedRule != null) {
                        savedRule.targetApp = ruleActivity.appNameA;
                        savedRule.targetPkg = ruleActivity.appNameB;
                        ruleDatabase.interceptionRuleDao().updateRule(savedRule);
                        AppLaunchHelper.registerPackage(savedRule.sourcePkg, savedRule.targetPkg);
                    }
                } else {
                    // A new rule first counts all stored rules. The cap is checked before looking
                    // for a rule with the same source, so at 30 rows even a change to an existing
                    // source's rule takes the refusal path.
                    InterceptionRuleDao ruleDao = ruleDatabase.interceptionRuleDao();
                    RoomSQLiteQuery countQuery = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM interception_rules", 0);
                    AppDatabase_Impl countDatabase = (AppDatabase_Impl) ruleDao.database;
                    countDatabase.assertNotSuspendingTransaction();
                    Cursor countCursor = countDatabase.query(countQuery);
                    int ruleCount;
                    try {
                        // An empty result leaves the count at 0. The finally block closes the
                        // cursor and releases the pooled query even if reading throws.
                        ruleCount = countCursor.moveToFirst() ? countCursor.getInt(0) : 0;
                    } finally {
                        countCursor.close();
                        countQuery.release();
                    }
                    // No more than 30 rules may be stored
                    if (ruleCount >= 30) {
                        // The limit path posts AddRuleRunnable kind 0 to the UI thread and returns
                        // without saving or posting kind 2.
                        ruleActivity.runOnUiThread(new AddRuleRunnable(ruleActivity, 0));
                        return;
                    }
                    // Looks up rules whose sourcePkg equals packageNameB; a null name is bound as
                    // SQL NULL, which matches no row under "=".
                    InterceptionRuleDao sourceDao = ruleDatabase.interceptionRuleDao();
                    String sourcePkgArg = ruleActivity.packageNameB;
                    RoomSQLiteQuery sourceQuery = RoomSQLiteQuery.acquire("SELECT * FROM interception_rules WHERE sourcePkg = ?", 1);
                    if (sourcePkgArg == null) {
                        sourceQuery.bindNull(1);
                    } else {
                        sourceQuery.bindString(1, sourcePkgArg);
                    }
                    AppDatabase_Impl sourceDatabase = (AppDatabase_Impl) sourceDao.database;
                    sourceDatabase.assertNotSuspendingTransaction();
                    Cursor sourceCursor = sourceDatabase.query(sourceQuery);
                    ArrayList existingRules;
                    try {
                        int idColumn = CursorUtil.getColumnIndexOrThrow(sourceCursor, "id");
                        int sourceAppColumn = CursorUtil.getColumnIndexOrThrow(sourceCursor, "sourceApp");
                        int sourcePkgColumn = CursorUtil.getColumnIndexOrThrow(sourceCursor, "sourcePkg");
                        int targetAppColumn = CursorUtil.getColumnIndexOrThrow(sourceCursor, "targetApp");
                        int targetPkgColumn = CursorUtil.getColumnIndexOrThrow(sourceCursor, "targetPkg");
                        int createdTimeColumn = CursorUtil.getColumnIndexOrThrow(sourceCursor, "createdTime");
                        // Each row becomes a RuleEntity; the id is set after construction because
                        // the constructor takes only the five data columns.
                        existingRules = new ArrayList(sourceCursor.getCount());
                        while (sourceCursor.moveToNext()) {
                            String sourceApp = sourceCursor.isNull(sourceAppColumn) ? null : sourceCursor.getString(sourceAppColumn);
                            String sourcePkg = sourceCursor.isNull(sourcePkgColumn) ? null : sourceCursor.getString(sourcePkgColumn);
                            String targetApp = sourceCursor.isNull(targetAppColumn) ? null : sourceCursor.getString(targetAppColumn);
                            String targetPkg = sourceCursor.isNull(targetPkgColumn) ? null : sourceCursor.getString(targetPkgColumn);
                            long createdTime = sourceCursor.getLong(createdTimeColumn);
                            RuleEntity rule = new RuleEntity(sourceApp, sourcePkg, targetApp, targetPkg, createdTime);
                            rule.id = sourceCursor.getInt(idColumn);
                            existingRules.add(rule);
                        }
                    } finally {
                        sourceCursor.close();
                        sourceQuery.release();
                    }
                    // If rules for this source already exist, only the first returned row is
                    // updated with the new target fields; any other matching rows are left as they
                    // are.
                    if (!existingRules.isEmpty()) {
                        savedRule = (RuleEntity) existingRules.get(0);
                        savedRule.targetApp = ruleActivity.appNameA;
                        savedRule.targetPkg = ruleActivity.appNameB;
                        ruleDatabase.interceptionRuleDao().updateRule(savedRule);
                        AppLaunchHelper.registerPackage(savedRule.sourcePkg, savedRule.targetPkg);
                    } else {
                        // The constructor order is sourceApp, sourcePkg, targetApp, targetPkg,
                        // createdTime, so packageNameA fills sourceApp and packageNameB fills
                        // sourcePkg, matching the lookup above.
                        savedRule = new RuleEntity(ruleActivity.packageNameA, ruleActivity.packageNameB, ruleActivity.appNameA, ruleActivity.appNameB, System.currentTimeMillis());
                        InterceptionRuleDao insertDao = ruleDatabase.interceptionRuleDao();
                        AppDatabase_Impl insertDatabase = (AppDatabase_Impl) insertDao.database;
                        insertDatabase.assertNotSuspendingTransaction();
                        // The insert runs in its own transaction. endTransaction in finally
                        // commits only if setTransactionSuccessful was reached, and otherwise
                        // rolls back.
                        insertDatabase.beginTransaction();
                        long insertedId;
                        try {
                            insertedId = ((EntityInsertAdapter) insertDao.insertAdapter).insertAndReturnId(savedRule);
                            insertDatabase.setTransactionSuccessful();
                        } finally {
                            insertDatabase.endTransaction();
                        }
                        // The row id returned by insert is narrowed to int so the entity sent back
                        // carries its new key; for example, row id 7 gives rule.id 7.
                        savedRule.id = (int) insertedId;
                        AppLaunchHelper.registerPackage(savedRule.sourcePkg, savedRule.targetPkg);
                    }
                }
                // Both update paths and the insert path set savedRule and call registerPackage
                // before reaching here, so kind 2 is posted only after the rule is stored.
                if (savedRule != null) ruleActivity.runOnUiThread(new DispatchTask(ruleActivity, savedRule, 2));
                return;
            case 4:
                // Reads one page of rules, newest first, and hands it to ListLoadTask kind 0 on
                // the UI thread.
                RecordListFragment recordListFragment = (RecordListFragment) this.target;
                InterceptionRuleDao pageDao = ((AppDatabase) this.arg).interceptionRuleDao();
                // Pages hold 10 rows. For example, currentPage 2 gives offset 20, which skips the
                // 20 highest ids and returns the next 10 at most.
                int offset = recordListFragment.currentPage * 10;
                RoomSQLiteQuery pageQuery = RoomSQLiteQuery.acquire("SELECT * FROM interception_rules ORDER BY id DESC LIMIT ? OFFSET ?", 2);
                pageQuery.bindLong(1, 10);
                pageQuery.bindLong(2, offset);
                AppDatabase_Impl pageDatabase = (AppDatabase_Impl) pageDao.database;
                pageDatabase.assertNotSuspendingTransaction();
                Cursor pageCursor = pageDatabase.query(pageQuery);
                ArrayList pageRules;
                try {
                    int idColumn = CursorUtil.getColumnIndexOrThrow(pageCursor, "id");
                    int sourceAppColumn = CursorUtil.getColumnIndexOrThrow(pageCursor, "sourceApp");
                    int sourcePkgColumn = CursorUtil.getColumnIndexOrThrow(pageCursor, "sourcePkg");
                    int targetAppColumn = CursorUtil.getColumnIndexOrThrow(pageCursor, "targetApp");
                    int targetPkgColumn = CursorUtil.getColumnIndexOrThrow(pageCursor, "targetPkg");
                    int createdTimeColumn = CursorUtil.getColumnIndexOrThrow(pageCursor, "createdTime");
                    pageRules = new ArrayList(pageCursor.getCount());
                    while (pageCursor.moveToNext()) {
                        String sourceApp = pageCursor.isNull(sourceAppColumn) ? null : pageCursor.getString(sourceAppColumn);
                        String sourcePkg = pageCursor.isNull(sourcePkgColumn) ? null : pageCursor.getString(sourcePkgColumn);
                        String targetApp = pageCursor.isNull(targetAppColumn) ? null : pageCursor.getString(targetAppColumn);
                        String targetPkg = pageCursor.isNull(targetPkgColumn) ? null : pageCursor.getString(targetPkgColumn);
                        long createdTime = pageCursor.getLong(createdTimeColumn);
                        RuleEntity rule = new RuleEntity(sourceApp, sourcePkg, targetApp, targetPkg, createdTime);
                        rule.id = pageCursor.getInt(idColumn);
                        pageRules.add(rule);
                    }
                } finally {
                    pageCursor.close();
                    pageQuery.release();
                }
                // Rows are read whether or not the fragment is added; when it is not, the page
                // is dropped instead of being posted to the UI thread.
                if (recordListFragment.isAdded()) {
                    recordListFragment.requireActivity().runOnUiThread(new ListLoadTask(recordListFragment, pageRules, 0));
                }
                return;
            case 5:
                // Removes one rule from the list on the UI thread. It finds the rule by list
                // equality, so the arg need not be the same instance if RuleEntity defines equals.
                RecordListFragment recordFragment = (RecordListFragment) this.target;
                EntryListAdapter ruleAdapter = recordFragment.adapter;
                ArrayList ruleItems = (ArrayList) ruleAdapter.items;
                // A rule not in the list gives -1, which skips the adapter change, but the
                // empty-state refresh below still runs.
                int removedIndex = ruleItems.indexOf((RuleEntity) this.arg);
                if (removedIndex >= 0) {
                    ruleItems.remove(removedIndex);
                    ruleAdapter.notifyItemRangeRemoved(removedIndex, 1);
                    // Rebinds every row after the gap so position-based content stays right. For
                    // example, removing index 1 from 5 items leaves 4 and marks positions 1 to 3
                    // as changed.
                    ruleAdapter.notifyItemRangeChanged(removedIndex, ruleItems.size() - removedIndex);
                }
                recordFragment.refreshEmptyState();
                return;
            case 6:
                // Network-failure path on an auth screen: hides the loading dialog, shows a fixed
                // message through the handler's second field, and turns the passed button back on
                // so the user can retry.
                TaskHandler taskHandler = (TaskHandler) this.target;
                GuardAppUtils.dismissLoading();
                Toast.makeText((AuthActivity) taskHandler.second, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                ((TextView) this.arg).setEnabled(true);
                return;
            case 7:
                BehaviorReportActivity reportActivity = (BehaviorReportActivity) this.target;
                Toast.makeText(reportActivity, (String) this.arg, Toast.LENGTH_SHORT).show();
                return;
            case 8:
                // Applies a usage list on the UI thread. The content is compared first, so the
                // adapter is told to redraw only when the list changed.
                ChartActivity chartActivity = ((UsageDataCallback) this.target).activity;
                ArrayList usageList = chartActivity.appUsageList;
                ArrayList newUsageList = (ArrayList) this.arg;
                if (!usageList.equals(newUsageList)) {
                    usageList.clear();
                    usageList.addAll(newUsageList);
                    chartActivity.appUsageAdapter.notifyDataSetChanged();
                }
                // The first entry drives the detail panel. Its average is formatted to two
                // decimals in the default locale, so 12.345 shows as "12.35 min".
                if (!usageList.isEmpty()) {
                    UsageAppData topApp = (UsageAppData) usageList.get(0);
                    ChartActivity.showAppDetail(chartActivity, topApp);
                    chartActivity.avgUsageText.setText(String.format("%.2f min", topApp.getAvgUsageMinutes()));
                    return;
                }
                // An empty list clears the detail panel with null and shows "--" as the average.
                ChartActivity.showAppDetail(chartActivity, null);
                chartActivity.avgUsageText.setText("--");
                return;
            case 9:
                UsageDataCallback usageCallback = (UsageDataCallback) this.target;
                // Uses the response's "message" field when it is present, and otherwise a fixed
                // fallback text.
                String errorMessage = ((JSONObject) this.arg).optString("message", "获取数据失败");
                Toast.makeText(usageCallback.activity, errorMessage, Toast.LENGTH_SHORT).show();
                return;
            case 10:
                // Appends one loaded page of quotes. A page of fewer than 10 entries, or an empty
                // one, marks the list as fully loaded.
                CustomQuoteActivity quoteActivity = (CustomQuoteActivity) this.target;
                ArrayList loadedQuotes = (ArrayList) this.arg;
                if (!loadedQuotes.isEmpty()) {
                    EntryListAdapter quoteAdapter = quoteActivity.quoteAdapter;
                    ArrayList quoteItems = (ArrayList) quoteAdapter.items;
                    // New rows go after the current ones, so the insert range starts at the old
                    // size; for example, 10 old rows plus 4 new ones gives an insert at 10 with a
                    // count of 4.
                    int insertStart = quoteItems.size();
                    quoteItems.addAll(loadedQuotes);
                    quoteAdapter.notifyItemRangeInserted(insertStart, loadedQuotes.size());
                    quoteActivity.pageIndex++;
                    if (loadedQuotes.size() < 10) {
                        quoteActivity.loaded = true;
                    }
                } else {
                    quoteActivity.loaded = true;
                }
                quoteActivity.loading = false;
                quoteActivity.updateEmptyState();
                // Another page is requested here only when this page had items, loading is not
                // finished and fewer than 10 quotes are listed.
                if (loadedQuotes.isEmpty() || quoteActivity.loaded || ((ArrayList) quoteActivity.quoteAdapter.items).size() >= 10) {
                    return;
                }
                quoteActivity.loadQuotes();
                return;
            case 11:
                // Counts stored quotes on the calling thread, then passes the count and the switch
                // to ScreenTask kind 5 on the UI thread.
                CustomQuoteActivity switchActivity = (CustomQuoteActivity) this.target;
                int count = switchActivity.database.customQuoteDao().count();
                switchActivity.runOnUiThread(new ScreenTask(switchActivity, count, (CompoundButton) this.arg, 5));
                return;
            case 12:
                // The arg is a raw error body. If it is not valid JSON, or has no "message", the
                // fixed text set just below is shown.
                String errorBody = (String) this.arg;
                ProfileRequestCallback saveCallback = (ProfileRequestCallback) this.target;
                String saveMessage = "保存失败";
                try {
                    JSONObject errorJson = new JSONObject(errorBody);
                    if (errorJson.has("message")) {
                        saveMessage = errorJson.getString("message");
                    }
                } catch (Exception ignored) {
                }
                Toast.makeText(saveCallback.activity, "保存失败：" + saveMessage, Toast.LENGTH_SHORT).show();
                return;
            case 13:
                // Shows the IOException's own message after a fixed prefix; a null message appears
                // as "null".
                Toast.makeText(((ProfileRequestCallback) this.target).activity, "网络异常：" + ((IOException) this.arg).getMessage(), Toast.LENGTH_SHORT).show();
                return;
            case 14:
                Toast.makeText(((ProfileRequestCallback) this.target).activity, "请求失败，错误码：" + ((Response) this.arg).code(), Toast.LENGTH_SHORT).show();
                return;
            case 15:
                Toast.makeText(((ProfileRequestCallback) this.target).activity, (String) this.arg, Toast.LENGTH_SHORT).show();
                return;
            case 16:
                // Fills the profile screen from a fetched UserInfo. The nickname goes through
                // nonNullText before being stored and shown, while signature, moment and email are
                // set directly.
                ProfileRequestCallback profileCallback = (ProfileRequestCallback) this.target;
                UserInfo userInfo = (UserInfo) this.arg;
                EditProfileActivity profileActivity = profileCallback.activity;
                String displayName = profileActivity.nickname = EditProfileActivity.nonNullText(userInfo.nickname);
                profileActivity.avgDurationMin = userInfo.avgDurationMin;
                profileActivity.nicknameText.setText(displayName);
                profileActivity.durationText.setText(EditProfileActivity.formatDuration(profileActivity.avgDurationMin));
                profileActivity.signatureText.setText(userInfo.signature);
                profileActivity.momentText.setText(userInfo.shiningMoment);
                profileActivity.emailText.setText(userInfo.email);
                String avatarFull = userInfo.avatarFull;
                // A missing or empty avatar address shows a fixed drawable resource; otherwise
                // this case leaves the avatar view as it is.
                if (avatarFull == null || avatarFull.isEmpty()) {
                    profileActivity.avatarView.setImageResource(2131165400);
                }
                return;
            case 17:
                // Builds the home list on a worker thread. It loads intercepted apps, today's
                // per-package counts, icons and totals, then posts StatsRefreshTask to the main
                // handler.
                HomeFragment homeFragment = (HomeFragment) this.target;
                Context context = (Context) this.arg;
                List apps = GuardAppUtils.getInterceptedApps(context);
                PackageManager packageManager = context.getPackageManager();
                AppDatabase appDatabase = AppDatabase.getInstance(context);
                // Today's window runs from today's start up to, but not including, tomorrow's
                // start, matching the ">= ? AND < ?" bounds below.
                long dayStart = GuardAppUtils.dayStartMillisOffset(0);
                long dayEnd = GuardAppUtils.dayStartMillisOffset(1);
                InterceptEventDao statsDao = appDatabase.interceptEventDao();
                // Sums trigger, continue and cancel counts for each package. Column 0 is
                // package_name and columns 1 to 3 are the three sums, in that order.
                RoomSQLiteQuery statsQuery = RoomSQLiteQuery.acquire("SELECT package_name, SUM(trigger_count)  AS totalTrigger, SUM(continue_count) AS totalContinue, SUM(cancel_count)   AS totalCancel FROM intercept_events WHERE start_time >= ? AND start_time < ? GROUP BY package_name", 2);
                statsQuery.bindLong(1, dayStart);
                statsQuery.bindLong(2, dayEnd);
                AppDatabase_Impl statsDatabase = (AppDatabase_Impl) statsDao.database;
                statsDatabase.assertNotSuspendingTransaction();
                Cursor statsCursor = statsDatabase.query(statsQuery);
                ArrayList<PackageCounter> counters;
                try {
                    counters = new ArrayList<>(statsCursor.getCount());
                    while (statsCursor.moveToNext()) {
                        PackageCounter packageCounter = new PackageCounter();
                        if (statsCursor.isNull(0)) {
                            packageCounter.packageName = null;
                        } else {
                            packageCounter.packageName = statsCursor.getString(0);
                        }
                        packageCounter.triggerCount = statsCursor.getInt(1);
                        // The continue total is read but not kept; only trigger and cancel counts
                        // reach PackageCounter.
                        statsCursor.getInt(2);
                        packageCounter.cancelCount = statsCursor.getInt(3);
                        counters.add(packageCounter);
                    }
                } finally {
                    statsCursor.close();
                    statsQuery.release();
                }
                // Keyed by package name, so each package maps to one InterceptStats; a package
                // with no events today has no entry.
                HashMap statsByPackage = new HashMap();
                for (PackageCounter counter : counters) {
                    InterceptStats interceptStats = new InterceptStats();
                    interceptStats.triggerCount = counter.triggerCount;
                    interceptStats.cancelCount = counter.cancelCount;
                    statsByPackage.put(counter.packageName, interceptStats);
                }
                // Walks the list from the end so that removing an entry does not shift the indices
                // still to be visited.
                int index = apps.size() - 1;
                int savedMinutes = 0;
                int cancelTotal = 0;
                while (index >= 0) {
                    AppInfo appInfo = (AppInfo) apps.get(index);
                    String packageName = appInfo.getPackageName();
                    try {
                        // The app's own package is dropped from the list. For a package that is no
                        // longer installed, getApplicationInfo throws, and the outer catch keeps
                        // the entry with a fallback icon and no counts.
                        if (packageManager.getApplicationInfo(packageName, 0).packageName.equals(context.getPackageName())) {
                            apps.remove(index);
                        } else {
                            // Icons are cached by package name. Each row gets a mutableCopy, so
                            // changing one row's drawable leaves the cached one and other rows
                            // untouched.
                            LruCache iconCache = DrawableCache.drawableCache;
                            Drawable icon = (Drawable) iconCache.get(packageName);
                            if (icon != null) {
                                icon = DrawableCache.mutableCopy(icon);
                            } else {
                                // A cache miss loads the icon from the package manager and stores
                                // it. A missing package or null icon leaves icon null, which picks
                                // the fallback drawable below.
                                try {
                                    Drawable applicationIcon = context.getPackageManager().getApplicationIcon(packageName);
                                    if (applicationIcon != null) {
                                        iconCache.put(packageName, applicationIcon);
                                        icon = DrawableCache.mutableCopy(applicationIcon);
                                    } else {
                                        icon = null;
                                    }
                                } catch (PackageManager.NameNotFoundException notFound) {
                                    icon = null;
                                }
                            }
                            if (icon != null) {
                                appInfo.setIcon(icon);
                            } else {
                                appInfo.setIcon(androidx.core.content.ContextCompat.getDrawable(context, 2131165414));
                            }
                            // Packages without events count as 0 cancels. Each cancel is credited
                            // with the user's average duration; for example, an average of 15
                            // minutes and cancels of 3 and 2 give savedMinutes 75 and cancelTotal
                            // 5.
                            InterceptStats appStats = (InterceptStats) statsByPackage.get(packageName);
                            int appCancelCount = appStats != null ? appStats.cancelCount : 0;
                            savedMinutes += UserSession.getAvgDurationMin() * appCancelCount;
                            cancelTotal += appCancelCount;
                            appInfo.setCancelTotal(appCancelCount);
                        }
                    } catch (Exception lookupError) {
                        // Any lookup failure still keeps the app in the list, but with the
                        // fallback icon; its cancels are not added to the totals.
                        appInfo.setIcon(androidx.core.content.ContextCompat.getDrawable(context, 2131165414));
                    }
                    index--;
                }
                // Hands a new ArrayList holding the same AppInfo objects to the refresh task, so
                // later changes to the list structure here do not affect it.
                ArrayList appList = new ArrayList(apps);
                StatsRefreshTask refreshTask = new StatsRefreshTask(homeFragment, appList, savedMinutes, cancelTotal);
                ThreadUtils.mainHandler.post(refreshTask);
                return;
            case 18:
                // Sets the tip text, then fades it to full opacity over 300 ms; if alpha is
                // already 1.0, nothing visibly changes.
                HomeFragment tipFragment = (HomeFragment) this.target;
                tipFragment.tipText.setText((String) this.arg);
                tipFragment.tipText.animate().alpha(1.0f).setDuration(300L).start();
                return;
            case 19:
                // Handles a failed home request on the UI thread. The refresh runs first whatever
                // the code.
                HomeFragment dataFragment = ((HomeDataCallback) this.target).fragment;
                HomeFragment.refreshIfAttached(dataFragment);
                int responseCode = ((Response) this.arg).code();
                // A 401 logs the session out and posts the follow-up through UserSession, but only
                // while the fragment still has a context. Every other code shows a toast with its
                // number.
                if (responseCode == 401) {
                    Context fragmentContext = dataFragment.getContext();
                    if (fragmentContext != null) {
                        UserSession.logout(fragmentContext);
                        UserSession.postToMainThread(fragmentContext);
                    }
                    return;
                }
                GuardAppUtils.postToastSafely(dataFragment, "请求失败，错误码：" + responseCode);
                return;
            case 20:
                // Opens the behavior report in a WebViewActivity only while the fragment is added,
                // since requireContext would throw otherwise.
                Fragment profileFragment = (ProfileFragment) ((ActivityHolder) this.target).fragment;
                if (profileFragment.isAdded()) {
                    Intent reportIntent = new Intent(profileFragment.requireContext(), WebViewActivity.class);
                    reportIntent.putExtra("title", "行为报告");
                    // The viewer parameter is appended to the given address as-is, with no check
                    // on its form.
                    reportIntent.putExtra("url", ((String) this.arg) + "&viewer=me");
                    profileFragment.startActivity(reportIntent);
                }
                return;
            case 21:
                // Gathers today's figures for the paused package on a worker thread and posts them
                // to the service's handler as UsageUpdateTask kind 0.
                PauseOverlayService pauseService = (PauseOverlayService) this.target;
                // Usage is cut down to whole minutes; for example, 125,000 ms gives 2.
                int usageMinutes = (int) (GuardAppUtils.getUsageMillisToday(pauseService.getApplicationContext(), pauseService.packageName) / 60000L);
                long todayStart = GuardAppUtils.dayStartMillisOffset(0);
                long todayEnd = GuardAppUtils.dayStartMillisOffset(1);
                InterceptStats pauseStats = ((AppDatabase) this.arg).interceptEventDao().queryInterceptStats(todayStart, todayEnd, pauseService.packageName);
                int triggerCount = pauseStats.triggerCount;
                int cancelCount = pauseStats.cancelCount;
                // Saved time is the average duration times today's cancels; for example, an
                // average of 20 and 3 cancels give 60.
                int pausedSavedMinutes = UserSession.getAvgDurationMin() * cancelCount;
                pauseService.handler.post(new UsageUpdateTask(pauseService, usageMinutes, triggerCount, pausedSavedMinutes, cancelCount, 0));
                return;
            case 22:
                // Filters the pick list on each text change. An empty query restores all apps;
                // otherwise a name matches if it contains the query, ignoring case.
                FormTextWatcher textWatcher = (FormTextWatcher) this.target;
                String query = ((CharSequence) this.arg).toString();
                PickAppActivity pickActivity = (PickAppActivity) textWatcher.target;
                pickActivity.filteredApps.clear();
                if (query.isEmpty()) {
                    pickActivity.filteredApps.addAll(pickActivity.allApps);
                } else {
                    // Both sides are lowered with the default locale, so "Map" matches the query
                    // "ma".
                    String lowerQuery = query.toLowerCase();
                    for (AppInfo candidate : (ArrayList<AppInfo>) pickActivity.allApps) {
                        if (candidate.getName().toLowerCase().contains(lowerQuery)) {
                            pickActivity.filteredApps.add(candidate);
                        }
                    }
                }
                // The whole list is redrawn because the filtered list is rebuilt in place.
                pickActivity.appAdapter.notifyDataSetChanged();
                return;
            // Hands the loaded plan list to the fragment, which does the display work.
            case 23:
                ((PlanFragment) this.target).updatePlans((ArrayList) this.arg);
                return;
            case 24:
                // Rebuilds the plan overlay. The data is stored first so later clicks and reads
                // see the new plans, even if the container is missing.
                PlanOverlayService planService = (PlanOverlayService) this.target;
                DailyPlanOverlayData overlayData = (DailyPlanOverlayData) this.arg;
                planService.planData = overlayData;
                List<DailyPlanOverlayLite> overlayPlans = overlayData.plans;
                ViewGroup container = planService.buttonContainer;
                // With no container the rows are skipped, but the progress text below is still
                // updated. Old rows are always removed before new ones are added, so none are
                // shown twice.
                if (container != null) {
                    container.removeAllViews();
                    if (overlayPlans != null && !overlayPlans.isEmpty()) {
                        LayoutInflater inflater = LayoutInflater.from(planService);
                        for (DailyPlanOverlayLite plan : overlayPlans) {
                            View itemView = inflater.inflate(2131427429, planService.buttonContainer, false);
                            ImageView checkIcon = (ImageView) itemView.findViewById(2131231112);
                            TextView titleText = (TextView) itemView.findViewById(2131231598);
                            titleText.setText(plan.title);
                            if (plan.isCompleted) {
                                checkIcon.setImageResource(2131165390);
                                // Completed plans get strike-through; clearing only that bit
                                // leaves the other paint flags as they were.
                                titleText.setPaintFlags(titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            } else {
                                checkIcon.setImageResource(2131165391);
                                titleText.setPaintFlags(titleText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                            // Each row gets its own listener holding that plan and its two views,
                            // so a click can change just that row.
                            itemView.setOnClickListener(new PlanActionClickListener(planService, plan, checkIcon, titleText, 0));
                            planService.buttonContainer.addView(itemView);
                        }
                    }
                }
                // The text shows completed over total as given by the data, for example "3/5"; it
                // is not counted from the rows.
                int completed = overlayData.completed;
                int total = overlayData.total;
                TextView progressText = planService.messageText;
                if (progressText != null) {
                    progressText.setText(completed + "/" + total);
                }
                return;
            case 25:
                // Marks one plan complete on a worker thread, writing the current time through the
                // DAO's shared update statement.
                DailyPlanDao planDao = AppDatabase.getInstance(((PlanOverlayService) this.target).getApplicationContext()).dailyPlanDao();
                long planId = ((DailyPlanOverlayLite) this.arg).id;
                long completedTime = System.currentTimeMillis();
                AppDatabase_Impl planDatabase = (AppDatabase_Impl) planDao.database;
                planDatabase.assertNotSuspendingTransaction();
                ModifyStatement updateStatement = (ModifyStatement) planDao.completeStatement;
                // Takes a statement from the shared pool; it must go back through release, which
                // the finally block below does.
                SupportSQLiteStatement compiledStatement = updateStatement.acquire();
                compiledStatement.bindLong(1, completedTime);
                compiledStatement.bindLong(2, planId);
                planDatabase.beginTransaction();
                try {
                    // The statement has two parameters: completedTime at position 1 and the plan
                    // id at position 2. The finally block ends the transaction and releases the statement
                    // even if execution throws.
                    compiledStatement.executeUpdateDelete();
                    planDatabase.setTransactionSuccessful();
                    return;
                } finally {
                    planDatabase.endTransaction();
                    updateStatement.release(compiledStatement);
                }
            case 26:
                // Applies an order result on the UI thread. Nothing happens once the activity is
                // finishing or destroyed, since its views may already be gone.
                ProUpgradeActivity upgradeActivity = ((ProUpgradeCallback) this.target).activity;
                if (upgradeActivity.isFinishing() || upgradeActivity.isDestroyed()) {
                    return;
                }
                String orderText = (String) this.arg;
                // An empty order string resets the plan state. Any other value is kept as the
                // pending order and shown in the action text in a fixed color.
                if (orderText.isEmpty()) {
                    ProUpgradeActivity.resetPlanState(upgradeActivity);
                    return;
                } else {
                    upgradeActivity.pendingOrder = orderText;
                    upgradeActivity.loading = true;
                    upgradeActivity.orderCreating = false;
                    upgradeActivity.setActionText(orderText, true, Color.parseColor("#576B95"));
                    return;
                }
            case 27:
                // Loads sorted apps into the selection adapter if it exists, keeping each app's
                // checked state by package name; unknown packages start unchecked.
                AppListAdapter selectAdapter = ((SelectAppActivity) this.target).adapter;
                if (selectAdapter != null) {
                    ArrayList sortedApps = selectAdapter.filteredApps;
                    sortedApps.clear();
                    for (AppInfo appEntry : (ArrayList<AppInfo>) this.arg) {
                        SelectableApp selectableApp = new SelectableApp(appEntry);
                        selectableApp.setChecked((Boolean) selectAdapter.checkedStates.getOrDefault(appEntry.getPackageName(), Boolean.FALSE));
                        sortedApps.add(selectableApp);
                    }
                    // otherApps gets the same wrappers as filteredApps, so a checked change on one
                    // list's item shows on the other.
                    selectAdapter.otherApps.clear();
                    selectAdapter.otherApps.addAll(sortedApps);
                    selectAdapter.rebuildItems();
                }
                return;
            case 28:
                // Splits a search across both sections: allApps feeds the recommended list and
                // filteredApps feeds the others, each through filterApps.
                AppListAdapter searchAdapter = ((SelectAppActivity) ((FormTextWatcher) this.target).target).adapter;
                if (searchAdapter != null) {
                    String searchText = ((CharSequence) this.arg).toString();
                    searchAdapter.recommendedApps.clear();
                    searchAdapter.otherApps.clear();
                    // Empty or null text leaves search mode and restores both sections in full;
                    // rebuildItems then redraws either way.
                    if (TextUtils.isEmpty(searchText)) {
                        searchAdapter.recommendedApps.addAll(searchAdapter.allApps);
                        searchAdapter.otherApps.addAll(searchAdapter.filteredApps);
                        searchAdapter.searchMode = false;
                    } else {
                        String lowerSearch = searchText.toLowerCase();
                        searchAdapter.recommendedApps.addAll(AppListAdapter.filterApps(searchAdapter.allApps, lowerSearch));
                        searchAdapter.otherApps.addAll(AppListAdapter.filterApps(searchAdapter.filteredApps, lowerSearch));
                        searchAdapter.searchMode = true;
                    }
                    searchAdapter.rebuildItems();
                }
                return;
            default:
                // Deletes intercept events by id in one statement. Kind 1 and any kind outside the
                // listed cases also land here.
                InterceptEventDao eventDao = (InterceptEventDao) this.target;
                AppDatabase_Impl eventDatabase = (AppDatabase_Impl) eventDao.database;
                eventDatabase.assertNotSuspendingTransaction();
                // One placeholder per id, separated by commas; for example, three ids give "IN
                // (?,?,?)".
                StringBuilder sqlBuilder = new StringBuilder("DELETE FROM intercept_events WHERE id IN (");
                ArrayList eventIds = (ArrayList) this.arg;
                int idCount = eventIds.size();
                for (int i = 0; i < idCount; i++) {
                    sqlBuilder.append("?");
                    if (i < idCount - 1) {
                        sqlBuilder.append(",");
                    }
                }
                String deleteSql = sqlBuilder.append(")").toString();
                eventDatabase.assertNotMainThread();
                eventDatabase.assertNotSuspendingTransaction();
                SupportSQLiteStatement deleteStatement = eventDatabase.compileStatement(deleteSql);
                // SQLite parameters start at 1, so the n-th id binds at position n. A null id
                // binds as NULL, which IN never matches.
                int bindIndex = 1;
                for (Long eventId : (ArrayList<Long>) eventIds) {
                    if (eventId == null) {
                        deleteStatement.bindNull(bindIndex);
                    } else {
                        deleteStatement.bindLong(bindIndex, eventId);
                    }
                    bindIndex++;
                }
                // The return inside try still runs the finally block, so endTransaction() follows the delete
                // whether it succeeds or throws.
                eventDatabase.beginTransaction();
                try {
                    // The whole id list is deleted in one transaction, so either all matching rows
                    // go or, on an error, none do.
                    deleteStatement.executeUpdateDelete();
                    eventDatabase.setTransactionSuccessful();
                    return;
                } finally {
                    eventDatabase.endTransaction();
                }
        }
    }
}
