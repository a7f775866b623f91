/*
 * Exercises the app's Room database end to end under Robolectric. The pause overlay's decline and
 * continue buttons write intercept_events rows, the accessibility service's clear action writes
 * usage, and the app's start prunes old events. Hand-built files of versions 1 to 8 are opened to
 * check migration. Tests read results with raw SQL through rows(), which flattens a result into
 * text, and wait for background writes by awaiting an empty task on AppDatabase.dbExecutor, which
 * relies on that executor running tasks in order.
 */
package com.lorvolia.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.AppDataManager;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.InterceptDialogView;
import com.lorvolia.stub.BackendStub;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;

import static org.robolectric.Shadows.shadowOf;

/** The Room database "lightchange-db" (schema 9): intercepts recorded, usage written, old events pruned, old files migrated. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    static final String PKG = "com.example.video";
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh database in this test's files (the start's prune may still hold the last one).
        AppDatabase.dbExecutor.submit(() -> {}).get();
        // Closing the old instance and clearing the static lets getInstance open the file anew for
        // this test. The running flag is reset as well, so no test inherits the value another
        // test's overlay left.
        if (AppDatabase.instance != null) AppDatabase.instance.close();
        AppDatabase.instance = null;
        PauseOverlayService.running = false;
    }

    @Test
    public void anInterceptIsRecordedAndRepeatsWithinAMinuteAddUp() throws Exception {
        decline();
        // Each string is id, trigger_count, continue_count, cancel_count; one decline gives a row
        // with one trigger and one cancel.
        assertEquals("1,1,0,1", rows("SELECT id, trigger_count, continue_count, cancel_count FROM intercept_events"));
        decline();
        assertEquals("1,2,0,2", rows("SELECT id, trigger_count, continue_count, cancel_count FROM intercept_events"));
        // Once the event began over a minute ago, the next intercept is a new event.
        db().execSQL("UPDATE intercept_events SET start_time = start_time - 61000");
        // Moved back 61 s, the row falls outside the one-minute window, so this decline opens row
        // 2 while row 1 keeps its counts.
        decline();
        assertEquals("1,2,0,2;2,1,0,1", rows("SELECT id, trigger_count, continue_count, cancel_count FROM intercept_events"));
    }

    @Test
    public void theUsageAfterAnAllowanceIsWritten() throws Exception {
        BackendStub backend = Screens.backend();
        Activity privacy = Screens.launch();
        Screens.click(privacy.findViewById(R.id.btn_agree));
        Activity main = Screens.next(privacy);
        // The start fetches the reasons the dialog offers.
        Screens.await(() -> !AppDataManager.getReasons(main).isEmpty());
        backend.stop();
        // The minutes below must fall within today.
        Thread.sleep(Math.max(0, GuardAppUtils.dayStartMillisOffset(0) + 301000 - System.currentTimeMillis()));
        // now is read after the wait, which lasts until 301 s past today's start, so now - 300000
        // is at least a second into today. At two minutes past the day's start the wait is 181 s,
        // and later in the day there is none.
        long now = System.currentTimeMillis();
        // One minute in the foreground before the intercept, which shows as usage_minutes 1.
        use(now - 300000, now - 240000);
        PauseOverlayService overlay = overlay().get();
        Screens.click(overlay.continueButton);
        InterceptDialogView dialog = (InterceptDialogView) overlay.resourceReleaser.holder;
        // The second reason row is stored as code 2 with its label, as the expected row shows, and
        // the third duration is chosen before confirming.
        Screens.click(dialog.reasonContainer.getChildAt(1));
        Screens.click(dialog.durationContainer.getChildAt(2));
        Screens.click(dialog.confirmButton);
        AppDatabase.dbExecutor.submit(() -> {}).get();
        // The columns read usage_minutes 1, continue_count 1 and cur_usage_minutes 0 while the
        // allowance lasts, then the reason code and text.
        assertEquals("1,1,0,2,查资料", rows("SELECT usage_minutes, continue_count, cur_usage_minutes, open_reason_code, open_reason_text FROM intercept_events"));
        // Three minutes in the app, then the guard ends the allowance.
        use(now - 200000, now - 20000);
        // Three more minutes, from now - 200000 to now - 20000, end with the clear action, which
        // adds them: usage_minutes becomes 1 + 3 = 4 and cur_usage_minutes 3.
        Intent clear = new Intent(app, AccessibilityMonitorService.class).setAction("ACTION_CLEAR_TARGET").putExtra("package_name", PKG);
        Robolectric.buildService(AccessibilityMonitorService.class, clear).create().startCommand(0, 1);
        AppDatabase.dbExecutor.submit(() -> {}).get();
        assertEquals("4,3", rows("SELECT usage_minutes, cur_usage_minutes FROM intercept_events"));
    }

    @Test
    public void theStartPrunesEventsOlderThanAWeek() throws Exception {
        long now = System.currentTimeMillis();
        // One event 8 days old and one 6 days old lie on either side of the one-week cut.
        for (long days : new long[]{8, 6}) {
            db().execSQL("INSERT INTO intercept_events (package_name, start_time, end_time, trigger_count, continue_count, cancel_count, usage_minutes, cur_usage_minutes, uploaded, open_reason_code) VALUES (?, ?, ?, 1, 0, 1, 0, 0, 0, 0)", new Object[]{PKG, now - days * 86400000L, now - days * 86400000L});
        }
        // onCreate is called again to run the start's prune, and the barrier after it waits for
        // that prune.
        app.onCreate();
        AppDatabase.dbExecutor.submit(() -> {}).get();
        // Only the 6-day row survives, identified by its end_time.
        assertEquals(String.valueOf(now - 6 * 86400000L), rows("SELECT end_time FROM intercept_events"));
    }

    @Test
    public void aDatabaseOfEachOlderVersionOpensAtNineWithItsRows() throws Exception {
        // These are the columns each old version had beyond version 1, indexed by version minus
        // one. Versions 5 to 8 all stop at open_reason_code, so the loop uses min(v, 5).
        String[] added = {"", ", continue_count, cancel_count", ", usage_minutes", ", cur_usage_minutes", ", open_reason_code"};
        for (int v = 1; v <= 8; v++) {
            if (AppDatabase.instance != null) AppDatabase.instance.close();
            AppDatabase.instance = null;
            app.deleteDatabase("lightchange-db");
            // The file as version v left it: its tables, its columns, one row each.
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("lightchange-db"), null);
            String cols = "start_time, end_time, trigger_count, uploaded";
            // For v = 3 this adds continue_count, cancel_count and usage_minutes to the four base
            // columns.
            for (int i = 1; i < Math.min(v, 5); i++) cols += added[i];
            // replace turns every comma into a column type, and the last column gets its type from
            // the concatenation; open_reason_text exists from version 5 on.
            old.execSQL("CREATE TABLE intercept_events (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, package_name TEXT, app_name TEXT, " + cols.replace(",", " INTEGER NOT NULL,") + " INTEGER NOT NULL" + (v >= 5 ? ", open_reason_text TEXT)" : ")"));
            // One ", 7" per listed column puts 7 in every integer column: v = 3 has seven columns,
            // so seven 7s.
            old.execSQL("INSERT INTO intercept_events (package_name, app_name, " + cols + ") VALUES ('" + PKG + "', '视频'" + ", 7".repeat(cols.split(",").length) + ")");
            if (v >= 6) old.execSQL("CREATE TABLE interception_rules (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, sourceApp TEXT, sourcePkg TEXT, targetApp TEXT, targetPkg TEXT, createdTime INTEGER NOT NULL)");
            if (v >= 6) old.execSQL("INSERT INTO interception_rules (sourcePkg, targetPkg, createdTime) VALUES ('com.a', 'com.b', 1)");
            if (v >= 7) old.execSQL("CREATE TABLE custom_quotes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, text TEXT)");
            if (v >= 7) old.execSQL("INSERT INTO custom_quotes (text) VALUES ('少刷一分钟')");
            if (v >= 8) old.execSQL("CREATE INDEX index_intercept_events_start_time ON intercept_events (start_time)");
            if (v >= 8) old.execSQL("CREATE INDEX index_intercept_events_package_name ON intercept_events (package_name)");
            // A room_master_table row makes the file look like one Room created, and the user
            // version set below is what Room reads to pick the migrations.
            old.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY, identity_hash TEXT)");
            old.execSQL("INSERT INTO room_master_table VALUES (42, 'schema " + v + "')");
            old.setVersion(v);
            old.close();
            // db() opens the file through Room, which runs every step from v up to 9.
            assertEquals("v" + v, 9, db().getVersion());
            // cancel_count reads 7 where the file had the column, and the migration's default of 0
            // for version 1. Rules and quotes keep their one row where the version had the table,
            // and daily_plan is always new and empty.
            assertEquals("v" + v, PKG + ",7,7," + (v >= 2 ? 7 : 0) + "," + (v >= 6 ? 1 : 0) + "," + (v >= 7 ? 1 : 0) + ",0",
                    rows("SELECT package_name, start_time, trigger_count, cancel_count, (SELECT count(*) FROM interception_rules), (SELECT count(*) FROM custom_quotes), (SELECT count(*) FROM daily_plan) FROM intercept_events"));
        }
    }

    /** The pause overlay as the guard starts it; its panel rises and the pause screen shows. */
    ServiceController<PauseOverlayService> overlay() {
        Intent intent = new Intent(app, PauseOverlayService.class).putExtra("package_name", PKG).putExtra("app_name", "视频");
        ServiceController<PauseOverlayService> controller = Robolectric.buildService(PauseOverlayService.class, intent).create().startCommand(0, 1);
        // Idling the main looper for 8 s lets delayed posts and the panel's rise finish before any
        // button is tapped.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        return controller;
    }

    /** "我不想打开视频"; the service stops as the system stops it. */
    void decline() throws Exception {
        ServiceController<PauseOverlayService> controller = overlay();
        Screens.click(controller.get().declineButton);
        // The barrier after destroy waits for any database work queued on the executor.
        controller.destroy();
        AppDatabase.dbExecutor.submit(() -> {}).get();
    }

    void use(long from, long to) {
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(UsageStatsManager.class));
        // A foreground event at from and a background event at to make one usage span for PKG.
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(PKG).setTimeStamp(from).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(PKG).setTimeStamp(to).setEventType(UsageEvents.Event.MOVE_TO_BACKGROUND).build());
    }

    androidx.sqlite.db.SupportSQLiteDatabase db() {
        return AppDatabase.getInstance(app).getOpenHelper().getWritableDatabase();
    }

    String rows(String sql) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = db().query(sql)) {
            while (c.moveToNext()) {
                // Columns are joined with commas and rows with semicolons, so two rows of four
                // columns read like 1,2,0,2;2,1,0,1.
                for (int i = 0; i < c.getColumnCount(); i++) out.append(i == 0 ? (out.length() == 0 ? "" : ";") : ",").append(c.getString(i));
            }
        }
        return out.toString();
    }
}
