/*
 * Once the MediaPlayer reports it is prepared, marks the wallpaper engine as playing and starts
 * playback.
 */
package com.lorvolia.app;

import android.media.MediaPlayer;

// 播放器就绪后标记状态并开始播放
public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final LiveWallpaperEngine owner;

    public PlayerPreparedListener(LiveWallpaperEngine owner) {
        this.owner = owner;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        // The flag is set before start is called.
        owner.playing = true;
        player.start();
    }
}
