/*
 * Drives the home tab of MainActivity end to end under Robolectric against a BackendStub. It
 * covers the daily fetch and its cache, picking guarded apps, starting and stopping the guard in
 * either mode, removing apps, and saving per-app or global guard strength. Each test starts from
 * home(), which passes through the launcher and consent screens. The helpers then click real views
 * and dialogs rather than calling fragment methods. Robolectric only records service starts and
 * stops, so startGuard and systemStopsTheWatcher build and destroy the watcher service by hand,
 * and tearDown destroys any watcher still held.
 */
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
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvolia.app.model.AppStrengthConfig;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Stub server created fresh in setUp. Tests read its counters (homeCalls), change the version
     * it reports and grant Pro through it. It is stopped in tearDown, or earlier to make every
     * request fail.
     */
    BackendStub backend;
    Application app;
    /**
     * Replaced by every home() call. Pausing and resuming it makes the home fragment reload its
     * list; destroying it lets the next home() launch from scratch.
     */
    ActivityController<MainActivity> mainController;
    /**
     * Set only when startGuard sees the app ask for ForegroundWatcherService, so it stays null in
     * tests that never start polling mode; tearDown checks for that.
     */
    ServiceController<ForegroundWatcherService> watcher;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
        app = RuntimeEnvironment.getApplication();
        // Static fields and the session can carry over from an earlier test in the same run.
        // Without these resets, a Pro login, a cached quote or a guarded package left behind would
        // change the toasts and list counts checked here.
        UserSession.logout(app);
        DispatchHolder.instance = null;
        QuoteManager.quotes.clear();
        ForegroundWatcherService.running = false;
        AccessibilityMonitorService.running = false;
        InterceptCache.blockedPackages.clear();
        InterceptCache.installedApps.clear();
        // Two launchable apps, so the selection screen always lists the same two packages in every
        // test.
        install("com.ss.android.ugc.aweme", "抖音");
        install("com.xingin.xhs", "小红书");
    }

    @After
    public void tearDown() {
        if (watcher != null) watcher.destroy();
        backend.stop();
    }

    @Test
    public void homeDataIsFetchedOnceADayCachedAndShown() throws Exception {
        HomeFragment home = home();
        // app_prefs is where the home fetch keeps its cache; the test reads the stored raw text
        // directly.
        SharedPreferences prefs = app.getSharedPreferences("app_prefs", 0);
        // The tip shows a server quote once the answer is in.
        Screens.await(() -> backend.quotes.contains(home.tipText.getText().toString()));
        // Each cache key holds the backend's answer as text, so a fragment known to be in the
        // stub's data is enough to show the key was written.
        assertTrue(prefs.getString("cachedVersionInfo", "").contains("version_code"));
        assertTrue(prefs.getString("cachedWeekOptions", "").contains("本周"));
        assertTrue(prefs.getString("cachedQuotes", "").contains("自律给我自由。"));
        // The tip rotates every 5 s.
        String tip = home.tipText.getText().toString();
        // 5400 ms passes the 5 s rotation with some slack. The new tip must still come from the
        // server list and must differ from the old one, which only holds if the stub serves at
        // least two quotes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5400));
        assertTrue(backend.quotes.contains(home.tipText.getText().toString()));
        assertTrue(!tip.equals(home.tipText.getText().toString()));
        // Pull to refresh reloads the list and stops the spinner.
        home.swipeRefresh.setRefreshing(true);
        // Calling the listener directly stands in for the swipe gesture; the test only checks that
        // the fragment ends the refresh itself.
        refreshListener(home.swipeRefresh).onRefresh();
        Screens.await(() -> !home.swipeRefresh.isRefreshing());
        // The cards, the more button and the Pro banner.
        View root = home.requireView();
        // cards and targets are parallel arrays, so card i must start targets[i].
        // getNextStartedActivity removes each intent it returns, so each check sees only the
        // intent from its own click.
        int[] cards = {R.id.guardStatusCard, R.id.totalStatCard, R.id.btnMore, R.id.proActionText};
        Class<?>[] targets = {EventTimeLineActivity.class, ChartActivity.class, SelectAppActivity.class, ProUpgradeActivity.class};
        for (int i = 0; i < cards.length; i++) {
            Screens.click(root.findViewById(cards[i]));
            assertEquals(targets[i].getName(), shadowOf(home.requireActivity()).getNextStartedActivity().getComponent().getClassName());
        }
        // The same day reads the cache; the next day asks again and a newer release shows the update dialog.
        int calls = backend.homeCalls;
        // Destroying the controller makes the next home() create the activity and fragment again,
        // so the second launch runs its load on the same day.
        mainController.pause().stop().destroy();
        home();
        mainController.pause().stop().destroy();
        // Rewinding lastFetchDate to an old day makes the third launch treat its cache as stale
        // and ask the server again.
        prefs.edit().putString("lastFetchDate", "2000-01-01").apply();
        // The stub now reports a newer release, which the third launch must turn into the update
        // dialog.
        backend.versionCode = 41;
        backend.versionName = "3.9.0";
        home();
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("最新版本：v3.9.0", ((TextView) update.findViewById(R.id.tv_new_version)).getText().toString());
        // Exactly one more call: the second launch read the same-day cache, and only the third
        // reached the backend.
        assertEquals(calls + 1, backend.homeCalls);
        Screens.click(update.findViewById(R.id.iv_close));
        assertTrue(!update.isShowing());
        // Closing the dialog stores today in yyyyMMdd form. The expected value is computed at run
        // time, so the check holds on any day unless the test runs across midnight.
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()), prefs.getString("last_ignore_date", ""));
    }

    @Test
    public void aFailedHomeRequestSaysSoAndKeepsTheFallbackTip() throws Exception {
        // Stopping the stub before the launch makes the home request fail from the first attempt.
        backend.stop();
        HomeFragment home = home();
        Screens.await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        // No quotes arrived, so the tip keeps the text the layout starts with.
        assertEquals("这一刻，值得再想一秒", home.tipText.getText().toString());
        // A failed fetch must not mark the day as fetched; otherwise the same-day cache rule would
        // stop any retry until the next day.
        assertTrue(!app.getSharedPreferences("app_prefs", 0).contains("lastFetchDate"));
    }

    @Test
    public void picksGuardedAppsUpToTheLimitAndShowsThemOnHome() throws Exception {
        HomeFragment home = home();
        Screens.click(home.requireView().findViewById(R.id.btnMore));
        SelectAppActivity select = (SelectAppActivity) Screens.next(home.requireActivity());
        // Confirming with nothing picked gives a toast and leaves the screen open, because the
        // later steps still use it.
        Screens.click(select.findViewById(R.id.btn_confirm));
        assertEquals("请先选择应用", ShadowToast.getTextOfLatestToast());
        select.<EditText>findViewById(R.id.search_input).setText("小红");
        // Advancing the main looper 300 ms lets the filter triggered by the text change apply
        // before the adapter count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2, select.adapter.getItemCount());
        select.<EditText>findViewById(R.id.search_input).setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Screens.click(row(select.recyclerView, "抖音"));
        Screens.click(row(select.recyclerView, "小红书"));
        // A free user may keep one app, so the second tap is refused with a toast and only the
        // first pick stays selected.
        assertEquals("最多只能选择 1 个应用", ShadowToast.getTextOfLatestToast());
        Screens.click(select.findViewById(R.id.btn_confirm));
        assertEquals("成功添加 1 个应用。", ShadowToast.getTextOfLatestToast());
        assertTrue(select.isFinishing());
        // The pick is stored as JSON under InterceptPrefs/InterceptedApps, the same key
        // InterceptTest.guard writes directly.
        assertTrue(app.getSharedPreferences("InterceptPrefs", 0).getString("InterceptedApps", "").contains("com.ss.android.ugc.aweme"));
        // Pause then resume makes the home fragment reload the guarded list from the stored JSON.
        mainController.pause().resume();
        View row = row(home.recyclerView, "抖音");
        assertEquals(1, home.recyclerView.getAdapter().getItemCount());
        // The icon is the ColorDrawable that install() registered, so the row reads it from the
        // package manager.
        assertTrue(((ImageView) row.findViewById(R.id.imgAppIcon)).getDrawable() instanceof ColorDrawable);
        // A newly guarded app starts with zero blocks.
        assertEquals("阻止 0x", ((TextView) row.findViewById(R.id.block_count_txt)).getText().toString());
    }

    @Test
    public void startsTheGuardFromTheToggle() throws Exception {
        HomeFragment home = home();
        Button toggle = home.requireView().findViewById(R.id.btnToggleGuard);
        Screens.click(toggle);
        // The toggle refuses to start with an empty guarded list and says so in a toast.
        assertEquals("请先添加守护应用", ShadowToast.getTextOfLatestToast());
        guard(home, "抖音");
        // Friend supervision is a Pro feature.
        Screens.click(toggle);
        // Item 0 of the first dialog is friend supervision. A free user is sent to
        // ProUpgradeActivity, and the intent carries the feature as its action extra.
        shadowOf(dialog()).clickOnItem(0);
        Intent pro = shadowOf(home.requireActivity()).getNextStartedActivity();
        assertEquals(ProUpgradeActivity.class.getName(), pro.getComponent().getClassName());
        assertEquals("FRIEND_SUPERVISION", pro.getStringExtra("action"));
        startGuard(home, R.id.polling_mode_text);
        assertEquals("守护已开启", ShadowToast.getTextOfLatestToast());
        assertEquals("守护已开启 · 通用", toggle.getText().toString());
        // The sensitivity picked in the mode dialog is stored as "high" in the watchdog prefs.
        assertEquals("high", app.getSharedPreferences("watchdog", 0).getString("sense", ""));
        // Starting the guard also marks the guarded package in InterceptCache.
        assertTrue(InterceptCache.isPackageIntercepted("com.ss.android.ugc.aweme"));
    }

    @Test
    public void theAccurateModeNeedsTheAccessibilityService() throws Exception {
        HomeFragment home = home();
        guard(home, "抖音");
        Button toggle = home.requireView().findViewById(R.id.btnToggleGuard);
        // Without the accessibility service enabled, picking accurate mode only shows a dialog
        // asking the user to enable it. The toggle stays off and no service is started.
        startGuard(home, R.id.accessibility_mode_text);
        assertEquals("开启精准模式", shadowOf(dialog()).getTitle().toString());
        assertEquals("守护未开启", toggle.getText().toString());
        assertEquals(null, shadowOf(app).getNextStartedService());
        // The user turns the service on in the system settings, and the system connects it.
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_enabled", 1);
        Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services", new ComponentName(app, AccessibilityMonitorService.class).flattenToString());
        ServiceController<AccessibilityMonitorService> monitor = Robolectric.buildService(AccessibilityMonitorService.class).create();
        // Robolectric never binds accessibility services, so onServiceConnected is called by hand.
        monitor.get().onServiceConnected();
        startGuard(home, R.id.accessibility_mode_text);
        assertEquals("守护已开启", ShadowToast.getTextOfLatestToast());
        assertEquals("守护已开启 · 精准", toggle.getText().toString());
        monitor.destroy();
    }

    @Test
    public void stopsTheGuardAfterConfirming() throws Exception {
        HomeFragment home = home();
        guard(home, "抖音");
        startGuard(home, R.id.polling_mode_text);
        Button toggle = home.requireView().findViewById(R.id.btnToggleGuard);
        Screens.click(toggle);
        assertEquals("关闭守护", shadowOf(dialog()).getTitle().toString());
        // The positive button only asks the watcher to stop. The toggle shows an in-progress label
        // until the stop completes.
        Screens.click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("关闭中…", toggle.getText().toString());
        systemStopsTheWatcher();
        assertEquals("守护已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals("守护未开启", toggle.getText().toString());
    }

    @Test
    public void stopsTheGuardOnlyWithTheTypedPromise() throws Exception {
        proLogin("pro@example.com");
        // The phrase a Pro user must type in full before the guard may be stopped.
        app.getSharedPreferences("app_prefs", 0).edit().putString("close_guardian_phrase", "我会回来继续守护").apply();
        HomeFragment home = home();
        // proLogin leaves a day and a half of Pro, which the title shows as one whole day left.
        assertEquals("仅剩 1 天 · 守护即将失效", home.proTitleText.getText().toString());
        guard(home, "抖音");
        startGuard(home, R.id.polling_mode_text);
        Button toggle = home.requireView().findViewById(R.id.btnToggleGuard);
        Screens.click(toggle);
        AlertDialog promise = dialog();
        ((EditText) promise.findViewById(R.id.et_input_agreement)).setText("我会回来");
        Screens.click(promise.findViewById(R.id.btn_confirm));
        assertEquals("请完整输入承诺内容，确认真的需要执行", ((TextView) promise.findViewById(R.id.tv_error)).getText().toString());
        assertTrue(promise.isShowing());
        ((EditText) promise.findViewById(R.id.et_input_agreement)).setText("我会回来继续守护");
        Screens.click(promise.findViewById(R.id.btn_confirm));
        systemStopsTheWatcher();
        assertEquals("守护未开启", toggle.getText().toString());
    }

    @Test
    public void removingTheLastGuardedAppStopsTheGuard() throws Exception {
        HomeFragment home = home();
        guard(home, "抖音");
        startGuard(home, R.id.polling_mode_text);
        row(home.recyclerView, "抖音").performLongClick();
        // Idling lets the confirm dialog posted by the long press appear before dialog() fetches
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("是否确认删除 抖音", shadowOf(dialog()).getMessage().toString());
        Screens.click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, home.recyclerView.getAdapter().getItemCount());
        // Removing the last app leaves an empty JSON array under the key rather than removing the
        // key.
        assertEquals("[]", app.getSharedPreferences("InterceptPrefs", 0).getString("InterceptedApps", ""));
        // Emptying the list also asks the running watcher to stop, which the helper checks among
        // the stopped services.
        systemStopsTheWatcher();
        assertEquals("守护未开启", ((Button) home.requireView().findViewById(R.id.btnToggleGuard)).getText().toString());
    }

    @Test
    public void aProUserRemovesAnAppWithTheTypedPhrase() throws Exception {
        proLogin("pro2@example.com");
        HomeFragment home = home();
        // A Pro user may guard both apps; the free limit of one would refuse the second.
        guard(home, "抖音");
        guard(home, "小红书");
        row(home.recyclerView, "抖音").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog().findViewById(R.id.et_input_agreement)).setText("我确认要放弃对抖音的守护");
        Screens.click(dialog().findViewById(R.id.btn_confirm));
        assertEquals(1, home.recyclerView.getAdapter().getItemCount());
        assertTrue(!app.getSharedPreferences("InterceptPrefs", 0).getString("InterceptedApps", "").contains("aweme"));
    }

    @Test
    public void aFreeUserIsSentToProToSaveTheStrength() throws Exception {
        HomeFragment home = home();
        guard(home, "抖音");
        Screens.click(row(home.recyclerView, "抖音"));
        GuardStrengthActivity strength = (GuardStrengthActivity) Screens.next(home.requireActivity());
        assertTrue(Screens.texts(strength).contains("抖音 - 守护设置"));
        // A free user cannot save custom strength: saving opens the Pro page with
        // CUSTOM_GUARDIAN_RULES and keeps this screen open.
        Screens.click(strength.saveButton);
        Intent pro = shadowOf(strength).getNextStartedActivity();
        assertEquals(ProUpgradeActivity.class.getName(), pro.getComponent().getClassName());
        assertEquals("CUSTOM_GUARDIAN_RULES", pro.getStringExtra("action"));
        assertTrue(!strength.isFinishing());
    }

    @Test
    public void savesTheStrengthOfOneAppThenOfAll() throws Exception {
        proLogin("pro3@example.com");
        HomeFragment home = home();
        guard(home, "抖音");
        Screens.click(row(home.recyclerView, "抖音"));
        GuardStrengthActivity strength = (GuardStrengthActivity) Screens.next(home.requireActivity());
        Screens.click(strength.startTimeView);
        AlertDialog picker = dialog();
        ((NumberPicker) picker.findViewById(R.id.numberPickerHour)).setValue(8);
        ((NumberPicker) picker.findViewById(R.id.numberPickerMinute)).setValue(30);
        Screens.click(picker.findViewById(R.id.buttonOK));
        // The picked time is shown as zero-padded hours and minutes.
        assertEquals("08:30", strength.startTimeView.getText().toString());
        Screens.click(strength.findViewById(R.id.rb_theme_schulte));
        strength.intervalInput.setText("11");
        Screens.click(strength.saveButton);
        // 11 s is outside the allowed 0 to 10 s, so the save is refused and the screen stays open.
        assertEquals("点击间隔需在 0~10 秒之间", ShadowToast.getTextOfLatestToast());
        strength.intervalInput.setText("3");
        Screens.click(strength.saveButton);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(strength.isFinishing());
        AppStrengthConfig saved = DispatchHolder.getInstance(app).getAppStrength("com.ss.android.ugc.aweme", true);
        // businessStart is minutes from midnight: 8 × 60 + 30 = 510. The 3 s interval is stored as
        // milliseconds: 3 × 1000 = 3000.
        assertEquals(510, saved.businessStart);
        assertEquals(3000, saved.minIntervalMs);
        assertEquals("schulte", saved.theme);
        // All apps: from the profile tab; saving it drops the per-app setting.
        MainActivity main = mainController.get();
        Screens.click(main.findViewById(R.id.tab_profile));
        Screens.click(main.findViewById(R.id.customThemeLayout));
        GuardStrengthActivity all = (GuardStrengthActivity) Screens.next(main);
        assertTrue(Screens.texts(all).contains("通用守护设置"));
        Screens.click(all.findViewById(R.id.rb_theme_plan));
        Screens.click(all.saveButton);
        // The per-app lookup had returned schulte; after the global save it returns the global
        // theme, plan.
        assertEquals("plan", DispatchHolder.getInstance(app).getAppStrength("com.ss.android.ugc.aweme", true).theme);
    }

    // ---- helpers ----

    static AlertDialog dialog() {
        // The latest AlertDialog created anywhere in the app. Callers fetch it right after the
        // step that opens their dialog, since any newer dialog replaces it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks the app on the selection screen opened from home, and comes back to home. */
    void guard(HomeFragment home, String label) throws Exception {
        Screens.click(home.requireView().findViewById(R.id.btnMore));
        SelectAppActivity select = (SelectAppActivity) Screens.next(home.requireActivity());
        Screens.click(row(select.recyclerView, label));
        Screens.click(select.findViewById(R.id.btn_confirm));
        // Pause and resume make home reload the stored list. row() then waits until the app
        // appears, so guard returns only once home lists it.
        mainController.pause().resume();
        row(home.recyclerView, label);
    }

    /** The toggle, normal guard, the given mode with high sensitivity; the system starts what was asked. */
    void startGuard(HomeFragment home, int mode) throws Exception {
        Screens.click(home.requireView().findViewById(R.id.btnToggleGuard));
        assertEquals("选择守护方式", shadowOf(dialog()).getTitle().toString());
        // Item 1 of the first dialog is the normal guard; item 0 is friend supervision, as
        // startsTheGuardFromTheToggle shows.
        shadowOf(dialog()).clickOnItem(1);
        // The mode dialog is posted after the click, so the looper runs before dialog() fetches
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog modes = dialog();
        Screens.click(modes.findViewById(mode));
        Screens.click(modes.findViewById(R.id.high_sense_text));
        Screens.click(modes.findViewById(R.id.confirm_button));
        Intent started = shadowOf(app).getNextStartedService();
        // Only the watcher is built here. In accessibility mode the app starts a different service
        // or none, and the test creates the monitor itself.
        if (started != null && started.getComponent().getClassName().equals(ForegroundWatcherService.class.getName())) {
            watcher = Robolectric.buildService(ForegroundWatcherService.class, started).create().startCommand(0, 1);
        }
        // Idles 900 ms so UI updates delayed after the start have run before the caller checks the
        // toggle and toasts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    }

    /** The system stops the watcher the app asked to stop; the button is checked 600 ms later. */
    void systemStopsTheWatcher() {
        java.util.List<String> stopped = new java.util.ArrayList<>();
        // Drains every recorded stop request; the watcher must be among them whatever else was
        // stopped.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) stopped.add(i.getComponent().getClassName());
        assertTrue(stopped.contains(ForegroundWatcherService.class.getName()));
        // Needs a watcher built by an earlier polling-mode startGuard; otherwise watcher is null
        // here.
        watcher.destroy();
        watcher = null;
        // 700 ms covers the 600 ms delay before the button is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /** Logs in as a Pro user whose Pro ends in a day and a half. */
    void proLogin(String email) throws Exception {
        Screens.login(backend, email);
        // Two days of Pro are granted first and then shortened below.
        backend.grantPro(backend.userByEmail(email), 2);
        // Half a day already gone, so the whole days left read 1 however long the test takes.
        backend.userByEmail(email).validTimestamp -= 43200;
        // Logging in again makes the session fetch the user with the shortened expiry.
        UserSession.logout(app);
        Screens.login(backend, email);
    }

    /** The list row that shows the given text, once the list has it. */
    static View row(RecyclerView list, String text) throws Exception {
        View[] found = new View[1];
        Screens.await(() -> {
            // RecyclerView creates its child rows only during layout, so each attempt measures and
            // lays out at 1080 by 4000 px before looking. Rows placed beyond that height are never
            // found.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                java.util.List<String> texts = new java.util.ArrayList<>();
                Screens.collect(list.getChildAt(i), texts);
                // If several rows contain the text, the last matching child is kept.
                if (texts.contains(text)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The launcher, the consent (first run only) and the main screen's home tab; the first-run guide is closed. */
    HomeFragment home() throws Exception {
        Activity first = Screens.launch();
        // The first screen finishes itself when consent was already given in this test; otherwise
        // agree is clicked.
        if (!first.isFinishing()) Screens.click(first.findViewById(R.id.btn_agree));
        // MainActivity is built from the intent the first screen started, so it receives what that
        // screen passed on.
        mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(first).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        // The first-run permission guide is closed so it does not stay open over home.
        if (guide != null && "权限引导".contentEquals(shadowOf(guide).getTitle())) guide.dismiss();
        // Tab 0 of MainActivity is the home fragment.
        return (HomeFragment) mainController.get().tabs[0];
    }

    static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        // mListener is a private field of androidx SwipeRefreshLayout, which offers no getter. If
        // the library renamed it, this would throw NoSuchFieldException.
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
        // Every installed app gets the same ColorDrawable icon, which the home row check relies
        // on.
        pm.setApplicationIcon(pkg, new ColorDrawable(0xFF3366CC));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // The label is set on both the application and its main activity, so a list reading either
        // one shows the same text.
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter makes queries for launchable activities return this package.
        pm.addIntentFilterForActivity(main, filter);
    }
}
