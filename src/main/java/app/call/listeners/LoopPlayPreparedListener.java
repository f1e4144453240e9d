/*
 * Prepared callback that starts the ringtone player's media player in looping mode. It only does
 * so if the player is still flagged as playing once preparation ends.
 */
package app.call.listeners;

import android.media.MediaPlayer;

public class LoopPlayPreparedListener implements MediaPlayer.OnPreparedListener {
    public final RingtonePlayer player;

    public LoopPlayPreparedListener(RingtonePlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        synchronized (this) {
            if (player.playing) {
                player.mediaPlayer.setLooping(true);
                player.mediaPlayer.start();
            }
        }
    }
}
