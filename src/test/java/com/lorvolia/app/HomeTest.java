package com.lorvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvolia.app.util.DispatchHolder;
import com.lorvolia.app.util.QuoteManager;
import com.lorvolia.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    BackendStub backend;
    Application app;
    ActivityController<MainActivity> mainController;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
        app = RuntimeEnvironment.getApplication();
        UserSession.logout(app);
        DispatchHolder.instance = null;
        QuoteManager.quotes.clear();
        ForegroundWatcherService.running = false;
        AccessibilityMonitorService.running = false;
        InterceptCache.blockedPackages.clear();
        InterceptCache.installedApps.clear();
        install("com.ss.android.ugc.aweme", "抖音");
        install("com.xingin.xhs", "小红书");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void homeDataIsFetchedOnceADayCachedAndShown() throws Exception {
        HomeFragment home = home();
        SharedPreferences prefs = app.getSharedPreferences("app_prefs", 0);
        Screens.await(() -> prefs.contains("lastFetchDate"));
        assertTrue(prefs.getString("cachedVersionInfo", "").contains("version_code"));
        assertTrue(prefs.getString("cachedWeekOptions", "").contains("本周"));
        assertTrue(prefs.getString("cachedQuotes", "").contains("自律给我自由。"));
        assertTrue(backend.quotes.contains(home.tipText.getText().toString()));
        // The tip rotates every 5 s.
        String tip = home.tipText.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5400));
        assertTrue(backend.quotes.contains(home.tipText.getText().toString()));
        assertTrue(!tip.equals(home.tipText.getText().toString()));
        // Pull to refresh reloads the list and stops the spinner.
        home.swipeRefresh.setRefreshing(true);
        refreshListener(home.swipeRefresh).onRefresh();
        Screens.await(() -> !home.swipeRefresh.isRefreshing());
        // The cards, the more button and the Pro banner.
        View root = home.requireView();
        int[] cards = {R.id.guardStatusCard, R.id.totalStatCard, R.id.btnMore, R.id.proActionText};
        Class<?>[] targets = {EventTimeLineActivity.class, ChartActivity.class, SelectAppActivity.class, ProUpgradeActivity.class};
        for (int i = 0; i < cards.length; i++) {
            Screens.click(root.findViewById(cards[i]));
            assertEquals(targets[i].getName(), shadowOf(home.requireActivity()).getNextStartedActivity().getComponent().getClassName());
        }
        // The same day reads the cache; the next day asks again and a newer release shows the update dialog.
        int calls = backend.homeCalls;
        mainController.pause().stop().destroy();
        home();
        mainController.pause().stop().destroy();
        prefs.edit().putString("lastFetchDate", "2000-01-01").apply();
        backend.versionCode = 41;
        backend.versionName = "3.9.0";
        home();
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("最新版本：v3.9.0", ((TextView) update.findViewById(R.id.tv_new_version)).getText().toString());
        assertEquals(calls + 1, backend.homeCalls);
        Screens.click(update.findViewById(R.id.iv_close));
        assertTrue(!update.isShowing());
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()), prefs.getString("last_ignore_date", ""));
    }

    // ---- helpers ----

    /** The launcher, the consent (first run only) and the main screen's home tab; the first-run guide is closed. */
    HomeFragment home() throws Exception {
        Activity first = Screens.launch();
        if (!first.isFinishing()) Screens.click(first.findViewById(R.id.btn_agree));
        mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(first).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        if (guide != null && "权限引导".contentEquals(shadowOf(guide).getTitle())) guide.dismiss();
        return (HomeFragment) mainController.get().tabs[0];
    }

    static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(layout);
    }

    /** An app with a launcher activity, as the package manager lists it. */
    void install(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }
}
