/*
 * Runs on the looper of the thread that built the player and turns its messages into UI work. what
 * 1, sent on completion, clears the playing state; any other what, sent each second by the timer
 * task, updates the progress row.
 */
package k.a.a.h.u.player;

import android.os.Handler;
import android.os.Message;

public class ProgressHandler extends Handler {

    public final VoicePlayer player;

    public ProgressHandler(VoicePlayer player) {
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        if (1 == msg.what) {
            VoicePlayer.clearPlayingState(player);
        } else if (player.mediaPlayer != null) {
            int currentPosition = player.mediaPlayer.getCurrentPosition();
            int totalDuration = player.mediaPlayer.getDuration();
            // A duration of zero or less, or a position equal to the duration, leaves the view
            // untouched. This also keeps updateProgressView from dividing by zero.
            if (totalDuration > 0) {
                if (currentPosition == totalDuration) {
                    // nothing to update at the end of the track
                } else {
                    VoicePlayer.updateProgressView(player, currentPosition,
                            totalDuration);
                }
            }
        }
    }

}
