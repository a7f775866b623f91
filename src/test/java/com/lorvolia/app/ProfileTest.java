/*
 * Robolectric tests that start the app from its launcher, accept the privacy consent and reach the
 * profile tab. From there they walk the screens the tab opens: the account header and badges,
 * profile editing through per-field editors, avatar pick, crop and upload, email binding, advanced
 * settings with export, log-out and account deletion, and the notice, contact, about and web
 * pages. Each test runs against a fresh backend stub with a logged-out session, and logs in
 * through Screens.login either before or after main(). Helpers open a screen by tapping a view and
 * taking the activity it started, while shadows stand in for the user in permission requests,
 * activity results and dialogs.
 */
package com.lorvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.stub.BackendStub;
import com.qiniu.android.storage.UploadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.time.Duration;

/** The profile tab and the screens reached from it, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    BackendStub backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
        app = RuntimeEnvironment.getApplication();
        UserSession.logout(app);
        // Dismisses a loading dialog an earlier test may have left in GuardAppUtils' static state.
        GuardAppUtils.dismissLoading();
        // Qiniu's SDK resolves all of its own upload hosts once per process at the first UploadManager; a run stays off them.
        Field prefetch = UploadManager.class.getDeclaredField("atomicLocalPrefetch");
        // The field is private and static, so it is read by reflection with a null target. Setting
        // it to true marks the prefetch as already done.
        prefetch.setAccessible(true);
        ((AtomicBoolean) prefetch.get(null)).set(true);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Launcher, consent, main screen, then the "我的" tab (index 4). */
    private MainActivity main() throws Exception {
        // launch returns the privacy screen, and agreeing starts MainActivity.
        Activity privacy = Screens.launch();
        Screens.click(privacy.findViewById(R.id.btn_agree));
        MainActivity main = (MainActivity) Screens.next(privacy);
        // The home tab's data has come before the tab is left (the app drops a late reply).
        Screens.await(() -> app.getSharedPreferences("app_prefs", 0).contains("cachedVersionInfo"));
        Screens.click(main.findViewById(R.id.tab_profile));
        return main;
    }

    private ProfileFragment tab(MainActivity main) {
        // tabs is indexed by tab position; the cast fails if index 4 is not a ProfileFragment.
        return (ProfileFragment) main.tabs[4];
    }

    /** Taps a view of the screen and opens the screen it starts. */
    private Activity open(Activity from, int id) throws Exception {
        Screens.click(from.findViewById(id));
        return Screens.next(from);
    }

    /** Types into the editor a row of the edit-profile screen opens and saves; a saved value goes back. */
    private EditTextItemActivity edit(EditProfileActivity edit, int row, String text) throws Exception {
        Screens.click(edit.findViewById(row));
        // The editor is started for result. The test starts the same intent itself, and only when
        // the save finished the editor does it deliver the editor's result code and intent back,
        // as the system would. A refused save leaves the editor open and delivers nothing.
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        EditTextItemActivity editor = (EditTextItemActivity) Screens.start(request.intent);
        ((EditText) editor.findViewById(R.id.edit_text_field)).setText(text);
        Screens.click(editor.findViewById(R.id.edit_text_save));
        if (editor.isFinishing()) {
            shadowOf(edit).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        }
        return editor;
    }

    private void pressButton(int which) {
        // Acts on the latest alert dialog, so it must be called right after the expected dialog
        // has appeared.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Screens.click(dialog.getButton(which));
    }

    @Test
    public void profileTabShowsTheAccountAndEachRowOpensItsScreen() throws Exception {
        MainActivity main = main();
        ProfileFragment tab = tab(main);
        // Logged out: placeholder name, no badge, and the avatar opens login rather than the edit
        // screen.
        assertEquals("未登录", tab.nicknameView.getText().toString());
        assertEquals(View.GONE, tab.proBadgeView.getVisibility());
        assertTrue(open(main, R.id.avatarView) instanceof AuthActivity);

        Screens.login(backend, "p@example.com");
        BackendStub.User user = backend.userByEmail("p@example.com");
        String[] badges = {"免费", "PRO", "PRO · 永久"};
        // Three passes: free, then a grant of 30, then a grant of 0, which is expected to show the
        // lifetime badge and text. Logging in again after each grant reloads the user from the
        // stub.
        for (int state = 0; state < 3; state++) {
            if (state > 0) {
                backend.grantPro(user, state == 1 ? 30 : 0);
                Screens.login(backend, "p@example.com");
            }
            // Leaving and re-entering the tab makes it show the refreshed session. tabs[4] is read
            // again afterwards, so the assertions never use a stale reference.
            Screens.click(main.findViewById(R.id.tab_home));
            Screens.click(main.findViewById(R.id.tab_profile));
            tab = tab(main);
            assertEquals(user.name, tab.nicknameView.getText().toString());
            assertEquals(badges[state], tab.proBadgeView.getText().toString());
            assertEquals(state == 0 ? View.VISIBLE : View.GONE, tab.upgradeLayout.getVisibility());
            // The validity text is compared only when the view is visible. State 0 expects
            // nothing, state 1 expects the prefix followed by the stub's validTime for the user,
            // and state 2 expects the lifetime text.
            assertEquals(state == 0 ? "" : state == 1 ? "有效期至 " + backend.validTime(user) : "终身有效", tab.validityView.getVisibility() == View.VISIBLE ? tab.validityView.getText().toString() : "");
            if (state == 0) {
                // A free user's 好友监督 closes at once and sends them to the Pro screen.
                Activity guardian = open(main, R.id.scrcpyCdLayout);
                assertTrue(guardian.isFinishing());
                assertTrue(Screens.next(guardian) instanceof ProUpgradeActivity);
            }
        }

        // rows and screens are parallel arrays: row i must open screens[i], and that screen must
        // not be finishing. The class name is the failure message. Now logged in, avatarView opens
        // EditProfileActivity instead of login.
        int[] rows = {R.id.avatarView, R.id.customThemeLayout, R.id.customFloatingBgLayout, R.id.customBgLayout, R.id.clickCdLayout,
                R.id.scrcpyCdLayout, R.id.customQuoteLayout, R.id.quoteStyleLayout, R.id.powerModeLayout, R.id.setValuesLayout,
                R.id.dataManageLayout, R.id.supportLayout, R.id.upgradeLayout, R.id.historyLayout};
        Class<?>[] screens = {EditProfileActivity.class, GuardStrengthActivity.class, CustomFloatingBgActivity.class, WallpaperGuardActivity.class,
                UsageNoticeActivity.class, GuardianSettingsActivity.class, CustomQuoteActivity.class, CloseGuardPhraseActivity.class,
                PermissionActivity.class, AdvancedSettingsActivity.class, ChartActivity.class, ContactAuthorActivity.class,
                ProUpgradeActivity.class, EventTimeLineActivity.class};
        for (int i = 0; i < rows.length; i++) {
            Activity screen = open(main, rows[i]);
            assertEquals(screens[i], screen.getClass());
            assertFalse(screens[i].getSimpleName(), screen.isFinishing());
        }
        // The share row asks which week, then opens the report page.
        Screens.click(main.findViewById(R.id.myShareLayout));
        // Item 1 of the week dialog is chosen. The report page starts only after a request
        // answers, so the test waits until a started activity is queued.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Screens.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), report.getComponent().getClassName());
        // The report URL begins with the backend's base followed by a token query.
        assertTrue(report.getStringExtra("url").startsWith(backend.base + "/report?token="));
    }

    @Test
    public void editsTheProfileThroughItsFieldEditors() throws Exception {
        Screens.login(backend, "e@example.com");
        BackendStub.User user = backend.userByEmail("e@example.com");
        // Set on the stub before the screen loads, so its appearance shows that the screen's own
        // user fetch has answered.
        user.signature = "早睡早起";
        EditProfileActivity edit = (EditProfileActivity) open(main(), R.id.avatarView);
        Screens.await(() -> edit.signatureText.getText().toString().equals("早睡早起"));

        // A nickname of two spaces counts as empty: the rule text shows the error and the editor
        // stays open.
        EditTextItemActivity editor = edit(edit, R.id.row_nickname, "  ");
        assertFalse(editor.isFinishing());
        assertEquals("昵称不能为空", ((TextView) editor.findViewById(R.id.edit_text_rule)).getText().toString());
        edit(edit, R.id.row_nickname, "小明");
        edit(edit, R.id.row_duration, "25");
        edit(edit, R.id.row_proud, "又赢了自己");
        edit(edit, R.id.row_signature, "少刷多做");
        // The edit screen shows the duration with its unit before anything is sent.
        assertEquals("25 分钟", edit.durationText.getText().toString());

        // Only the save button sends the edits. After it, the stub's user holds every field and
        // the session's nickname is updated too.
        Screens.click(edit.saveButton);
        Screens.await(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小明", user.name);
        assertEquals(25, user.avgDurationMin);
        assertEquals("又赢了自己", user.shiningMoment);
        assertEquals("少刷多做", user.signature);
        assertEquals("小明", UserSession.getUserInfo().nickname);
    }

    /**
     * Writes a solid-colour PNG of the given size to the cache dir and returns the File for
     * building file Uris.
     */
    private File image(String name, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void picksCropsAndUploadsAnAvatarThatTheProfileTabShows() throws Exception {
        Screens.login(backend, "a@example.com");
        BackendStub.User user = backend.userByEmail("a@example.com");
        MainActivity main = main();
        EditProfileActivity edit = (EditProfileActivity) open(main, R.id.avatarView);
        Screens.click(edit.avatarView);
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        // The request code is expected to be 2001. Permissions are granted in the shadow
        // application before the result is delivered, so any later permission check agrees with
        // it.
        assertEquals(2001, asked.requestCode);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        edit.onRequestPermissionsResult(2001, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // Picking uses ACTION_PICK. The chosen photo is then sent to the cropper with an oval
        // shape and a fixed 1:1 ratio.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = image("photo.png", 400, 300);
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        CropImageOptions options = crop.intent.getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE).getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        assertEquals(CropImageView.CropShape.OVAL, options.cropShape);
        assertTrue(options.fixAspectRatio && options.aspectRatioX == 1 && options.aspectRatioY == 1);
        File cropped = image("cropped.png", 300, 300);
        // The crop's confirm tap comes just before the upload ends.
        GuardAppUtils.lastClickTime = System.currentTimeMillis();
        // The crop result carries the original and cropped Uris with their rectangles; the 300x300
        // cropped file is what the upload sends.
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(Uri.fromFile(photo), Uri.fromFile(cropped), null, new float[8], new Rect(0, 0, 300, 300), 0, new Rect(0, 0, 400, 300), 1)));

        Screens.await(edit::isFinishing);
        // The stub stores the upload under the key avatar/ plus the user id, and the session's
        // avatarFull is the base, /files/ and that key joined.
        assertTrue(user.avatar.startsWith("avatar/" + user.id + "/"));
        assertTrue(backend.files.get(user.avatar).length > 0);
        assertEquals(backend.base + "/files/" + user.avatar, UserSession.getUserInfo().avatarFull);
        // A local copy of the avatar is kept at the path getAvatarFile gives for this user.
        File local = GuardAppUtils.getAvatarFile(app, user.id);
        assertTrue(local.exists());

        // The profile tab shows it; without the local copy it is fetched from the served URL and cached again.
        assertTrue(local.delete());
        Screens.click(main.findViewById(R.id.tab_home));
        Screens.click(main.findViewById(R.id.tab_profile));
        ImageView avatar = tab(main).avatarView;
        // Succeeds once the cache file is back and the ImageView shows a drawable not created from
        // the default avatar resource.
        Screens.await(() -> local.exists() && avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.img_default_avatar);
    }

    @Test
    public void bindsAnEmailWithACodeFromTheEditProfileScreen() throws Exception {
        Screens.login(backend, "old@example.com");
        EditProfileActivity edit = (EditProfileActivity) open(main(), R.id.avatarView);
        assertEquals("old@example.com", edit.emailText.getText().toString());
        BindEmailActivity bind = (BindEmailActivity) open(edit, R.id.row_email);

        bind.emailInput.setText("new@example.com");
        Screens.click(bind.sendCodeText);
        // A non-null cooldownTimer means the send request has returned.
        Screens.await(() -> bind.cooldownTimer != null);
        assertTrue(backend.sentCodes.containsKey("new@example.com"));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.sendCodeText.isClickable());
        // The send text is disabled with a 60 s countdown. Advancing the clock by 60 s and idling
        // the looper runs the timer out, and the text becomes clickable again.
        assertEquals("重新发送(60s)", bind.sendCodeText.getText().toString());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bind.sendCodeText.isClickable());

        // A wrong code is refused with the server's message; the right one binds the address.
        bind.codeInput.setText("000000".equals(backend.sentCodes.get("new@example.com")) ? "111111" : "000000");
        Screens.click(bind.submitButton);
        // A refused code shows the server's message in verifyText.
        Screens.await(() -> bind.verifyText.getVisibility() == View.VISIBLE);
        assertEquals("验证码错误或已过期", bind.verifyText.getText().toString());
        bind.codeInput.setText(backend.sentCodes.get("new@example.com"));
        Screens.click(bind.submitButton);
        // Success updates both the session and the stub, then a dialog must be confirmed before
        // the screen closes.
        Screens.await(() -> "new@example.com".equals(UserSession.getUserInfo().email));
        assertEquals("new@example.com", backend.userByEmail("new@example.com").email);
        pressButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(bind.isFinishing());
    }

    @Test
    public void moreSettingsExportsSwitchesAndLogsOut() throws Exception {
        Screens.login(backend, "s@example.com");
        BackendStub.User user = backend.userByEmail("s@example.com");
        MainActivity main = main();
        AdvancedSettingsActivity settings = (AdvancedSettingsActivity) open(main, R.id.setValuesLayout);
        assertTrue(open(settings, R.id.row_about) instanceof AboutActivity);
        assertTrue(open(settings, R.id.row_excluded) instanceof ExcludedPackageListActivity);

        // Post-intercept starts on. Turning it off is stored as 0 in both the session and the
        // stub's user.
        SwitchCompat postIntercept = settings.findViewById(R.id.switch_post_intercept);
        assertTrue(postIntercept.isChecked());
        Screens.click(postIntercept);
        Screens.await(() -> UserSession.getUserInfo().post_intercept == 0);
        assertEquals(0, user.postIntercept);

        // Export is a Pro feature: a free user is sent to the Pro screen.
        Screens.click(settings.findViewById(R.id.btn_export));
        Intent pro = shadowOf(settings).getNextStartedActivity();
        assertEquals(ProUpgradeActivity.class.getName(), pro.getComponent().getClassName());
        // The action extra tells the Pro screen which feature asked for it.
        assertEquals("EXPORT_DATA", pro.getStringExtra("action"));
        backend.grantPro(user, 30);
        Screens.login(backend, "s@example.com");
        // Each pass confirms the export prompt, waits for the link dialog and presses one of its
        // two buttons. Afterwards a VIEW intent for the export URL and the same URL on the
        // clipboard are both expected.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Screens.click(settings.findViewById(R.id.btn_export));
            pressButton(AlertDialog.BUTTON_POSITIVE);
            Screens.await(() -> "导出链接".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
            pressButton(button);
        }
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString().startsWith(backend.base + "/export?token="));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(backend.base + "/export?token="));

        // Both the delete-account and the log-out button end the session after a confirmation.
        for (int button : new int[]{R.id.btn_delete_account, R.id.btn_logout}) {
            Screens.click(settings.findViewById(button));
            pressButton(AlertDialog.BUTTON_POSITIVE);
            assertFalse(UserSession.isLoggedIn());
            // Each button ends at AuthActivity. Logging in again restores the session for the next
            // button.
            assertTrue(Screens.next(settings) instanceof AuthActivity);
            Screens.login(backend, "s@example.com");
        }
    }

    @Test
    public void aFailedPostInterceptChangePutsTheSwitchBack() throws Exception {
        Screens.login(backend, "f@example.com");
        AdvancedSettingsActivity settings = (AdvancedSettingsActivity) open(main(), R.id.setValuesLayout);
        SwitchCompat postIntercept = settings.findViewById(R.id.switch_post_intercept);
        // With the backend stopped, the change fails: a network toast shows, the switch flips back
        // on and the session keeps 1.
        backend.stop();
        Screens.click(postIntercept);
        Screens.await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(postIntercept.isChecked());
        assertEquals(1, UserSession.getUserInfo().post_intercept);
    }

    @Test
    public void aboutContactNoticeAndWebPages() throws Exception {
        // The version fields set on the stub are what the update dialog later shows.
        backend.versionCode = 41;
        backend.versionName = "3.9.41";
        Screens.login(backend, "w@example.com");
        MainActivity main = main();
        // The usage-notice row opens a screen whose texts include its title.
        assertTrue(Screens.texts(open(main, R.id.clickCdLayout)).contains("使用须知"));
        Activity contact = open(main, R.id.supportLayout);
        // The back view closes the contact screen.
        Screens.click(contact.findViewById(R.id.back));
        assertTrue(contact.isFinishing());

        AboutActivity about = (AboutActivity) open(open(main, R.id.setValuesLayout), R.id.row_about);
        Screens.click(about.findViewById(R.id.btn_update));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("最新版本：v3.9.41", ((TextView) update.findViewById(R.id.tv_new_version)).getText().toString());

        // A page of the site: no bridge there; the loading view fades out once the page has loaded.
        WebViewActivity page = (WebViewActivity) open(about, R.id.btn_secrecy);
        // An outside page gets no AndroidBridge interface.
        assertEquals("https://www.site.example/user-agreement.html", shadowOf(page.webView).getLastLoadedUrl());
        assertNull(shadowOf(page.webView).getJavascriptInterface("AndroidBridge"));
        assertEquals(View.VISIBLE, page.webViewLoadingView.getVisibility());
        // onPageFinished is called by hand. After 400 ms of clock and an idle of the main looper,
        // the loading view is expected to be GONE.
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, "https://www.site.example/user-agreement.html");
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.webViewLoadingView.getVisibility());

        // The app's own pages get the AndroidBridge: copy, save an image, share.
        WebViewActivity own = (WebViewActivity) Screens.start(new Intent(app, WebViewActivity.class)
                .putExtra("title", "行为报告").putExtra("url", "https://www.sampleapp.example/report?viewer=me"));
        // The bridge object is taken from the shadow and its methods are called directly, as page
        // script would call them.
        WebJsBridge bridge = (WebJsBridge) shadowOf(own.webView).getJavascriptInterface("AndroidBridge");
        bridge.copyToClipboard("https://www.sampleapp.example/r/1");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.sampleapp.example/r/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A base64 PNG data URL is decoded and saved through MediaStore. The check reads
        // RELATIVE_PATH from the first insert the shadow resolver recorded.
        bridge.saveImage("data:image/png;base64," + android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("DCIM/sampleapp", shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // share wraps the text in a chooser intent, which is posted to the main looper and so
        // needs an idle first.
        bridge.share("我的行为海报");
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(own).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("我的行为海报", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void editProfileRefusesBadMinutesAndADeniedPhotoPermissionAndEndsAnExpiredSession() throws Exception {
        Screens.login(backend, "x@example.com");
        backend.userByEmail("x@example.com").signature = "早睡早起";
        EditProfileActivity edit = (EditProfileActivity) open(main(), R.id.avatarView);
        // The screen's own GET /user/info has answered before the session is ended below.
        Screens.await(() -> edit.signatureText.getText().toString().equals("早睡早起"));
        // 0 is below the allowed 1 to 99, so the editor shows the range rule and stays open.
        EditTextItemActivity editor = edit(edit, R.id.row_duration, "0");
        assertFalse(editor.isFinishing());
        assertEquals("请输入 1～99 的整数", ((TextView) editor.findViewById(R.id.edit_text_rule)).getText().toString());

        Screens.click(edit.avatarView);
        String[] asked = shadowOf(edit).getLastRequestedPermission().requestedPermissions;
        // After a denial, none of the queued start-for-result intents may be a pick. The loop
        // drains them all until the shadow returns null.
        edit.onRequestPermissionsResult(2001, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("未授予访问相册权限", ShadowToast.getTextOfLatestToast());
        for (ShadowActivity.IntentForResult started; (started = shadowOf(edit).getNextStartedActivityForResult()) != null; ) {
            assertFalse(Intent.ACTION_PICK.equals(started.intent.getAction()));
        }

        // After backend.instances is cleared, the save is expected to end the session and show a
        // dialog whose confirm leads to login.
        backend.instances.clear();
        Screens.click(edit.saveButton);
        Screens.await(() -> !UserSession.isLoggedIn() && "登录失效".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        pressButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Screens.next(edit) instanceof AuthActivity);
    }
}
