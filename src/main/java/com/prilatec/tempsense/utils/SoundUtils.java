/*
 * Keeps at most one looping player in a static field. playTempAlert stops any current player
 * first. stop releases the player and clears the field, so a second stop does nothing.
 */
package com.prilatec.tempsense.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * Plays the phone's default notification sound over and over as the temperature alert, until
 * stop().
 */
public class SoundUtils {
    private static MediaPlayer mediaPlayer;

    public static void playTempAlert(Context context) {
        stop();
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        MediaPlayer player = new MediaPlayer();
        // A failure anywhere from setDataSource to start releases the new player; since stop ran
        // first, no alert is left playing.
        try {
            player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            player.setDataSource(context, uri);
            player.setLooping(true);
            player.prepare();
            player.start();
            // Stored only once it has started, so stop never sees a player that was not fully set
            // up.
            mediaPlayer = player;
        } catch (Exception e) {
            // 没有可播放的提示音
            player.release();
        }
    }

    public static void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
