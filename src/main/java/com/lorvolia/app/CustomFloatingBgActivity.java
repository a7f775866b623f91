/*
 * Lets the user set a custom background image for three slots, numbered 1 to 3 and kept as
 * schulte_custom.jpg, breath_custom.jpg and plan_custom.jpg in the app files directory. Tapping a
 * preview goes to ModeClickListener, long-pressing to BackgroundDeleteListener, and each switch to
 * CustomBackgroundToggleListener. The three GetContent launchers deliver picked images to
 * FloatingBgPickListener, and saveBackground writes them. Whether a slot is enabled is read
 * through AppStateHelper, and a saved image is applied live only for an enabled slot.
 * onRequestPermissionsResult resumes TaskHandler.openImagePicker once the image permission is
 * granted.
 */
package com.lorvolia.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.lorvolia.app.util.AppStateHelper;
import com.lorvolia.app.util.GuardAppUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CustomFloatingBgActivity extends AppCompatActivity {

    public int imagePickTarget = 0;
    public File schulteFile;
    public File breathFile;
    public File planFile;
    public ImageView schulteBgView;
    public ImageView breathBgView;
    public ImageView planBgView;
    public SwitchCompat schulteSwitch;
    public SwitchCompat breathSwitch;
    public SwitchCompat planSwitch;
    public boolean toggleLocked = false;
    public AppStateHelper appState;
    public ActivityResultLauncher firstImageLauncher;
    public ActivityResultLauncher secondImageLauncher;
    public ActivityResultLauncher thirdImageLauncher;
    public TaskHandler taskHandler;

    /**
     * Decodes uri in two passes, rewrites targetFile as JPEG, reloads previewView from that file
     * and, if slot is enabled, applies it as the live background. A null uri, a failed decode or a
     * failed write ends early with nothing applied.
     */
    public final void saveBackground(Uri uri, File targetFile, ImageView previewView, int slot) {
        if (uri == null) return;
        Bitmap bitmap = null;

        try {
            InputStream input = getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels; it uses
            // up the stream, so a second stream is opened for the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            input.close();

            int sampleSize = 1;
            // downsample large images so they stay around 1080x1920
            if (options.outHeight > 1920 || options.outWidth > 1080) {
                // Starting from half of each side, sampleSize doubles while both halved sides
                // still reach the target, e.g. 4000×6000: 3000/1 ≥ 1920 and 2000/1 ≥ 1080 give 2,
                // then 3000/2 = 1500 < 1920 stops, decoding at 2000×3000.
                int halfHeight = options.outHeight / 2;
                int halfWidth = options.outWidth / 2;
                while (halfHeight / sampleSize >= 1920 && halfWidth / sampleSize >= 1080) sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;

            InputStream inputAgain = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputAgain, null, options);
            inputAgain.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception in either pass leaves bitmap null and ends here with a toast.
        if (bitmap == null) {
            Toast.makeText(this, "\u56fe\u7247\u8bfb\u53d6\u5931\u8d25", Toast.LENGTH_SHORT).show();
            return;
        }

        // The stream is closed by try-with-resources; a failed write recycles the bitmap before
        // returning, and quality 85 overwrites the slot file each time.
        try (FileOutputStream fos = new FileOutputStream(targetFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "\u56fe\u7247\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT).show();
            bitmap.recycle();
            return;
        }

        // Only the file is used from here on, so the pixels are freed before Glide reloads it.
        bitmap.recycle();

        // The disk cache is off so that a file rewritten under the same path is not served from
        // Glide's disk cache as the old image.
        com.bumptech.glide.Glide.with(this)
                .load(targetFile)
                .apply(new com.bumptech.glide.request.RequestOptions())
                .centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .into(previewView);

        // Only an enabled slot gets the new image at once; otherwise it is just stored and
        // previewed.
        if (appState.isBackgroundEnabled(slot)) {
            Drawable drawable = Drawable.createFromPath(targetFile.getAbsolutePath());
            AppStateHelper.applyBackground(drawable, slot);
        }
    }

    /**
     * Maps slots 1, 2 and 3 to their files, with any other value falling back to breathFile. A
     * missing file forces the switch off whatever the stored state; otherwise the switch mirrors
     * AppStateHelper.
     */
    public final void refreshSwitch(SwitchCompat toggle, int slot) {
        File file = slot == 1 ? schulteFile : (slot == 2 ? breathFile : (slot == 3 ? planFile : breathFile));
        if (!file.exists()) {
            toggle.setChecked(false);
            return;
        }
        toggle.setChecked(appState.isBackgroundEnabled(slot));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_floating_bg);

        GuardAppUtils.applyTopInsets(findViewById(R.id.titlebar));
        GuardAppUtils.applyBottomInsets(findViewById(R.id.bottom));

        TextView title = findViewById(R.id.title);
        title.setText("\u76ae\u80a4\u5b9a\u5236");
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new ModeClickListener(this, 3));

        schulteBgView = findViewById(R.id.schulte_bg);
        breathBgView = findViewById(R.id.breath_bg);
        planBgView = findViewById(R.id.plan_bg);
        schulteSwitch = findViewById(R.id.schulte_switch);
        breathSwitch = findViewById(R.id.breath_switch);
        planSwitch = findViewById(R.id.plan_switch);
        appState = AppStateHelper.getInstance(getApplication());

        schulteFile = new File(getFilesDir(), "schulte_custom.jpg");
        breathFile = new File(getFilesDir(), "breath_custom.jpg");
        planFile = new File(getFilesDir(), "plan_custom.jpg");

        taskHandler = new TaskHandler(this, new ActivityHolder(this, 2), 25);
        // Registered here because activity result launchers have to be registered before the
        // activity is started.
        firstImageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new FloatingBgPickListener(this, 0));
        secondImageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new FloatingBgPickListener(this, 1));
        thirdImageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new FloatingBgPickListener(this, 2));

        schulteBgView.setOnClickListener(new ModeClickListener(this, 0));
        breathBgView.setOnClickListener(new ModeClickListener(this, 1));
        planBgView.setOnClickListener(new ModeClickListener(this, 2));

        // Each long-press listener gets the slot's file, preview, switch and 1-based slot number.
        schulteBgView.setOnLongClickListener(new BackgroundDeleteListener(this, schulteFile, schulteBgView, schulteSwitch, 1));
        breathBgView.setOnLongClickListener(new BackgroundDeleteListener(this, breathFile, breathBgView, breathSwitch, 2));
        planBgView.setOnLongClickListener(new BackgroundDeleteListener(this, planFile, planBgView, planSwitch, 3));

        // Previews load only for files that exist; the others keep the layout's image.
        if (schulteFile.exists()) {
            com.bumptech.glide.Glide.with(this)
                    .load(schulteFile)
                    .apply(new com.bumptech.glide.request.RequestOptions())
                    .centerCrop()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .into(schulteBgView);
        }
        if (breathFile.exists()) {
            com.bumptech.glide.Glide.with(this)
                    .load(breathFile)
                    .apply(new com.bumptech.glide.request.RequestOptions())
                    .centerCrop()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .into(breathBgView);
        }
        if (planFile.exists()) {
            com.bumptech.glide.Glide.with(this)
                    .load(planFile)
                    .apply(new com.bumptech.glide.request.RequestOptions())
                    .centerCrop()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .into(planBgView);
        }

        // The switches are set before their listeners are attached, so these initial setChecked
        // calls trigger no CustomBackgroundToggleListener.
        refreshSwitch(schulteSwitch, 1);
        refreshSwitch(breathSwitch, 2);
        refreshSwitch(planSwitch, 3);

        schulteSwitch.setOnCheckedChangeListener(new CustomBackgroundToggleListener(this, 1, schulteFile));
        breathSwitch.setOnCheckedChangeListener(new CustomBackgroundToggleListener(this, 2, breathFile));
        planSwitch.setOnCheckedChangeListener(new CustomBackgroundToggleListener(this, 3, planFile));
    }

    /**
     * TaskHandler.openImagePicker asks for the image permission with code 2001; once it is granted
     * the pick for imagePickTarget goes on.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 2001) return;
        // Zero is PERMISSION_GRANTED; an empty result, as from an interrupted request, counts as a
        // denial and shows the toast.
        if (grantResults.length > 0 && grantResults[0] == 0) {
            taskHandler.openImagePicker();
        } else {
            Toast.makeText(this, "未授予访问相册权限", Toast.LENGTH_SHORT).show();
        }
    }
}
