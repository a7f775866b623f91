/*
 * Tests friend supervision under Robolectric against a local HTTP backend that the test also
 * drives directly: it grants Pro, accepts invites through the invite link, reads the issued codes
 * and moves the server clock. bind() brings each test to a bound state through the settings
 * screen, and guardOnWithLock() starts the guard with the friend lock on. The tests then check
 * that logout and permission settings wait for a valid code, that codes expire, that a pass lasts,
 * and that unbinding needs a 24-hour wait that can be cancelled.
 */
package com.lorvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.lorvolia.app.model.ProAction;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.GuardianLockUtil;
import com.lorvolia.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Friend supervision: invite, unlock codes for guarded actions, unbinding with its 24-hour wait. */
@RunWith(RobolectricTestRunner.class)
public class GuardianTest {
    BackendStub backend;
    Application app;
    BackendStub.User user;
    ServiceController<ForegroundWatcherService> watcher;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
        app = RuntimeEnvironment.getApplication();
        UserSession.logout(app);
        GuardAppUtils.loadingDialog = null;
        Screens.login(backend, "g@example.com");
        user = backend.userByEmail("g@example.com");
        // Pro is the test's own grant on the stand-in; the app syncs it from the Pro screen.
        backend.grantPro(user, 0);
        // Pro is synced by tapping the Pro screen's sync text, and the wait ends when the app's
        // capability check reports friend supervision.
        ProUpgradeActivity pro = (ProUpgradeActivity) Screens.start(new Intent(app, ProUpgradeActivity.class));
        Screens.click(pro.syncText);
        Screens.await(() -> GuardAppUtils.hasCapability(ProAction.FRIEND_SUPERVISION));
    }

    @After
    public void tearDown() {
        // The guard service is destroyed before the backend stops and the session ends, so it does
        // not outlive the test.
        if (watcher != null) watcher.destroy();
        backend.stop();
        UserSession.logout(app);
    }

    SharedPreferences lock() {
        return app.getSharedPreferences("guardian_lock", 0);
    }

    /** Opens a row of the profile tab and starts the screen it opens. */
    Activity profileRow(int id) throws Exception {
        Activity main = Screens.start(new Intent(app, MainActivity.class));
        Screens.click(main.findViewById(R.id.tab_profile));
        Screens.click(main.findViewById(id));
        return Screens.next(main);
    }

    /** Invites, lets the guardian accept on the stand-in and syncs; returns the settings screen. */
    GuardianSettingsActivity bind() throws Exception {
        GuardianSettingsActivity s = (GuardianSettingsActivity) profileRow(R.id.scrcpyCdLayout);
        // Waiting for last_sync_time makes sure the screen's first sync has finished before its
        // unbound title is checked.
        Screens.await(() -> lock().contains("last_sync_time"));
        assertEquals("未绑定监督好友", s.statusTitle.getText().toString());
        Screens.click(s.inviteButton);
        Screens.await(() -> s.inviteSection.getVisibility() == View.VISIBLE);
        Screens.click(s.copyInviteButton);
        // The copied link must equal the link shown, so both come from the same invite.
        String url = ((ClipboardManager) app.getSystemService("clipboard")).getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(url, s.inviteUrlText.getText().toString());
        // The guardian opens the link and accepts; the link is used up, and the screen no longer shows it.
        assertEquals(200, get(url + "&name=" + java.net.URLEncoder.encode("小林", "UTF-8")));
        // Here the unbind button only makes the screen sync, after which it shows the bound state
        // and hides the invite.
        Screens.click(s.unbindButton);
        Screens.await(() -> "已绑定监督好友".equals(s.statusTitle.getText().toString()));
        assertEquals(View.GONE, s.inviteSection.getVisibility());
        // A second visit to the used link gets 404.
        assertEquals(404, get(url));
        return s;
    }

    static int get(String url) throws Exception {
        // Only the status code is read; the response body is never opened.
        return ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode();
    }

    /** The guard runs (polling) and was started with the friend lock, as the start-guard flow leaves it. */
    void guardOnWithLock() {
        // The watchdog preferences mark the guard as enabled in polling mode before the service is
        // created.
        app.getSharedPreferences("watchdog", 0).edit().putString("mode", "polling").putBoolean("enabled", true).apply();
        watcher = Robolectric.buildService(ForegroundWatcherService.class).create();
        GuardianLockUtil.setGuardianLocked(app, true);
    }

    void confirmLatestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Screens.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void invitesAndBecomesSupervised() throws Exception {
        GuardianSettingsActivity s = bind();
        // The synced status is stored in the guardian_lock preferences as active with enabled
        // true, and the guardian's name is shown with its masked form.
        assertEquals("active", lock().getString("status", ""));
        assertTrue(lock().getBoolean("enabled", false));
        assertEquals("监督好友：小林（小**）", s.statusDetail.getText().toString());
        assertEquals(View.VISIBLE, s.requestUnbindButton.getVisibility());
        assertEquals(View.GONE, s.bindSection.getVisibility());
    }

    @Test
    public void guardedLogoutRunsOnlyAfterTheGuardiansCode() throws Exception {
        bind();
        guardOnWithLock();
        Activity settings = profileRow(R.id.setValuesLayout);
        Screens.click(settings.findViewById(R.id.btn_logout));
        GuardianUnlockActivity unlock = (GuardianUnlockActivity) Screens.next(settings);
        assertEquals("退出登录", unlock.titleView.getText().toString());
        assertEquals("监督好友：小林（小**）", unlock.guardianView.getText().toString());
        Screens.click(unlock.sendCodeButton);
        Screens.await(() -> unlock.requestId != null);
        assertFalse(unlock.sendCodeButton.isEnabled());
        // After a request the send button is disabled and counts down from 60 seconds.
        assertEquals("重新获取 60s", unlock.sendCodeButton.getText().toString());
        String code = backend.guardianCodes.get(user.id);
        // Whichever of 123456 and 654321 differs from the real code is typed, so the attempt is
        // always wrong.
        unlock.codeInput.setText(code.equals("123456") ? "654321" : "123456");
        Screens.click(unlock.submitButton);
        Screens.await(() -> unlock.errorView.getVisibility() == View.VISIBLE);
        assertEquals("监督码错误", unlock.errorView.getText().toString());
        assertTrue(UserSession.isLoggedIn());
        // Five minutes on, the right code has expired: the request is dropped and a new one can be sent.
        backend.clockOffsetMs = 301_000L;
        unlock.codeInput.setText(code);
        Screens.click(unlock.submitButton);
        Screens.await(() -> "监督码已过期，请重新获取".contentEquals(unlock.errorView.getText()));
        assertEquals("获取监督码", unlock.sendCodeButton.getText().toString());
        Screens.click(unlock.sendCodeButton);
        Screens.await(() -> unlock.requestId != null);
        unlock.codeInput.setText(backend.guardianCodes.get(user.id));
        Screens.click(unlock.submitButton);
        Screens.await(unlock::isFinishing);
        // The pass is active before the logout dialog is confirmed, so the logout runs without
        // asking for another code.
        assertTrue(GuardianLockUtil.isActionPassActive(app, com.lorvolia.app.model.GuardianAction.LOGOUT));
        confirmLatestDialog();
        assertFalse(UserSession.isLoggedIn());
        // Logging out stops the guard, as the unlock screen says.
        assertFalse(GuardAppUtils.isGuardRunning(app));
    }

    @Test
    public void guardedPermissionSettingsOpenAfterTheCodeThenFreelyForThreeMinutes() throws Exception {
        bind();
        guardOnWithLock();
        Activity main = Screens.start(new Intent(app, MainActivity.class));
        Screens.click(main.findViewById(R.id.tab_profile));
        Screens.click(main.findViewById(R.id.powerModeLayout));
        Activity gated = Screens.next(main);
        // The gated screen finishes itself at once and starts the unlock screen.
        assertTrue(gated.isFinishing());
        GuardianUnlockActivity unlock = (GuardianUnlockActivity) Screens.next(gated);
        assertEquals("高风险操作", unlock.titleView.getText().toString());
        Screens.click(unlock.sendCodeButton);
        Screens.await(() -> unlock.requestId != null);
        // Closed and opened again, the screen keeps the sent request and its cooldown.
        Screens.click(unlock.findViewById(R.id.iv_back));
        assertTrue(unlock.isFinishing());
        Screens.click(main.findViewById(R.id.powerModeLayout));
        // Reopening goes through the gated screen again, hence the two calls to next.
        GuardianUnlockActivity again = (GuardianUnlockActivity) Screens.next(Screens.next(main));
        // The same request id and a still disabled send button show that the request and its
        // cooldown outlive the closed screen.
        assertEquals(unlock.requestId, again.requestId);
        assertFalse(again.sendCodeButton.isEnabled());
        again.codeInput.setText(backend.guardianCodes.get(user.id));
        Screens.click(again.submitButton);
        Screens.await(again::isFinishing);
        // Once the code is accepted, the unlock screen opens PermissionActivity itself.
        PermissionActivity opened = (PermissionActivity) Screens.next(again);
        assertFalse(opened.isFinishing());
        // Opened again while the pass lasts, the screen stays open without asking for a code.
        Screens.click(main.findViewById(R.id.powerModeLayout));
        assertFalse(Screens.next(main).isFinishing());
    }

    @Test
    public void unbindIsRequestedCancelledAndConfirmedAfterTwentyFourHours() throws Exception {
        GuardianSettingsActivity s = bind();
        Screens.click(s.requestUnbindButton);
        confirmLatestDialog();
        Screens.await(() -> "解除冷静期中".equals(s.statusTitle.getText().toString()));
        assertFalse(s.confirmUnbindButton.isEnabled());
        // Both 23 and 24 hours are accepted, since the remaining time may be shown rounded down to
        // 23.
        assertTrue(s.cooldownText.getText().toString(), s.cooldownText.getText().toString().matches("冷静期剩余 2[34] 小时 .*"));
        Screens.click(s.cancelUnbindButton);
        confirmLatestDialog();
        Screens.await(() -> "已绑定监督好友".equals(s.statusTitle.getText().toString()));
        Screens.click(s.requestUnbindButton);
        confirmLatestDialog();
        Screens.await(() -> "unbind_pending".equals(lock().getString("status", "")));
        // One minute past 24 hours on the server clock ends the cooldown.
        backend.clockOffsetMs = 24 * 3600_000L + 60_000L;
        // The unbind button again makes the screen sync, after which the confirm button becomes
        // enabled.
        Screens.click(s.unbindButton);
        Screens.await(s.confirmUnbindButton::isEnabled);
        Screens.click(s.confirmUnbindButton);
        confirmLatestDialog();
        Screens.await(() -> "未绑定监督好友".equals(s.statusTitle.getText().toString()));
        // Both the stored status and the server's user read none after confirming.
        assertEquals("none", lock().getString("status", ""));
        assertEquals("none", user.guardianStatus);
    }
}
