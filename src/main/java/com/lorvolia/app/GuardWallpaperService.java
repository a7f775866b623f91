/*
 * Live wallpaper service whose engine content is chosen from the guard_wallpaper_prefs
 * preferences. onCreateEngine builds a LiveWallpaperEngine, then uses wallpaper_type to pick a
 * static image (1) or a video file (2). Any other type, a null path or a missing file leaves the
 * engine in mode 0. In the image case it may also set the system wallpaper.
 */
package com.lorvolia.app;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.service.wallpaper.WallpaperService;

import java.io.File;
import java.io.IOException;

public class GuardWallpaperService extends WallpaperService {
    @Override
    public final WallpaperService.Engine onCreateEngine() {
        // The engine fields are reset so a new engine starts hidden, idle and in mode 0 before the
        // stored settings are applied.
        LiveWallpaperEngine engine = new LiveWallpaperEngine(this);
        engine.mode = 0;
        engine.visible = false;
        engine.playing = false;
        SharedPreferences sp = getSharedPreferences("guard_wallpaper_prefs", MODE_PRIVATE);
        int type = sp.getInt("wallpaper_type", 0);
        String imagePath = sp.getString("image_path", null);
        String videoPath = sp.getString("video_path", null);

        if (type == 1 && imagePath != null) {
            File imgFile = new File(imagePath);
            // Any video player is released before the engine switches to image mode.
            engine.releasePlayer();
            engine.mode = 1;
            if (imgFile.exists()) {
                engine.staticBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                // set system wallpaper, only while no live wallpaper (this one included) is set,
                // since a static one would replace it
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    if (bitmap != null && android.app.WallpaperManager.getInstance(getApplicationContext()).getWallpaperInfo() == null) {
                        android.app.WallpaperManager wm = android.app.WallpaperManager.getInstance(getApplicationContext());
                        wm.setBitmap(bitmap);
                    }
                } catch (IOException e) {
                    // ignore
                }
                if (engine.visible) {
                    engine.drawFrame();
                }
            }
        } else if (type == 2 && videoPath != null) {
            File vidFile = new File(videoPath);
            engine.releasePlayer();
            // The engine enters video mode only when the file exists; otherwise it stays in mode 0
            // with its player released.
            if (vidFile.exists()) {
                engine.videoFile = vidFile;
                engine.mode = 2;
                // Video starts only with a visible engine and a valid surface, because playback
                // needs a surface to draw on.
                if (engine.visible && engine.isSurfaceValid()) {
                    engine.startVideo();
                }
            }
        }
        return engine;
    }
}
