/*
 * Robolectric tests drive the record tab's reminders from the button, through the permission
 * request, the reminder dialog and a calendar write. They then check the rows CalendarProvider
 * received, the reminders GuardAppUtils stored and the list the fragment shows. setUp gives each
 * test a new BackendStub, a logged-out session, a reset AppDatabase.instance and empty calendar
 * tables. It also registers the provider before MainActivity is built. The second test follows the
 * behaviour report: its Pro gate, uploaded events, the week switch, the share link, an ended
 * session, and a reminder that comes back to main as an activity result.
 */
package com.lorvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolia.app.model.Reminder;
import com.lorvolia.app.util.GuardAppUtils;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /** The system calendar as this test's host offers it: calendars, events and their alerts, in memory. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Rows keyed by the first path segment of the URI, such as calendars, events or reminders;
         * it is static, so the tests read it directly and setUp must clear it between tests.
         */
        static final Map<String, List<ContentValues>> tables = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Updates are accepted and ignored, reporting zero rows changed.
         */
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments and sort order are ignored, so every row of the table comes
            // back in insertion order, limited to the requested columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : tables.getOrDefault(uri.getPathSegments().get(0), List.of())) {
                Object[] values = new Object[projection.length];
                // A column missing from a stored row gives null in the cursor, since
                // ContentValues.get returns null for an absent key.
                for (int i = 0; i < values.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> rows = tables.computeIfAbsent(uri.getPathSegments().get(0), k -> new ArrayList<>());
            // Ids are 1-based positions at insert time: the third row gets _id 3. The returned URI
            // carries the same number, because rows.size() after the add equals it.
            values.put("_id", rows.size() + 1L);
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The id is the last path segment, so events/1 gives 1; a removed row reports 1 and no
            // match reports 0.
            long id = ContentUris.parseId(uri);
            return tables.get(uri.getPathSegments().get(0)).removeIf(row -> row.getAsLong("_id") == id) ? 1 : 0;
        }
    }

    BackendStub backend;
    ActivityController<MainActivity> controller;
    MainActivity main;
    /**
     * The record tab's fragment, read from the fourth slot of main.tabs once its tab has been
     * clicked.
     */
    DailyRecordFragment record;

    @Before
    public void setUp() throws Exception {
        // The backend starts first so the API base property is set before any activity is built.
        backend = Screens.backend();
        UserSession.logout(RuntimeEnvironment.getApplication());
        // Cleared along with the session and the calendar tables, so state from the previous test
        // is not reused.
        com.lorvolia.app.database.AppDatabase.instance = null;
        CalendarProvider.tables.clear();
        // Registered under the calendar authority before the activity starts, so CalendarContract
        // URIs reach CalendarProvider.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The record tab must be selected before tabs[3] is cast to DailyRecordFragment.
        Screens.click(main.findViewById(R.id.tab_record));
        record = (DailyRecordFragment) main.tabs[3];
    }

    @After
    public void tearDown() {
        // Stops the backend that setUp started for this test.
        backend.stop();
    }

    /**
     * Replaces the calendars table with one primary calendar of the given id; the first test
     * expects the event's calendar_id to equal it (7).
     */
    static void addCalendar(long id) {
        ContentValues calendar = new ContentValues();
        calendar.put("_id", id);
        calendar.put("isPrimary", 1);
        CalendarProvider.tables.put("calendars", new ArrayList<>(List.of(calendar)));
    }

    /** Fills the open reminder dialog: content, weekdays, a time picked in the time dialog; then saves. */
    static void fillReminder(AlertDialog dialog, String content) {
        ((TextView) dialog.findViewById(R.id.et_content)).setText(content);
        // Taps the repeat option with id label_repeat_daily; the first test then expects a weekly
        // rule over Monday to Friday.
        Screens.click(dialog.findViewById(R.id.label_repeat_daily));
        Screens.click(dialog.findViewById(R.id.et_time));
        // Confirms the time dialog the previous tap opened, which is now the latest dialog instead
        // of the reminder dialog.
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        // Saves. After a failed save the same dialog stays open and can be filled again, as the
        // first test does.
        Screens.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * Builds one "content | time" string per adapter position from the contentText and rTimeText
     * views of the row that PlansTest.row returns.
     */
    List<String> shown() {
        List<String> rows = new ArrayList<>();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        for (int i = 0; i < record.adapter.getItemCount(); i++) {
            android.view.View row = PlansTest.row(list, i);
            rows.add(((TextView) row.findViewById(R.id.contentText)).getText() + " | " + ((TextView) row.findViewById(R.id.rTimeText)).getText());
        }
        return rows;
    }

    @Test
    public void aReminderBecomesACalendarEventWithAnAlertAndJoinsTheList() throws Exception {
        LocalDate today = LocalDate.now();
        // The date header must begin with today's year, month and day, with month and day
        // zero-padded to two digits.
        assertTrue(record.dateText.getText().toString().startsWith(String.format("%d年%02d月%02d日", today.getYear(), today.getMonthValue(), today.getDayOfMonth())));
        // The dialog needs the calendar permissions: the first tap asks for them.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Without calendar permissions the tap only requests READ_CALENDAR and opens no dialog, so
        // the shown-dialog count stays the same.
        Screens.click(main.findViewById(R.id.btn_calendar));
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // With both permissions granted, the next tap opens the reminder dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        // Content is required; with no calendar on the device the save fails with the code's message.
        Screens.click(main.findViewById(R.id.btn_calendar));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Saving with empty content only shows a toast; the dialog stays open and is reused below.
        Screens.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("请填写日程内容~", ShadowToast.getTextOfLatestToast());
        assertEquals("新行动提醒", shadowOf(dialog).getTitle().toString());
        fillReminder(dialog, "喝水");
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        // With no calendars table the save fails, and a separate alert dialog shows the error
        // message.
        assertEquals("添加失败，请检查是否已开启日历权限", shadowOf(failed).getMessage().toString());
        Screens.click(failed.getButton(AlertDialog.BUTTON_POSITIVE));

        // With a calendar: an event repeating on weekdays, an alert at its start, the row in the list.
        addCalendar(7L);
        fillReminder(dialog, "喝水");
        assertTrue(shadowOf(dialog).hasBeenDismissed());
        // The first rows of the events and reminders tables, both created by this save.
        ContentValues event = CalendarProvider.tables.get("events").get(0);
        assertEquals("喝水", event.getAsString("description"));
        assertEquals("FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR", event.getAsString("rrule"));
        assertEquals(7L, (long) event.getAsLong("calendar_id"));
        ContentValues alert = CalendarProvider.tables.get("reminders").get(0);
        // The alert points at the event's _id, fires 0 minutes before the start, and uses method
        // 1, CalendarContract's alert method.
        assertEquals(event.getAsLong("_id"), alert.getAsLong("event_id"));
        assertEquals(0, (int) alert.getAsInteger("minutes"));
        assertEquals(1, (int) alert.getAsInteger("method"));
        assertEquals("日程添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shown().size());
        assertTrue(shown().get(0).startsWith("喝水 | 周一至周五 "));
        List<Reminder> saved = GuardAppUtils.loadReminders(main);
        // The stored reminder keeps the calendar event id as an int; the tap below opens that same
        // id.
        assertEquals(event.getAsLong("_id").intValue(), saved.get(0).event_id);

        // A tap shows the event in the calendar; a long press deletes it from the list, the store and the calendar.
        Screens.click(PlansTest.row(main.findViewById(R.id.recycler_view), 0));
        // A tap starts an activity whose data is the event's URI under Events.CONTENT_URI.
        assertEquals(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.getAsLong("_id")), shadowOf(main).getNextStartedActivity().getData());
        // A long press asks for confirmation. The positive button removes the row, the stored
        // reminder and the calendar event.
        PlansTest.row(main.findViewById(R.id.recycler_view), 0).performLongClick();
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(List.of(), shown());
        assertEquals(0, GuardAppUtils.loadReminders(main).size());
        assertEquals(0, CalendarProvider.tables.get("events").size());
    }

    @Test
    public void theBehaviourReportShowsTheWeeksPeaksOpensItsWebReportAndAddsAReminder() throws Exception {
        // Pro HIGH_DATA_STATISTICS stays: without it the membership page opens instead.
        Screens.click(main.findViewById(R.id.btn_write_to_calendar));
        // Without a Pro login, the report button opens ProUpgradeActivity instead of the report.
        assertEquals(ProUpgradeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        PlansTest.loginPro(backend, "r@example.com");
        // Last week's intercepts, uploaded: 9 o'clock holds the most minutes (40 + 20), 21 o'clock the most intercepts (2 + 1).
        LocalDate monday = LocalDate.now().with(java.time.DayOfWeek.MONDAY).minusWeeks(1);
        int[][] events = {{0, 9, 10, 40}, {1, 9, 30, 20}, {2, 21, 5, 5}, {2, 21, 20, 5}, {3, 21, 40, 0}};
        for (int[] e : events) {
            StatsTest.event(main, "com.example.video", "视频", monday.plusDays(e[0]).atTime(e[1], e[2]).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli(), e[3], 0, 1);
        }
        // The once-a-day upload of the days before today, as the overlays start it.
        UserSession.uploadDaily(main);
        // The upload answers on another thread, so this waits until the backend holds all five
        // events for the user.
        Screens.await(() -> backend.userByEmail("r@example.com").events.size() == events.length);

        Screens.click(main.findViewById(R.id.btn_write_to_calendar));
        // The report is started for a result; the request intent is kept so the result can be
        // delivered back to main at the end.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        BehaviorReportActivity report = (BehaviorReportActivity) Screens.start(request);
        // Drains the activities the report started while opening, so the later peeks see only new
        // starts.
        while (shadowOf(report).getNextStartedActivity() != null) { }
        // This week, on opening: nothing was uploaded for it; the web report does not open by itself.
        Screens.await(() -> Screens.texts(report).containsAll(List.of("本周", "暂未检测到明显的使用高峰", "暂未检测到习惯触发时段", "暂无数据")));
        assertEquals(View.GONE, report.loadingView.getVisibility());
        assertNull(shadowOf(report).peekNextStartedActivity());

        Screens.click(report.rangeText);
        // Item 1 of the range picker selects last week, where the events were placed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Screens.await(() -> Screens.texts(report).contains("09:00 - 10:00 刷得最久，累计 60 分钟"));
        // Days 0 and 1 list minutes (40 and 20), while days 2 and 3 list intercept counts: day 2
        // has two entries and day 3 has one.
        assertTrue(Screens.texts(report).containsAll(List.of("上周", "21:00 - 22:00 次数最多，累计 3 次",
                monday + "  40 分钟", monday.plusDays(1) + "  20 分钟", monday.plusDays(2) + "  2 次", monday.plusDays(3) + "  1 次")));
        assertNull(shadowOf(report).peekNextStartedActivity());

        // 查看完整报告: the web report of the week picked, through a share link.
        Screens.click(report.findViewById(R.id.report_share));
        Screens.await(() -> shadowOf(report).peekNextStartedActivity() != null);
        String url = shadowOf(report).getNextStartedActivity().getStringExtra("url");
        assertTrue(url.endsWith("&viewer=me"));
        // The token in the share URL is a key in the backend's links, and the second field of its
        // entry must be "1".
        assertEquals("1", backend.links.get(Uri.parse(url).getQueryParameter("token"))[1]);

        // A session ended on the server: the app is logged out and says so.
        backend.instances.clear();
        Screens.click(report.findViewById(R.id.report_share));
        // Waits until the session is logged out and the latest alert dialog carries the expected
        // title.
        Screens.await(() -> !UserSession.isLoggedIn() && "登录失效".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

        // A reminder added there (once the calendar permissions are granted) closes the report
        // with RESULT_OK, and the record tab shows it.
        addCalendar(1L);
        Screens.click(report.findViewById(R.id.report_add_reminder));
        // The report requests the calendar permissions with code 1001. The test grants them and
        // then calls onRequestPermissionsResult itself.
        assertEquals(1001, shadowOf(report).getLastRequestedPermission().requestCode);
        String[] calendar = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(calendar);
        report.onRequestPermissionsResult(1001, calendar, new int[]{0, 0});
        fillReminder(ShadowAlertDialog.getLatestAlertDialog(), "复盘本周");
        // Saving finishes the report. Its result code and intent are then handed to main, which
        // makes the record tab show the new reminder.
        assertTrue(report.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
        assertEquals(1, shown().size());
        assertTrue(shown().get(0).startsWith("复盘本周 | "));
    }
}
