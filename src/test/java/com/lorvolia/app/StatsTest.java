/*
 * Robolectric tests of the statistics screens opened from the profile tab. They cover
 * ChartActivity's weekly chart built from events uploaded to a BackendStub, its per-app filter and
 * week switching, and the logout when the server no longer knows the session. They also cover
 * EventTimeLineActivity's paged list of today's intercepts. event writes rows straight into
 * intercept_events. setUp logs out and drops the AppDatabase singleton so no session or database
 * carries over. The chart tests go through profileTabWithWeeks first, since the chart's week
 * picker depends on cachedWeekOptions.
 */
package com.lorvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.InterceptEvent;
import com.lorvolia.app.model.UsageAppData;
import com.lorvolia.app.model.UsageInterceptApp;
import com.lorvolia.app.model.UserInfo;
import com.lorvolia.app.util.DateUtils;
import com.lorvolia.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
        UserSession.logout(RuntimeEnvironment.getApplication());
        AppDatabase.instance = null;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** An intercept event as the overlays store it: the app, when, minutes used, and the counts. */
    static void event(Context context, String pkg, String name, long start, int minutes, int cancel, int cont) {
        // Binds pkg, name, start, and an end of start + minutes × 60000 ms. It then binds cont and
        // cancel, and binds minutes twice, as usage and current usage. For 30 minutes, the end is
        // start + 1800000. Every row also gets trigger_count 1, uploaded 0 and a fixed open
        // reason.
        AppDatabase.getInstance(context).getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO intercept_events (package_name, app_name, start_time, end_time, trigger_count, continue_count, cancel_count, usage_minutes, cur_usage_minutes, uploaded, open_reason_code, open_reason_text) VALUES (?,?,?,?,1,?,?,?,?,0,2,'回复消息')",
                new Object[]{pkg, name, start, start + minutes * 60000L, cont, cancel, minutes, minutes});
    }

    /** The profile tab, once the home tab has cached the week options the chart offers. */
    static MainActivity profileTabWithWeeks() throws Exception {
        Activity privacy = Screens.launch();
        Screens.click(privacy.findViewById(R.id.btn_agree));
        MainActivity main = (MainActivity) Screens.next(privacy);
        Screens.await(() -> main.getSharedPreferences("app_prefs", 0).contains("cachedWeekOptions"));
        Screens.click(main.findViewById(R.id.tab_profile));
        return main;
    }

    static List<String> labels(List<?> apps) {
        List<String> out = new ArrayList<>();
        // The cast fails with ClassCastException on any element that is not a UsageInterceptApp.
        for (Object a : apps) out.add(((UsageInterceptApp) a).appName);
        return out;
    }

    @Test
    public void chartOfThisWeekFromTheUploadedEventsThenOneApp() throws Exception {
        MainActivity main = profileTabWithWeeks();
        Screens.login(backend, "c@example.com");
        backend.grantPro(backend.userByEmail("c@example.com"), 30);  // cloud sync is a Pro feature on the server
        long now = System.currentTimeMillis();
        // Start times of 3, 2 and 1 ms before now keep all three events in this week and distinct.
        // Video totals 30 + 45 = 75 minutes over 2 opens with 1 cancel. Chat has 20 minutes.
        event(main, "com.example.video", "视频", now - 3, 30, 0, 1);
        event(main, "com.example.video", "视频", now - 2, 45, 1, 0);
        event(main, "com.example.chat", "聊天", now - 1, 20, 1, 0);
        UserInfo info = UserSession.getUserInfo();
        AppDatabase db = AppDatabase.getInstance(main);
        // Runs the uploader directly on dbExecutor with 0L and now, instead of waiting for an
        // overlay to start it. The chart then reads the three events back from the server.
        AppDatabase.dbExecutor.execute(new InterceptEventUploader(db.interceptEventDao(), 0L, now, SessionTokens.getInstanceId(main), info.userId, info.nickname, main, db));
        Screens.await(() -> backend.userByEmail("c@example.com").events.size() == 3);

        ChartActivity chart = (ChartActivity) CustomQuoteTest.openRow(main, R.id.dataManageLayout);
        assertEquals("本周", chart.rangeButton.getText().toString());
        // Two apps in the usage list and three filter items: 全部 plus one item per app.
        Screens.await(() -> chart.appUsageList.size() == 2 && chart.appItems.size() == 3);
        assertEquals(List.of("全部", "视频", "聊天"), labels(chart.appItems));
        UsageAppData video = (UsageAppData) chart.appUsageList.get(0);
        // The field named totalUsageHours holds 75 here, the 30 + 45 video minutes.
        assertEquals(75f, video.totalUsageHours, 0.01);
        assertEquals(2, video.openCount);
        assertEquals(1, video.cancelCount);
        // DayOfWeek numbers Monday as 1, so subtracting one gives the bar index: 0 for Monday
        // through 6 for Sunday.
        int today = LocalDate.now().getDayOfWeek().getValue() - 1;
        assertEquals(75f, chart.barChart.getData().getDataSetByIndex(0).getEntryForIndex(today).getY(), 0.01);
        // Measuring and laying out give the list a size so it binds view holders. Without this,
        // findViewHolderForAdapterPosition finds none.
        chart.recordList.measure(0, 0);
        chart.recordList.layout(0, 0, 480, 800);
        View record = chart.recordList.findViewHolderForAdapterPosition(0).itemView;
        // The 75 minutes appear as hours to one decimal: 75 / 60 = 1.25, shown as 1.3.
        assertEquals("使用时长: 1.3h", ((TextView) record.findViewById(R.id.usageDurationTextView)).getText().toString());

        chart.appList.measure(0, 0);
        chart.appList.layout(0, 0, 480, 100);
        // Position 2 is the 聊天 item, after 全部 and 视频.
        Screens.click(chart.appList.findViewHolderForAdapterPosition(2).itemView);
        Screens.await(() -> chart.appUsageList.size() == 1 && ((UsageAppData) chart.appUsageList.get(0)).packageName.equals("com.example.chat"));
        assertEquals(2, chart.appAdapter.selectedCount);
        // Today's bar now holds only chat's 20 minutes.
        assertEquals(20f, chart.barChart.getData().getDataSetByIndex(0).getEntryForIndex(today).getY(), 0.01);

        week(chart, 1);
        assertEquals("上周", chart.rangeButton.getText().toString());
        // Last week has no events, so the usage list empties and the average text falls back to
        // --.
        Screens.await(() -> chart.appUsageList.isEmpty());
        assertEquals("--", chart.avgUsageText.getText().toString());
        // Last week has no chat: back to this week, all apps are shown, as the reply selected.
        week(chart, 0);
        Screens.await(() -> chart.appUsageList.size() == 2);
        assertEquals(75f, chart.barChart.getData().getDataSetByIndex(0).getEntryForIndex(today).getY(), 0.01);
        // The same figures after an empty week are drawn again.
        week(chart, 1);
        Screens.await(() -> chart.appUsageList.isEmpty());
        week(chart, 0);
        Screens.await(() -> chart.appUsageList.size() == 2);
        assertEquals(75f, chart.barChart.getData().getDataSetByIndex(0).getEntryForIndex(today).getY(), 0.01);
    }

    /** Picks a week in the chart's week list. */
    static void week(ChartActivity chart, int position) {
        // Opens the week picker and clicks the row at position in its ListView, with no view and
        // the position reused as the id. Position 0 is this week and 1 the week before, as the
        // labels 本周 and 上周 show.
        Screens.click(chart.rangeButton);
        ((ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.weekListView)).performItemClick(null, position, position);
    }

    @Test
    public void theChartAfterTheLoginExpiredLogsOutAndSaysSo() throws Exception {
        MainActivity main = profileTabWithWeeks();
        Screens.login(backend, "old@example.com");
        // Clearing the server's instances turns the next request of this session into a 401.
        backend.instances.clear();
        // Kept so the wait below ends only when a new dialog appears, not on one left from
        // earlier.
        android.app.Dialog before = ShadowAlertDialog.getLatestDialog();
        CustomQuoteTest.openRow(main, R.id.dataManageLayout);
        Screens.await(() -> ShadowAlertDialog.getLatestDialog() != before);
        assertEquals("登录失效", org.robolectric.Shadows.shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void timelineOfTodayNewestFirstFiftyAPageMoreOnScroll() throws Exception {
        MainActivity main = CustomQuoteTest.profileTab();
        // Midnight today, taken in DateUtils.systemZone.
        long startOfDay = LocalDate.now(DateUtils.systemZone).atStartOfDay(DateUtils.systemZone).toInstant().toEpochMilli();
        long now = System.currentTimeMillis();
        // One minute before midnight, so this row is yesterday's and must not appear.
        event(main, "com.example.video", "昨天的视频", startOfDay - 60000, 5, 1, 0);
        // Event i starts (56 − i)/57 of the elapsed day before now. So 视频1 is the earliest, just
        // after midnight, and 视频55 the latest, 1/57 of the day before now. Its minutes value i
        // also makes each row distinct.
        for (int i = 1; i <= 55; i++) event(main, "com.example.video", "视频" + i, now - (now - startOfDay) * (56 - i) / 57, i, 1, 0);

        EventTimeLineActivity timeline = (EventTimeLineActivity) CustomQuoteTest.openRow(main, R.id.historyLayout);
        // The first page holds 50 events, newest first: 视频55 down to 视频6.
        Screens.await(() -> timeline.items.size() == 50);
        assertEquals("视频55", ((InterceptEvent) timeline.items.get(0)).appName);
        assertEquals("视频6", ((InterceptEvent) timeline.items.get(49)).appName);
        assertEquals(View.GONE, timeline.emptyView.getVisibility());

        timeline.recyclerView.measure(0, 0);
        timeline.recyclerView.layout(0, 0, 480, 800);
        // Scrolling far past the end loads the next page. Its 5 remaining events bring the list to
        // 55, with 视频1 last.
        timeline.recyclerView.scrollBy(0, 1000000);
        Screens.await(() -> timeline.items.size() == 55);
        assertEquals("视频1", ((InterceptEvent) timeline.items.get(54)).appName);
    }

    @Test
    public void timelineWithoutInterceptsTodayShowsTheEmptyView() throws Exception {
        MainActivity main = CustomQuoteTest.profileTab();
        // Two days back, so today has no intercepts.
        event(main, "com.example.video", "视频", System.currentTimeMillis() - 2 * 86400000L, 5, 1, 0);
        EventTimeLineActivity timeline = (EventTimeLineActivity) CustomQuoteTest.openRow(main, R.id.historyLayout);
        Screens.await(() -> timeline.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, timeline.recyclerView.getVisibility());
    }
}
