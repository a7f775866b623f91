/*
 * Exercises the guard that acts when a guarded app comes to the front, in accessibility mode and
 * in polling mode. It covers the overlay of each theme, declines and timed allowances, redirect
 * rules, business hours, exclusions and the alarm watchdog. Tests write the app's state directly
 * the way the app stores it: prefs through guard and strength, the session through pro, and
 * reasons through AppDataManager. They then drive the entry points by hand: monitor() connects the
 * accessibility service, open() feeds it window events, poll() feeds usage events to the watcher,
 * and startNext() runs each service the app asked to start. Overlay text is read and tapped
 * through the window manager's views. Time is moved in two ways: looper time for the services'
 * timers, and back-dated allowances for the wall clock.
 */
package com.lorvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.AllowedPackage;
import com.lorvolia.app.model.AppDataManager;
import com.lorvolia.app.model.CapabilitySet;
import com.lorvolia.app.model.UserInfo;
import com.lorvolia.app.util.AppLaunchHelper;
import com.lorvolia.app.util.DispatchHolder;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.PackageWhitelist;
import com.lorvolia.stub.BackendStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The guard: a guarded app comes to the front, its overlay, the user's answer, allowances, rules, the watchdog. */
@RunWith(RobolectricTestRunner.class)
public class InterceptTest {
    /**
     * Package names that only the tests install; no real app stands behind them.
     */
    static final String GAME = "com.example.game";
    static final String BOOK = "com.example.book";
    Application app;
    /** Guard services of the test, stopped after it so their threads do not run into the next. */
    final List<Service> guards = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UserSession.logout(app);
        // Singletons, caches and running flags are cleared so each test starts with no open
        // database, no allowances, no redirects and no overlay marked as showing. PackageWhitelist
        // is initialised again after its prefs are nulled, so it uses this test's Application.
        AppDatabase.instance = null;
        DispatchHolder.instance = null;
        PackageWhitelist.prefs = null;
        PackageWhitelist.init(app);
        PackageWhitelist.allowedPackages.clear();
        PackageWhitelist.lastPackage = null;
        InterceptCache.blockedPackages.clear();
        AppLaunchHelper.appPackages.clear();
        AppLaunchHelper.loaded = false;
        PauseOverlayService.running = SchulteOverlayService.running = PlanOverlayService.running = false;
        ClosedOverlayService.overlayShowing = false;
        // Usage events from an earlier test would otherwise decide which app looks like it is in
        // front.
        ShadowUsageStatsManager.reset();
        // Overlay permission and notification permission are granted so the services may add their
        // windows and post their foreground notifications.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
    }

    @After
    public void tearDown() {
        // onDestroy is called directly because these services were only created through
        // Robolectric controllers and nothing else stops their threads.
        for (Service guard : guards) guard.onDestroy();
        // Leaves no Pro session and no recent tap to the tests that come next.
        UserSession.logout(app);
        GuardAppUtils.lastClickTime = 0;
    }

    @Test
    public void eachThemeShowsItsOverlay() throws Exception {
        pro();
        // Pro is needed because a free user is enforced only on the first guarded app, as
        // aLauncherEventIsChecked... shows; here all four must raise overlays.
        guard("accessibility", GAME, "游戏", "com.example.schulte", "方格", "com.example.simple", "小方格", "com.example.plan", "计划");
        // Each extra app gets its theme through its own strength entry. GAME has none and falls
        // back to the breathing pause overlay.
        strength("com.example.schulte", "{\"theme\":\"schulte\"}");
        strength("com.example.simple", "{\"theme\":\"schulte_simple\"}");
        strength("com.example.plan", "{\"theme\":\"plan\"}");
        AccessibilityMonitorService monitor = monitor();

        open(monitor, GAME);
        PauseOverlayService pause = startNext(PauseOverlayService.class);
        // The breathing overlay shows a quote of QuoteManager as its title.
        Screens.await(() -> pause.titleLine != null && shown().contains(pause.titleLine));
        pause.onDestroy();
        // Destroying the overlay service must remove its window, so the next app starts with no
        // overlay left on screen.
        assertTrue(windows().isEmpty());

        open(monitor, "com.example.schulte");
        SchulteOverlayService schulte = startNext(SchulteOverlayService.class);
        // 25 cells form the 5 × 5 grid of the full theme; the simple theme below uses 9, a 3 × 3
        // grid.
        assertEquals(25, schulte.gridLayout.getChildCount());
        assertTrue(shown().containsAll(List.of("下一个：1", "我不想打开方格")));
        schulte.onDestroy();

        // The simple grid: 1 to 9 in order unlocks the continue button.
        open(monitor, "com.example.simple");
        SchulteOverlayService simple = startNext(SchulteOverlayService.class);
        assertEquals(9, simple.gridLayout.getChildCount());
        assertFalse(shown().contains("继续打开 小方格"));
        // The numbers must be tapped in order from 1 to 9; only then does the continue button
        // appear.
        for (int i = 1; i <= 9; i++) tap(String.valueOf(i));
        assertTrue(shown().containsAll(List.of("训练完成", "继续打开 小方格")));
        simple.onDestroy();

        open(monitor, "com.example.plan");
        PlanOverlayService plan = startNext(PlanOverlayService.class);
        // The plan data arrives asynchronously, so the text is read only after it is set.
        Screens.await(() -> plan.planData != null);
        assertTrue(shown().containsAll(List.of("今日计划", "先看看今天的计划", "我不想打开计划", "继续打开 计划")));
        plan.onDestroy();
    }

    @Test
    public void declineGoesHomeShowsTheFeedbackCardAndRecordsTheEvent() throws Exception {
        guard("accessibility", GAME, "游戏");
        AccessibilityMonitorService monitor = monitor();
        open(monitor, GAME);
        PauseOverlayService pause = startNext(PauseOverlayService.class);
        // Looper time moves 8 s, the same wait allow() uses before tapping, so the overlay's timed
        // steps have run before the decline is tapped.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        tap("我不想打开游戏");
        assertTrue(windows().isEmpty());
        // Declining starts the home screen, an intent with CATEGORY_HOME.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        startNext(FeedbackOverlayService.class);
        assertTrue(shown().containsAll(List.of("1 次", "萌新尝试：游戏")));
        // Row in events() format: one cancel, no continue, an empty reason and zero minutes used.
        assertEquals(List.of(GAME + ",0,1,,0"), events());
        // After the decline the monitor is asked to clear its current target.
        assertEquals("ACTION_CLEAR_TARGET", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void continueWithAReasonOpensTheAppUntilTheAllowanceEnds() throws Exception {
        guard("accessibility", GAME, "游戏");
        reasons();
        AccessibilityMonitorService monitor = monitor();
        open(monitor, GAME);
        PauseOverlayService pause = startNext(PauseOverlayService.class);
        allow(monitor, pause, "5 分钟");
        assertEquals(GAME, nextOpened());
        // One continue, with the reason stored by its label, and no minutes used yet.
        assertEquals(List.of(GAME + ",1,0,回复消息,0"), events());

        // Held: back to the game from the home screen, no overlay.
        open(monitor, "com.android.launcher");
        open(monitor, GAME);
        // peek leaves any started service in the queue. Null means the held allowance let the game
        // through without asking for an overlay.
        assertNull(shadowOf(app).peekNextStartedService());

        // Two minutes in the game; the five minutes run out; the minute check finds the user
        // still there: the usage goes to the event and the overlay comes back.
        long now = System.currentTimeMillis();
        // The game was in front from 130 s ago to 10 s ago, which is 120 s. The event later
        // records this as 2 minutes used.
        usage(GAME, now - 130_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage(GAME, now - 10_000, UsageEvents.Event.MOVE_TO_BACKGROUND);
        allowanceRunsOut(GAME);
        Screens.await(() -> shadowOf(app).peekNextStartedService() != null);
        PauseOverlayService again = startNext(PauseOverlayService.class);
        Screens.await(() -> shown().contains("放行的 5 分钟已用完"));
        Screens.await(() -> events().equals(List.of(GAME + ",1,0,回复消息,2")));
        again.onDestroy();
    }

    @Test
    public void outsideBusinessHoursThePollShowsTheClosedOverlay() throws Exception {
        pro();
        guard("polling", GAME, "游戏");
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Business hours start one hour from now and end two hours from now, wrapped modulo 1440
        // minutes. At 23:30 (minute 1410), for example, start is 1470 % 1440 = 30 and end is 1530
        // % 1440 = 90, so now is always outside them.
        strength(GAME, "{\"businessStart\":" + (minute + 60) % 1440 + ",\"businessEnd\":" + (minute + 120) % 1440 + "}");
        guards.add(Robolectric.buildService(ForegroundWatcherService.class).create().startCommand(0, 1).get());
        usage(GAME, System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED);
        // Advancing the clock 1 s lets the watcher's poll run and see the resume.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Screens.await(() -> shadowOf(app).peekNextStartedService() != null);
        ClosedOverlayService closed = startNext(ClosedOverlayService.class);
        assertTrue(shown().contains("游戏 已打烊"));
        tap("关闭");
        assertTrue(windows().isEmpty());
        // The close button makes the overlay service stop itself, not only remove its window.
        assertTrue(shadowOf(closed).isStoppedBySelf());
    }

    @Test
    public void aRuleFromTheRulesTabSendsTheGameToTheBookWhenItsMinutesEnd() throws Exception {
        BackendStub backend = Screens.backend();
        try {
            install(GAME, "游戏", BOOK, "读书");
            AppDataManager.updateReasons(null, null);
            Activity privacy = Screens.launch();
            Screens.click(privacy.findViewById(R.id.btn_agree));
            Activity main = Screens.next(privacy);
            // The home screen brings the reasons to open an app from the backend.
            Screens.await(() -> AppDataManager.getReasons(app).size() == backend.reasons.size());
            Screens.click(main.findViewById(R.id.tab_rules));
            Screens.click(main.findViewById(R.id.rules_add_button));
            // The request intent is kept so the rule screen's result can be handed back to it
            // later.
            Intent addRequest = shadowOf(main).getNextStartedActivity();
            AddRuleActivity add = (AddRuleActivity) Screens.start(addRequest);
            assertTrue(Screens.texts(add).contains("从娱乐到成长"));
            pick(add, add.ruleRowA, "游戏");
            pick(add, add.ruleRowB, "读书");
            // A free user is sent to the Pro page.
            Screens.click(add.confirmButton);
            assertEquals(ProUpgradeActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
            pro();
            Screens.click(add.confirmButton);
            Screens.await(add::isFinishing);
            // Robolectric does not pass results between activities by itself, so the rule screen's
            // result is delivered to main by hand.
            shadowOf(main).receiveResult(addRequest, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
            Screens.await(() -> Screens.texts(main).containsAll(List.of("游戏", "读书")));

            // Later, in a new process, the game is guarded in accessibility mode: the rules come
            // from the database when the service connects.
            AppLaunchHelper.appPackages.clear();
            AppLaunchHelper.loaded = false;
            guard("accessibility", GAME, "游戏");
            AccessibilityMonitorService monitor = monitor();
            Screens.await(() -> BOOK.equals(AppLaunchHelper.appPackages.get(GAME)));
            open(monitor, GAME);
            allow(monitor, startNext(PauseOverlayService.class), "1 分钟");
            assertEquals(GAME, nextOpened());
            // Drains every started activity left over, so awaitOpened sees only the redirect.
            while (shadowOf(app).getNextStartedActivity() != null) { }
            allowanceRunsOut(GAME);
            // When the allowance ends, the redirect opens the book instead of showing an overlay.
            assertEquals(BOOK, awaitOpened());
            assertNull(shadowOf(app).peekNextStartedService());

            // The rule is deleted on the rules tab (long press, 删除): it redirects no more, the overlay comes back.
            PlansTest.row(main.findViewById(R.id.rules_recycler), 0).performLongClick();
            Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
            Screens.await(() -> !Screens.texts(main).contains("读书"));
            // Deleting the rule also removes the game from the in-memory redirect map, so the
            // overlay returns instead.
            assertNull(AppLaunchHelper.appPackages.get(GAME));
            open(monitor, GAME);
            allow(monitor, startNext(PauseOverlayService.class), "1 分钟");
            while (shadowOf(app).getNextStartedActivity() != null) { }
            allowanceRunsOut(GAME);
            Screens.await(() -> shadowOf(app).peekNextStartedService() != null);
            startNext(PauseOverlayService.class).onDestroy();
        } finally {
            backend.stop();
        }
    }

    @Test
    public void thePollingGuardKeepsAnAllowanceThroughAVisitAndEndsItWhereTheUserStays() throws Exception {
        pro();
        guard("polling", GAME, "游戏");
        install(BOOK, "读书");
        reasons();
        // Polling mode has no accessibility service. The watcher's polls decide the front app, and
        // allow() is called with a null monitor.
        ForegroundWatcherService watcher = Robolectric.buildService(ForegroundWatcherService.class).create().startCommand(0, 1).get();
        guards.add(watcher);
        poll(watcher, GAME);
        allow(null, startNext(PauseOverlayService.class), "1 分钟");
        assertEquals(GAME, nextOpened());
        // Low sense: a short visit to another app keeps the allowance.
        poll(watcher, BOOK);
        poll(watcher, GAME);
        // With the default sense, a visit to another app does not end the allowance.
        assertTrue(PackageWhitelist.hasAllowance(GAME));
        assertNull(shadowOf(app).peekNextStartedService());

        // The user stays in the game, so no newer resume is seen; the minute runs out: the overlay says so.
        ShadowUsageStatsManager.reset();
        allowanceRunsOut(GAME);
        Screens.await(() -> shadowOf(app).peekNextStartedService() != null);
        PauseOverlayService again = startNext(PauseOverlayService.class);
        Screens.await(() -> shown().contains("放行的 1 分钟已用完"));
        allow(null, again, "1 分钟");
        assertEquals(GAME, nextOpened());

        // With a redirect rule (as a save registers it), the book opens instead.
        AppLaunchHelper.registerPackage(GAME, BOOK);
        allowanceRunsOut(GAME);
        assertEquals(BOOK, awaitOpened());
        assertNull(shadowOf(app).peekNextStartedService());

        // High sense: leaving the game ends its allowance at once.
        app.getSharedPreferences("watchdog", 0).edit().putString("sense", "high").apply();
        watcher.scheduleWatchdog();
        poll(watcher, BOOK);
        poll(watcher, GAME);
        allow(null, startNext(PauseOverlayService.class), "5 分钟");
        poll(watcher, BOOK);
        // With high sense, moving to the book ends the allowance at once.
        assertFalse(PackageWhitelist.hasAllowance(GAME));
    }

    @Test
    public void aLauncherEventIsCheckedAgainAndAnExcludedAppKeepsTheAllowance() throws Exception {
        // The user is free, so only GAME, the first guarded app, is enforced; BOOK passes.
        guard("accessibility", GAME, "游戏", BOOK, "读书");
        app.getSharedPreferences("watchdog", 0).edit().putString("sense", "high").apply();
        // A package that is never installed or guarded. It only appears in usage and window
        // events.
        String floating = "com.vendor.floatwindow";
        reasons();
        AccessibilityMonitorService monitor = monitor();
        // Free: only the first guarded app is enforced.
        open(monitor, BOOK);
        assertNull(shadowOf(app).peekNextStartedService());
        // The launcher reports itself while the game opens: the real front app is checked again.
        usage(GAME, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        open(monitor, "com.miui.home");
        assertNull(shadowOf(app).peekNextStartedService());
        // Looper time moves 200 ms so the delayed second check runs and asks for the overlay.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        PauseOverlayService pause = startNext(PauseOverlayService.class);
        allow(monitor, pause, "5 分钟");
        // A floating window of another app takes the front: in high sense the allowance ends.
        usage(floating, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        open(monitor, floating);
        assertFalse(PackageWhitelist.hasAllowance(GAME));
        // Back in the game: the overlay offers to exclude that window.
        usage(GAME, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        open(monitor, GAME);
        pause = startNext(PauseOverlayService.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap("误拦截？点此排除当前应用");
        assertTrue(shown().contains("已排除"));
        // The exclusion is stored in the excluded_packages set in app_prefs.
        assertTrue(app.getSharedPreferences("app_prefs", 0).getStringSet("excluded_packages", null).contains(floating));
        allow(monitor, pause, "5 分钟");
        usage(floating, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        open(monitor, floating);
        // Once excluded, the same package taking the front no longer ends the allowance, even in
        // high sense.
        assertTrue(PackageWhitelist.hasAllowance(GAME));
    }

    @Test
    public void theWatchdogRestartsAStoppedGuard() throws Exception {
        guard("accessibility", GAME, "游戏");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ServiceController<AccessibilityGuardService> guard =
                Robolectric.buildService(AccessibilityGuardService.class).create().startCommand(0, 1);
        // The foreground notification posted on start is read from the shadow.
        Notification notification = shadowOf(guard.get()).getLastForegroundNotification();
        assertEquals("正在守护中", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The system stops the guard; the alarm set for two minutes later starts it again.
        guard.destroy();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // Two minutes is 120 000 ms. The 110 000 ms bound leaves room for time passing between
        // scheduling and this check.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 110_000);
        // Sending the PendingIntent does what the alarm would do when it fires; idling delivers
        // the resulting start.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(AccessibilityGuardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Polling mode: the watcher's one-minute alarm starts the watcher.
        app.getSharedPreferences("watchdog", 0).edit().putString("mode", "polling").apply();
        ServiceController<ForegroundWatcherService> watcher = Robolectric.buildService(ForegroundWatcherService.class).create().startCommand(0, 1);
        // The watcher schedules its own alarm on start, and firing it starts the watcher again.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(ForegroundWatcherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The system stops the watcher: the alarm stays set and starts it again.
        watcher.destroy();
        // The watcher's alarm stays scheduled after destroy, so a stopped watcher comes back.
        ShadowAlarmManager.ScheduledAlarm again = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(again);
        again.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(ForegroundWatcherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theContinueButtonCountsSlowTapsAndTheDialogAsksForAReasonThenMinutes() throws Exception {
        pro();
        guard("accessibility", GAME, "游戏");
        // Three slow taps are needed, at least 1000 ms apart.
        strength(GAME, "{\"requiredClicks\":3,\"minIntervalMs\":1000}");
        reasons();
        AccessibilityMonitorService monitor = monitor();
        open(monitor, GAME);
        PauseOverlayService pause = startNext(PauseOverlayService.class);
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        // The first tap counts as one of three; the label then shows the two taps left.
        tap("继续打开 游戏");
        tap("继续 (2)");
        // A second tap right away comes less than 1000 ms after the first, so it is refused with a
        // warning and not counted.
        assertTrue(shown().contains("操作太快了！"));
        // A real second passes between counted taps; the looper clock is not moved here.
        Thread.sleep(1000);
        tap("继续 (2)");
        Thread.sleep(1000);
        tap("真的要继续吗");
        tap("确认打开");
        // Confirming with no reason picked asks for one; only after a reason does the dialog ask
        // for minutes.
        assertTrue(shown().contains("请选择一个原因"));
        tap("回复消息");
        tap("确认打开");
        assertTrue(shown().contains("请选择使用时长"));
        // "再想想" closes the dialog; the taps count again from the start.
        tap("再想想");
        assertFalse(shown().contains("回复消息"));
        assertTrue(shown().contains("继续打开 游戏"));
        // Backing out records no event, because neither a continue nor a cancel happened.
        assertTrue(events().isEmpty());
    }

    @Test
    public void theRuleScreenRefusesMissingOrEqualAppsAndA31stRule() throws Exception {
        pro();
        install(GAME, "游戏", BOOK, "读书");
        AddRuleActivity add = (AddRuleActivity) Screens.start(new Intent(app, AddRuleActivity.class));
        Screens.click(add.confirmButton);
        assertEquals("请选择娱乐App", ShadowToast.getTextOfLatestToast());
        // Row B cannot be picked before row A has an app.
        Screens.click(add.ruleRowB);
        assertEquals("请先选择娱乐App", ShadowToast.getTextOfLatestToast());
        pick(add, add.ruleRowA, "游戏");
        Screens.click(add.confirmButton);
        assertEquals("请选择成长App", ShadowToast.getTextOfLatestToast());
        pick(add, add.ruleRowB, "游戏");
        Screens.click(add.confirmButton);
        assertEquals("娱乐的App和成长App不能相同", ShadowToast.getTextOfLatestToast());
        // 30 rules already saved.
        AppDatabase.dbExecutor.submit(() -> {
            for (int i = 0; i < 30; i++) AppDatabase.getInstance(app).getOpenHelper().getWritableDatabase().execSQL(
                    "INSERT INTO interception_rules (sourceApp, sourcePkg, targetApp, targetPkg, createdTime) VALUES (?, ?, ?, ?, ?)",
                    new Object[]{"应用" + i, "com.example.a" + i, "读书", BOOK, i});
        }).get();
        pick(add, add.ruleRowB, "读书");
        Screens.click(add.confirmButton);
        // With 30 rules stored, the 31st is refused and the screen stays open.
        Screens.await(() -> "已达到上限，最多30条规则".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());

        // A rule whose row is deleted while it is being edited: nothing is saved, the screen stays.
        AddRuleActivity edit = (AddRuleActivity) Screens.start(new Intent(app, AddRuleActivity.class).putExtra("ruleId", 1));
        Screens.await(() -> BOOK.equals(edit.appNameB));
        AppDatabase.dbExecutor.submit(() -> AppDatabase.getInstance(app).getOpenHelper().getWritableDatabase().execSQL("DELETE FROM interception_rules WHERE id = 1")).get();
        Screens.click(edit.confirmButton);
        // An empty task is submitted and awaited, then the looper is idled, so the save's database
        // and UI steps queued before it have run before the check.
        AppDatabase.dbExecutor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        assertFalse(edit.isFinishing());
    }

    // ---- helpers ----

    /** Installed apps with a launcher entry (pairs of package and label). */
    void install(String... pkgAndLabel) {
        // Arguments come in package and label pairs; an odd count would read past the array end.
        for (int i = 0; i < pkgAndLabel.length; i += 2) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkgAndLabel[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkgAndLabel[i];
            info.applicationInfo.nonLocalizedLabel = pkgAndLabel[i + 1];
            shadowOf(app.getPackageManager()).installPackage(info);
            shadowOf(app.getPackageManager()).setApplicationIcon(pkgAndLabel[i], new android.graphics.drawable.ColorDrawable());
            ComponentName main = new ComponentName(pkgAndLabel[i], pkgAndLabel[i] + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    /** The guarded apps as the app list screen stores them, and the guard mode switched on. */
    void guard(String mode, String... pkgAndLabel) {
        install(pkgAndLabel);
        List<AppInfo> apps = new ArrayList<>();
        for (int i = 0; i < pkgAndLabel.length; i += 2) apps.add(new AppInfo(null, pkgAndLabel[i + 1], pkgAndLabel[i]));
        // The guarded list is written under the same key the selection screen fills in HomeTest.
        app.getSharedPreferences("InterceptPrefs", 0).edit().putString("InterceptedApps", new Gson().toJson(apps)).apply();
        // The services read whether the guard is on and which mode to use from the watchdog prefs.
        app.getSharedPreferences("watchdog", 0).edit().putBoolean("enabled", true).putString("mode", mode).apply();
    }

    /** Pro capabilities in the session, set the way the app's capability sync sets them. */
    void pro() throws Exception {
        // Only the local session is set; no backend is involved, so the capabilities hold until
        // tearDown logs out.
        UserInfo user = new UserInfo();
        user.userId = "100001";
        user.capabilities = CapabilitySet.fromJson(new JSONObject(
                "{\"pro\":true,\"app_limit\":30,\"custom_guardian_rules\":true,\"app_rules\":true,\"today_plan_intercept\":true}"));
        UserSession.saveUserInfo(user);
    }

    /** A per-app guard strength, stored as the strength screen stores it. */
    void strength(String pkg, String json) {
        // One entry per package under app_strength_ plus the package name. Its JSON carries only
        // the fields a test needs.
        app.getSharedPreferences("guard_config_prefs", 0).edit().putString("app_strength_" + pkg, json).apply();
    }

    void usage(String pkg, long time, int type) {
        // Events go to the shadow UsageStatsManager and stay there until the next reset.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(pkg, time, type);
    }

    /** The package resumes (later than the last resume); the watcher's next poll (1 s later) has seen it and ended. */
    void poll(ForegroundWatcherService watcher, String pkg) throws InterruptedException {
        // The event is stamped one millisecond ago. Sleeping 2 ms first keeps it later than the
        // previous poll's event, so the watcher treats it as the newest resume.
        Thread.sleep(2);
        usage(pkg, System.currentTimeMillis() - 1, UsageEvents.Event.ACTIVITY_RESUMED);
        // One second of clock time lets the watcher's next poll run.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Screens.await(() -> pkg.equals(watcher.lastForeground));
        // Idling the watcher's work looper finishes whatever that poll started before the caller
        // checks.
        shadowOf(watcher.workHandler.getLooper()).idle();
    }

    /** The package of the next app opened (the overlays' going home left out), or null. */
    String nextOpened() {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // The home screen intent has no component and is skipped, so only explicit app
            // launches count.
            if (i.getComponent() != null) return i.getComponent().getPackageName();
        }
        return null;
    }

    /** Waits for the next app opened and returns its package. */
    String awaitOpened() throws InterruptedException {
        String[] opened = new String[1];
        // The null check keeps a package found on an earlier attempt instead of reading the queue
        // again.
        Screens.await(() -> opened[0] != null || (opened[0] = nextOpened()) != null);
        return opened[0];
    }

    /** The system binds the accessibility service. */
    AccessibilityMonitorService monitor() {
        AccessibilityMonitorService svc = Robolectric.buildService(AccessibilityMonitorService.class).create().get();
        // Robolectric never binds accessibility services, so the connect callback is called by
        // hand.
        svc.onServiceConnected();
        guards.add(svc);
        return svc;
    }

    /** A window of the package comes to the front (the service drops repeats within 300 ms). */
    void open(AccessibilityMonitorService svc, String pkg) throws InterruptedException {
        // 310 ms is just over the 300 ms window, so two opens in a row are never merged as a
        // repeat.
        Thread.sleep(310);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        svc.onAccessibilityEvent(event);
    }

    /** Runs the service the app started first, as Android would. */
    <T extends Service> T startNext(Class<T> cls) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The service is built from the recorded intent, so its action and extras reach
        // onStartCommand.
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }

    /** The reasons to open an app, as the home screen hands them on from its data. */
    void reasons() throws Exception {
        // A single reason with code 2, whose label the overlay shows and the events table stores.
        AppDataManager.updateReasons(new JSONArray("[{\"code\":2,\"label\":\"回复消息\"}]"), app);
    }

    /** On the pause overlay: continue, a reason and the minutes. */
    void allow(AccessibilityMonitorService monitor, PauseOverlayService pause, String minutes) throws Exception {
        // Looper time moves 8 s so the continue button can be used.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        Screens.click(pause.continueButton);
        tap("回复消息");
        tap(minutes);
        tap("确认打开");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The overlay stops itself once the allowance is confirmed, but Robolectric only records
        // that. onDestroy is called by hand to remove the window.
        assertTrue(shadowOf(pause).isStoppedBySelf());
        pause.onDestroy();
        assertTrue(windows().isEmpty());
        // Polling mode (no monitor): the watcher's poll holds the allowance.
        if (monitor == null) return;
        // In accessibility mode the overlay sends ACTION_CONTINUE_OPEN, and it is delivered to the
        // monitor by hand so the monitor holds the allowance.
        Intent allowance = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_CONTINUE_OPEN", allowance.getAction());
        monitor.onStartCommand(allowance, 0, 1);
    }

    /**
     * The allowance's minutes pass. The app reads the wall clock, which Robolectric does not move,
     * so the allowance is dated back by its minutes; the service's minute check runs on the
     * looper clock.
     */
    void allowanceRunsOut(String pkg) {
        AllowedPackage held = PackageWhitelist.allowedPackages.get(pkg);
        // The start is moved back by the allowance's length plus one second. A 5-minute allowance
        // started at T now starts at T − 300 000 − 1000 ms, so it is already one second over.
        PackageWhitelist.allowedPackages.put(pkg, new AllowedPackage(held.getStartTime() - held.getAllowMinutes() * 60_000L - 1000, held.getAllowMinutes(), held.getReason()));
        // 61 s of looper time ensures the service's one-minute check runs at least once.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
    }

    /** Picks an app in PickAppActivity for a row of the rule screen. */
    void pick(AddRuleActivity add, View row, String label) throws Exception {
        Screens.click(row);
        Intent request = shadowOf(add).getNextStartedActivity();
        Activity picker = Screens.start(request);
        View item = find(List.of(picker.getWindow().getDecorView()), label);
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        Screens.click(item);
        assertTrue(picker.isFinishing());
        // The picker's result is delivered to the rule screen by hand, as Robolectric does not
        // pass it on.
        shadowOf(add).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The overlay windows the services added (activity windows left out). */
    List<View> windows() {
        List<View> overlays = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // Only TYPE_APPLICATION_OVERLAY windows are kept, so activity windows are left out.
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) overlays.add(v);
        }
        return overlays;
    }

    List<String> shown() {
        List<String> texts = new ArrayList<>();
        for (View v : windows()) Screens.collect(v, texts);
        return texts;
    }

    /** Taps a visible text on the overlay windows, as the user does. */
    void tap(String text) {
        View view = find(windows(), text);
        // On failure the message lists every text on screen, which helps tell which step did not
        // happen.
        assertNotNull(text + " in " + shown(), view);
        Screens.click(view);
    }

    static View find(List<View> roots, String text) {
        for (View root : roots) {
            // Invisible views are skipped along with their whole subtree. The search is
            // depth-first and returns the first match.
            if (root.getVisibility() != View.VISIBLE) continue;
            if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
            if (root instanceof ViewGroup) {
                List<View> children = new ArrayList<>();
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) children.add(((ViewGroup) root).getChildAt(i));
                View found = find(children, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Rows of intercept_events: package, continues, cancels, reason, minutes used after an allowance. */
    List<String> events() {
        List<String> rows = new ArrayList<>();
        try {
            // An empty task is awaited first so writes queued on the database executor are visible
            // to the query.
            AppDatabase.dbExecutor.submit(() -> { }).get();
            try (android.database.Cursor c = AppDatabase.getInstance(app).getOpenHelper().getReadableDatabase()
                    .query("SELECT package_name, continue_count, cancel_count, open_reason_text, cur_usage_minutes FROM intercept_events")) {
                while (c.moveToNext()) rows.add(c.getString(0) + "," + c.getInt(1) + "," + c.getInt(2) + "," + c.getString(3) + "," + c.getInt(4));
            }
        } catch (Exception e) {
            // The checked exceptions from the executor and the query are wrapped so any failure
            // fails the calling test.
            throw new AssertionError(e);
        }
        return rows;
    }
}
