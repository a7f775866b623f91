/*
 * Screen for choosing a guard wallpaper. It registers three result launchers, for the cropper,
 * image picker and video picker, with WallpaperPickListener codes 0 to 2. It also previews the
 * saved wallpaper and wires the apply button. saveWallpaper copies picked media into app storage,
 * records its type in guard_wallpaper_prefs and opens the system live-wallpaper chooser.
 * refreshPreview reads that same type to draw a thumbnail: 0 means none, 1 image, 2 video.
 */
package com.lorvolia.app;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.canhub.cropper.CropImageContract;
import com.lorvolia.app.util.GuardAppUtils;

import java.io.File;

public class WallpaperGuardActivity extends androidx.appcompat.app.AppCompatActivity {
    public Button applyButton;
    public ActivityResultLauncher chooserLauncher;
    public ActivityResultLauncher imagePickerLauncher;
    public ImageView previewImage;
    public ActivityResultLauncher videoPickerLauncher;

    @Override
    public final void onCreate(Bundle bundle) {
        androidx.activity.EdgeToEdge.enable(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_wallpaper_guard);
        GuardAppUtils.applyTopInsets(findViewById(R.id.id_title_container));
        GuardAppUtils.applyBottomInsets(findViewById(R.id.page_container_layout));
        this.previewImage = (ImageView) findViewById(R.id.preview_image);
        this.applyButton = (Button) findViewById(R.id.apply_button);
        ((TextView) findViewById(R.id.id_titlebar_text)).setText("壁纸守护");
        ((ImageView) findViewById(R.id.id_back_button)).setOnClickListener(new WallpaperGuardClickListener(this, 0));
        // registerForActivityResult must be called while the activity is being created, before it
        // is started; registering later throws.
        this.chooserLauncher = registerForActivityResult(new CropImageContract(), new WallpaperPickListener(this, 0));
        this.imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new WallpaperPickListener(this, 1));
        this.videoPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new WallpaperPickListener(this, 2));
        // Runs only after previewImage is bound, since it writes to that view.
        refreshPreview();
        this.applyButton.setOnClickListener(new WallpaperGuardClickListener(this, 1));
    }

    public final void refreshPreview() {
        // Type 0, the default, or a type whose file is missing falls through to the gray
        // placeholder.
        int i = getSharedPreferences("guard_wallpaper_prefs", MODE_PRIVATE).getInt("wallpaper_type", 0);
        if (i == 2) {
            File file = new File(getFilesDir(), "guard_wallpaper.mp4");
            if (file.exists()) {
                // Thumbnail kind 1 is MINI_KIND.
                this.previewImage.setImageBitmap(ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), 1));
                return;
            }
        }
        if (i == 1) {
            File file2 = new File(getFilesDir(), "guard_wallpaper.jpg");
            if (file2.exists()) {
                this.previewImage.setImageBitmap(BitmapFactory.decodeFile(file2.getAbsolutePath()));
                return;
            }
        }
        this.previewImage.setImageResource(android.R.color.darker_gray);
    }

    /**
     * Copies source into a fixed file in internal storage, so a new pick replaces the previous
     * file of the same kind. The other kind's path key is removed so only one type stays recorded.
     */
    public final void saveWallpaper(File source, boolean isVideo) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences("guard_wallpaper_prefs", MODE_PRIVATE).edit();
            if (isVideo) {
                File target = new File(getFilesDir(), "guard_wallpaper.mp4");
                GuardAppUtils.copyFile(source, target);
                editor.putInt("wallpaper_type", 2);
                editor.putString("video_path", target.getAbsolutePath());
                editor.remove("image_path");
                Toast.makeText(this, "视频壁纸已保存", Toast.LENGTH_SHORT).show();
            } else {
                File target = new File(getFilesDir(), "guard_wallpaper.jpg");
                GuardAppUtils.copyFile(source, target);
                editor.putInt("wallpaper_type", 1);
                editor.putString("image_path", target.getAbsolutePath());
                editor.remove("video_path");
                Toast.makeText(this, "图片壁纸已保存", Toast.LENGTH_SHORT).show();
            }
            // apply writes to disk asynchronously but updates the in-memory prefs at once, so
            // refreshPreview below already sees the new type.
            editor.putBoolean("guard_enabled", true);
            editor.apply();
            refreshPreview();
            Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
            intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(this, GuardWallpaperService.class));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    public final void showTypeDialog() {
        // Index 0 leads to the video picker and index 1 to the image picker, through
        // WallpaperDialogClickListener code 0.
        String[] strArr = {"动态壁纸", "图片壁纸"};
        WallpaperDialogClickListener listener = new WallpaperDialogClickListener(this, 0);
        GuardAppUtils.showStyledDialog(new AlertDialog.Builder(this).setTitle("选择壁纸守护类型").setItems(strArr, listener).create(), this);
    }
}
