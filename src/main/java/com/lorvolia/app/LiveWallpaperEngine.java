/*
 * Draws the live wallpaper either as a static bitmap stretched to the surface or as a looping
 * video from a file, as chosen by mode. Visibility and surface changes restart the chosen output,
 * hiding releases the MediaPlayer, and onDestroy frees both the player and the bitmap.
 */
package com.lorvolia.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.File;

public final class LiveWallpaperEngine extends WallpaperService.Engine {
    private static final int MODE_NONE  = 0;
    private static final int MODE_IMAGE = 1;
    private static final int MODE_VIDEO = 2;

    /**
     * MODE_NONE draws nothing; in that case visibility and surface changes only update the visible
     * flag.
     */
    public int     mode   = MODE_NONE;
    public boolean visible = false;
    /**
     * True only between onPrepared and releasePlayer, so stop is called only on a player that has
     * started.
     */
    public boolean playing = false;

    public Bitmap     staticBitmap;
    public File       videoFile;
    public MediaPlayer player;

    public LiveWallpaperEngine(WallpaperService service) {
        service.super();
    }

    @Override
    public void onVisibilityChanged(boolean v) {
        visible = v;
        // The new visibility is stored before this check, so a surface that becomes valid later
        // still knows whether to draw.
        if (!isSurfaceValid()) return;

        if (v) {
            if (mode == MODE_VIDEO) {
                startVideo();
            } else if (mode == MODE_IMAGE) {
                drawFrame();
            }
        } else {
            // Hiding releases the player entirely rather than pausing it, so no decoding happens
            // while the wallpaper is not visible. startVideo builds a new player on return.
            releasePlayer();
        }
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.onSurfaceChanged(holder, format, width, height);
        // A size or format change while hidden is ignored. The next visibility change redraws.
        if (!visible) return;
        if (mode == MODE_VIDEO) startVideo();
        else if (mode == MODE_IMAGE) drawFrame();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        if (staticBitmap != null) {
            staticBitmap.recycle();
            staticBitmap = null;
        }
    }

    public final void drawFrame() {
        if (staticBitmap == null || !isSurfaceValid()) return;
        SurfaceHolder holder = getSurfaceHolder();
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            if (canvas == null) return;
            // Clears to black first, so nothing from an earlier frame shows around a bitmap that
            // draws with transparency.
            canvas.drawColor(Color.BLACK);
            // The whole bitmap is scaled to the full canvas without keeping its aspect ratio.
            Rect dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(staticBitmap, null, dst, null);
        } catch (Exception ignored) {
        } finally {
            // The canvas is posted only if lockCanvas returned one. This also runs after a caught
            // drawing error, so the surface is not left locked.
            if (canvas != null) holder.unlockCanvasAndPost(canvas);
        }
    }

    public final void startVideo() {
        if (videoFile == null || !videoFile.exists()) return;
        // Any earlier player is freed first, so at most one MediaPlayer renders to the surface.
        releasePlayer();
        try {
            player = new MediaPlayer();
            player.setSurface(getSurfaceHolder().getSurface());
            player.setDataSource(videoFile.getAbsolutePath());
            player.setLooping(true);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    playing = true;
                    mp.start();
                }
            });
            // Preparation runs asynchronously. The listener above sets playing and starts playback
            // once the player is ready.
            player.prepareAsync();
        } catch (Exception e) {
            // A failure in setup releases the half-built player and leaves player null, so the
            // next call starts fresh.
            if (player != null) {
                try { player.release(); } catch (Exception ignored) {}
                player = null;
            }
        }
    }

    public final boolean isSurfaceValid() {
        SurfaceHolder holder = getSurfaceHolder();
        return holder != null && holder.getSurface().isValid();
    }

    public final void releasePlayer() {
        if (player == null) return;
        try {
            // stop is skipped for a player that never reached onPrepared, where stopping is not
            // valid.
            if (playing) {
                player.stop();
                playing = false;
            }
        } catch (Exception ignored) {}
        try {
            player.release();
        } catch (Exception ignored) {}
        player = null;
    }
}
