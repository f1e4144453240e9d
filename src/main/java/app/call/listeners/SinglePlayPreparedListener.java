/*
 * Prepared callback that starts the ringtone player's media player once, with looping turned off.
 * It only does so if the player is still flagged as playing when preparation finishes.
 */
package app.call.listeners;

import android.media.MediaPlayer;

public class SinglePlayPreparedListener implements MediaPlayer.OnPreparedListener {
    public final RingtonePlayer player;

    public SinglePlayPreparedListener(RingtonePlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        synchronized (this) {
            if (player.playing) {
                player.mediaPlayer.setLooping(false);
                player.mediaPlayer.start();
            }
        }
    }
}
