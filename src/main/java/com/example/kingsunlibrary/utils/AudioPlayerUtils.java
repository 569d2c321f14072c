/*
 * Keeps one static MediaPlayer, created on first use. play resets it for each new file, and stop
 * halts and resets it, so a new sound always cuts off the current one.
 */
package com.example.kingsunlibrary.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;

import com.example.kingsunlibrary.Widget.PageLayoutZoom;

import java.io.IOException;

/**
 * One MediaPlayer for the whole point-reading screen: a new sound stops the one before it.
 */
public class AudioPlayerUtils {
    private static final String TAG = "AudioPlayerUtils";
    private static MediaPlayer player;

    public static MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        return player;
    }

    /**
     * 播放本地音频文件，语速取 PageLayoutZoom.mSpeed
     */
    public static void play(Context context, String path) {
        MediaPlayer mediaPlayer = getPlayer();
        try {
            // reset returns the player to the idle state, which setDataSource needs whatever state
            // the last sound left it in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            // prepare is synchronous and blocks the calling thread until the file is ready.
            mediaPlayer.prepare();
            // Setting the playback speed needs API 23; on older versions the sound plays at normal
            // speed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(PageLayoutZoom.mSpeed));
            }
            mediaPlayer.start();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "play " + path, e);
        }
    }

    public static void stop() {
        if (player == null) {
            return;
        }
        try {
            // stop is called only while the player is playing; the reset after it readies the
            // player for the next play.
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
        } catch (IllegalStateException e) {
            Log.e(TAG, "stop", e);
        }
    }
}
