/*
 * Robolectric tests for four rows of the profile tab: the excluded-app list, the close-guard
 * promise phrase, custom overlay backgrounds, and the wallpaper guard, which saves a cropped image
 * or a video for a live wallpaper. setUp logs a fresh account into the backend stub, and each
 * screen is opened through MainActivity's profile tab by profileRow. Screens are driven with
 * clicks and with permission results and activity results fed through Robolectric shadows.
 * Pro-only paths call pro(), which grants Pro on the stub and has the Pro screen sync it so that
 * the GuardAppUtils capability checks pass. tearDown stops the stub and logs out, so the next test
 * starts signed out.
 */
package com.lorvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageOptions;
import com.lorvolia.app.model.ProAction;
import com.lorvolia.app.util.AppStateHelper;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.PackageWhitelist;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Rows of the profile tab: exclusions, the close-guard promise, overlay skins, the wallpaper guard. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {
    BackendStub backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
        app = RuntimeEnvironment.getApplication();
        UserSession.logout(app);
        // Drops the static AppStateHelper instance and calls applyBackground with null for 3, so
        // each test starts from the same background state.
        AppStateHelper.instance = null;
        AppStateHelper.applyBackground(null, 3);
        Screens.login(backend, "p@example.com");
    }

    /** Pro is the test's own grant on the stand-in; the app syncs it from the Pro screen. */
    void pro() throws Exception {
        // The grant exists only on the stub until the sync tap below. The toast is therefore
        // awaited before the capability is asserted.
        backend.grantPro(backend.userByEmail("p@example.com"), 0);
        ProUpgradeActivity pro = (ProUpgradeActivity) Screens.start(new Intent(app, ProUpgradeActivity.class));
        Screens.click(pro.syncText);
        Screens.await(() -> "权益已生效".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(GuardAppUtils.hasCapability(ProAction.CUSTOM_SKIN));
    }

    @After
    public void tearDown() {
        backend.stop();
        UserSession.logout(app);
    }

    /**
     * Starts a new MainActivity, switches to the profile tab, taps the given row and returns the
     * activity that tap started.
     */
    Activity profileRow(int id) throws Exception {
        Activity main = Screens.start(new Intent(app, MainActivity.class));
        Screens.click(main.findViewById(R.id.tab_profile));
        Screens.click(main.findViewById(id));
        return Screens.next(main);
    }

    AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Writes a blank PNG of the given size into the cache dir and returns its file Uri, ready to
     * hand back as a picker result.
     */
    Uri picture(String name, int w, int h) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /**
     * Takes the next start-for-result intent off the shadow, so that receiveResult can answer that
     * same request.
     */
    Intent pickedFor(Activity a) {
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    @Test
    public void excludedAppsAreResetAfterConfirming() throws Exception {
        // Nulling the static prefs and clearing the set before init means the list holds only the
        // package added below.
        PackageWhitelist.prefs = null;
        PackageWhitelist.excludedPackages.clear();
        PackageWhitelist.init(app);
        PackageWhitelist.excludePackage("com.example.video");
        Activity settings = profileRow(R.id.setValuesLayout);
        Screens.click(settings.findViewById(R.id.row_excluded));
        ExcludedPackageListActivity list = (ExcludedPackageListActivity) Screens.next(settings);
        // Entries are numbered from 1, one per line, each ending in a newline.
        assertEquals("1. com.example.video\n", list.listText.getText().toString());
        Screens.click(list.clearButton);
        // The reset happens only after the dialog's positive button. The saved set is then present
        // but empty, not removed.
        Screens.click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("暂无异常拦截应用", list.listText.getText().toString());
        assertTrue(app.getSharedPreferences("app_prefs", 0).getStringSet("excluded_packages", null).isEmpty());
    }

    @Test
    public void closeGuardPromiseMustStartWithWoAndFitTwentyFiveCharacters() throws Exception {
        CloseGuardPhraseActivity c = (CloseGuardPhraseActivity) profileRow(R.id.quoteStyleLayout);
        // Without Pro, saving starts the Pro screen and writes nothing.
        c.phraseInput.setText("我选择对自己的时间负责");
        Screens.click(c.saveButton);
        assertEquals(ProUpgradeActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertFalse(app.getSharedPreferences("app_prefs", 0).contains("close_guardian_phrase"));
        pro();
        // Two refresh taps. The expected preset is the one after the first index, wrapping over
        // six phrases; for example, a first index of 5 gives PHRASES[(5 + 1) % 6] = PHRASES[0].
        Screens.click(c.refreshView);
        int first = c.phraseIndex;
        Screens.click(c.refreshView);
        String preset = CloseGuardPhraseActivity.PHRASES[(first + 1) % 6];
        assertEquals(preset, c.phraseInput.getText().toString());
        // The counter shows the current length over the 25-character limit.
        assertEquals(preset.length() + "/25", c.counterView.getText().toString());
        c.phraseInput.setText("今天就放过自己吧");
        Screens.click(c.saveButton);
        // A phrase that does not start with 我 is refused with a hint, and the screen stays open.
        assertEquals("试着以“我”开头写一句话，让自己在关闭守护时更冷静", c.hintView.getText().toString());
        assertFalse(c.isFinishing());
        // Setting 30 characters leaves 25, so the input field itself caps the length.
        c.phraseInput.setText("我".repeat(30));
        assertEquals(25, c.phraseInput.getText().length());
        c.phraseInput.setText("我选择对自己的时间负责");
        Screens.click(c.saveButton);
        assertEquals("我选择对自己的时间负责", app.getSharedPreferences("app_prefs", 0).getString("close_guardian_phrase", ""));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(c.isFinishing());
    }

    @Test
    public void overlayBackgroundIsPickedSwitchedAndDeleted() throws Exception {
        pro();
        CustomFloatingBgActivity a = (CustomFloatingBgActivity) profileRow(R.id.customFloatingBgLayout);
        // Turning a skin on with no image saved is refused with a toast, and the switch stays off.
        Screens.click(a.schulteSwitch);
        assertEquals("请先设置自定义背景", ShadowToast.getTextOfLatestToast());
        assertFalse(a.schulteSwitch.isChecked());
        // Lets 300 ms of delayed main-looper work run before the next tap.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Screens.click(a.planBgView);
        // First the gallery permission is asked; refused, nothing opens; once granted the picker opens.
        assertEquals(2001, shadowOf(a).getLastRequestedPermission().requestCode);
        // -1 and 0 are PackageManager's denied and granted codes; a denial only shows a toast and
        // opens nothing.
        a.onRequestPermissionsResult(2001, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{-1});
        assertEquals("未授予访问相册权限", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        a.onRequestPermissionsResult(2001, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{0});
        Intent pick = pickedFor(a);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answering the picker with a 200x300 PNG saves planFile, but the switch stays off until
        // it is tapped.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("skin.png", 200, 300)));
        assertTrue(a.planFile.exists());
        assertFalse(a.planSwitch.isChecked());

        Screens.click(a.planSwitch);
        // Turning the switch on stores bg_enabled_3 in the floating_bg prefs.
        assertTrue(app.getSharedPreferences("floating_bg", 0).getBoolean("bg_enabled_3", false));
        // The plan overlay now shows the picked image.
        ServiceController<PlanOverlayService> overlay = Robolectric.buildService(PlanOverlayService.class,
                new Intent().putExtra("package_name", "com.example.video").putExtra("app_name", "视频")).create().startCommand(0, 1);
        assertNotSame(AppStateHelper.slateColorDrawable, overlay.get().backgroundLayer.getBackground());
        assertSame(AppStateHelper.slateDrawable, overlay.get().backgroundLayer.getBackground());
        overlay.destroy();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // With the overlay destroyed, switching off puts slateDrawable back to the plain slate
        // colour.
        Screens.click(a.planSwitch);
        assertSame(AppStateHelper.slateColorDrawable, AppStateHelper.slateDrawable);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        // A long press asks to delete the image, and confirming removes the file. A second long
        // press with no file only shows a toast.
        a.planBgView.performLongClick();
        Screens.click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(a.planFile.exists());
        a.planBgView.performLongClick();
        assertEquals("当前没有自定义背景", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wallpaperGuardSavesACroppedImageOrAVideoForTheLiveWallpaper() throws Exception {
        WallpaperGuardActivity w = (WallpaperGuardActivity) profileRow(R.id.customBgLayout);
        Screens.click(w.applyButton);
        // Item 1 of the source dialog opens an image picker on MediaStore's external images.
        shadowOf(latestDialog()).clickOnItem(1);
        Intent pick = pickedFor(w);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri photo = picture("photo.png", 400, 400);
        shadowOf(w).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The picked photo goes to the cropper with a fixed 9:16 aspect ratio.
        Intent crop = pickedFor(w);
        CropImageOptions options = crop.getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE).getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        assertEquals(9, options.aspectRatioX);
        assertEquals(16, options.aspectRatioY);
        Uri cropped = picture("cropped.png", 90, 160);
        // Returning the crop result makes the screen save guard_wallpaper.jpg and open the system
        // live-wallpaper chooser for GuardWallpaperService.
        shadowOf(w).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(photo, cropped, null, new float[8], new android.graphics.Rect(), 0, new android.graphics.Rect(), 1)));
        Intent chooser = shadowOf(w).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(GuardWallpaperService.class.getName(), ((ComponentName) chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
        assertTrue(new File(w.getFilesDir(), "guard_wallpaper.jpg").exists());
        // The user sets it in the chooser; its engine draws the image and leaves it set.
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        // The shadow WallpaperManager needs this permission before it accepts a component.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        wallpapers.setWallpaperComponent(new ComponentName(app, GuardWallpaperService.class));
        // A freshly created engine reads the saved file. After the image save it reports mode 1,
        // holds a decoded staticBitmap, and no system bitmap wallpaper is set.
        LiveWallpaperEngine engine = (LiveWallpaperEngine) Robolectric.buildService(GuardWallpaperService.class).create().get().onCreateEngine();
        assertEquals(1, engine.mode);
        assertNotNull(engine.staticBitmap);
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // A saved wallpaper is offered again; choosing anew, the user takes a video.
        Screens.click(w.applyButton);
        // With a wallpaper already saved, the apply tap first shows a dialog. Its negative button
        // leads to the source choice again, where item 0 is the video picker.
        Screens.click(latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        shadowOf(latestDialog()).clickOnItem(0);
        pick = pickedFor(w);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // The file's bytes are not examined here; what is checked is that the copy at
        // guard_wallpaper.mp4 exists and that the chooser opens again.
        shadowOf(w).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("clip.mp4", 16, 16)));
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(w).getNextStartedActivity().getAction());
        File video = new File(w.getFilesDir(), "guard_wallpaper.mp4");
        assertTrue(video.exists());
        // Registers media info for the saved path so ShadowMediaPlayer can prepare it: a 1000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // After the video save, a new engine reports mode 2.
        engine = (LiveWallpaperEngine) Robolectric.buildService(GuardWallpaperService.class).create().get().onCreateEngine();
        assertEquals(2, engine.mode);
        // Visibility and a surface size are given by hand. After the looper runs, the player is
        // expected to loop and playing to be set.
        engine.onVisibilityChanged(true);
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
        ShadowLooper.idleMainLooper();
        assertTrue(engine.player.isLooping());
        assertTrue(engine.playing);
    }
}
