/*
 * Robolectric tests of the login session against a BackendStub server. They cover email-code
 * login, passcode login, logout from the settings screen, and the session reloading after
 * in-memory state is dropped. They also cover the upload of stored intercept events that an
 * overlay service triggers: success, 401 and 403. setUp gives every test the same start: no
 * session, no open database and no overlay flagged as running. tearDown shuts the backend down.
 * Rows go into intercept_events through raw SQL and are counted the same way. awaitStart drains
 * the queue of started activities to find a screen opened while an upload runs.
 */
package com.lorvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.stub.BackendStub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    BackendStub backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
        app = RuntimeEnvironment.getApplication();
        UserSession.logout(app);
        // Blocks until an empty task on dbExecutor has run, so work queued ahead of it gets its
        // turn before the shared database is closed below.
        AppDatabase.dbExecutor.submit(() -> {}).get();
        if (AppDatabase.instance != null) AppDatabase.instance.close();
        // Dropping the static instance keeps a test from reusing the database that the previous
        // test opened and closed.
        AppDatabase.instance = null;
        // The flag is static, so without this reset it would carry over from a test that started
        // PauseOverlayService.
        PauseOverlayService.running = false;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void logsInWithAnEmailCodeAndOut() throws Exception {
        Screens.login(backend, "a@example.com");
        assertTrue(UserSession.isLoggedIn());
        assertEquals("a@example.com", UserSession.getUserInfo().email);
        UserSession.logout(RuntimeEnvironment.getApplication());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void logsInWithAPasscodeAndAWrongOneShowsTheServersMessage() throws Exception {
        Screens.login(backend, "p@example.com");
        // The user's displayKey is the passcode the test signs in with once the email-code session
        // is gone.
        String passcode = backend.userByEmail("p@example.com").displayKey;
        UserSession.logout(app);
        AuthActivity auth = (AuthActivity) Screens.start(new Intent(app, AuthActivity.class));
        auth.agreeCheckBox.setChecked(true);
        // The test expects a lower-cased passcode to be refused on the device with a format toast.
        // It asserts at once, without awaiting a server reply.
        auth.singleInput.setText(passcode.toLowerCase(Locale.ROOT));
        Screens.click(auth.submitButton);
        assertEquals("通行码格式错误", ShadowToast.getTextOfLatestToast());
        // This passcode is well formed but unknown to the server. The toast with the server's
        // message therefore arrives later and must be awaited, and the session stays logged out.
        auth.singleInput.setText("AB-2345-6789-ABCD");
        Screens.click(auth.submitButton);
        Screens.await(() -> "口令不存在或已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.isLoggedIn());
        auth.singleInput.setText(passcode);
        Screens.click(auth.submitButton);
        // The auth screen finishing is the sign that the login succeeded.
        Screens.await(auth::isFinishing);
        assertEquals("p@example.com", UserSession.getUserInfo().email);
    }

    @Test
    public void theSessionSurvivesARestart() throws Exception {
        Screens.login(backend, "r@example.com");
        UserSession.userInfo = null;  // a new process: nothing in memory, only auth_prefs
        assertEquals("r@example.com", UserSession.getUserInfo().email);
        // Login registered this install's instance id with the server, mapped to the user's id.
        // The id is still readable after the in-memory session was dropped.
        assertEquals(backend.userByEmail("r@example.com").id, backend.instances.get(SessionTokens.getInstanceId(app)));
    }

    @Test
    public void logsOutFromMoreSettings() throws Exception {
        Screens.login(backend, "o@example.com");
        Activity settings = Screens.start(new Intent(app, AdvancedSettingsActivity.class));
        Screens.click(settings.findViewById(R.id.btn_logout));
        // Confirms the logout dialog through its positive button.
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(AuthActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        UserSession.userInfo = null;  // nor after a restart
        assertFalse(UserSession.isLoggedIn());
        // Logout also clears the stored instance id, not only the user info.
        assertNull(SessionTokens.getInstanceId(app));
    }

    @Test
    public void theDaysEventsReachTheServerAndLeaveTheTable() throws Exception {
        Screens.login(backend, "u@example.com");
        BackendStub.User user = backend.userByEmail("u@example.com");
        backend.grantPro(user, 30);  // cloud sync is a Pro feature on the server
        yesterdaysEvents(150);  // two batches
        overlay(PauseOverlayService.class);  // the pause screen starts the day's upload once its panel has risen
        // Both conditions must hold together. All 150 events must be on the server, and the local
        // table must be empty, so uploaded rows are removed, not kept.
        Screens.await(() -> user.events.size() == 150 && count() == 0);
        // Compared against today's date in the same yyyyMMdd form and default locale. A stale
        // last_upload_date keeps the wait going until it times out.
        Screens.await(() -> new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()).equals(app.getSharedPreferences("app_prefs", 0).getString("last_upload_date", "")));
    }

    @Test
    public void anUnknownSessionLogsOutAndOpensTheLogin() throws Exception {
        Screens.login(backend, "x@example.com");
        backend.instances.clear();  // the server no longer knows this install: 401
        yesterdaysEvents(1);
        // A different overlay service triggers the same upload, and here its 401 must end in
        // logout and the login screen.
        overlay(SchulteOverlayService.class);
        // awaitStart passes over any other screens the app started first.
        awaitStart(AuthActivity.class);
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void withoutProTheUploadOpensTheUpgradeScreenAndKeepsTheEvents() throws Exception {
        Screens.login(backend, "f@example.com");
        yesterdaysEvents(1);
        overlay(ClosedOverlayService.class);  // 403 PRO_REQUIRED
        assertEquals("UPLOAD_INTERCEPTED_DATA", awaitStart(ProUpgradeActivity.class).getStringExtra("action"));
        // After the 403 the row is still in the local table, and the server holds no events for
        // the user.
        assertEquals(1, count());
        assertTrue(backend.userByEmail("f@example.com").events.isEmpty());
    }

    void yesterdaysEvents(int n) {
        // One day is 86400000 ms, so every inserted event falls before today.
        long yesterday = System.currentTimeMillis() - 86400000L;
        for (int i = 0; i < n; i++) {
            // Only start_time and end_time are bound, both to yesterday + i. With i = 2, both are
            // 2 ms after the base, so each row's time is distinct. Every row has uploaded = 0.
            AppDatabase.getInstance(app).getOpenHelper().getWritableDatabase().execSQL("INSERT INTO intercept_events (package_name, app_name, start_time, end_time, trigger_count, continue_count, cancel_count, usage_minutes, cur_usage_minutes, uploaded, open_reason_code) VALUES ('com.example.video', '视频', ?, ?, 1, 0, 1, 0, 0, 0, 0)", new Object[]{yesterday + i, yesterday + i});
        }
    }

    /** An overlay started for an intercepted app, as the guard starts it. */
    void overlay(Class<? extends Service> cls) {
        Intent intent = new Intent(app, cls).putExtra("package_name", "com.example.video").putExtra("app_name", "视频");
        // startCommand(0, 1) passes no flags and start id 1, the first start the service sees.
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        // Runs main-looper tasks due within 8 simulated seconds. This lets the overlay's delayed
        // steps, such as its panel rising, finish before the test waits on the upload.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
    }

    int count() {
        try (Cursor c = AppDatabase.getInstance(app).getOpenHelper().getReadableDatabase().query("SELECT count(*) FROM intercept_events")) {
            // Returns -1 if the count query yields no row, so a failing assertion then shows an
            // impossible count.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** The activity of the given class that the app starts (others it starts meanwhile are passed over). */
    Intent awaitStart(Class<? extends Activity> cls) throws InterruptedException {
        // A one-element array, because the lambda below cannot assign a captured local but can
        // write into an array.
        Intent[] found = new Intent[1];
        Screens.await(() -> {
            // Each poll pops started intents off the application's queue until one matches or the
            // queue is empty. Non-matching intents are discarded. Once a match is found the loop
            // stops, so later starts stay queued.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
