/*
 * Fires on the Timer thread once per second and forwards a what-0 message to the player's handler,
 * so progress is drawn on the handler's thread.
 */
package k.a.a.h.u.player;

import java.util.TimerTask;

public class ProgressTimerTask extends TimerTask {

    public final VoicePlayer player;

    public ProgressTimerTask(VoicePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        // Nothing is posted after release (activity and media player null), while
        // suppressAutoStart is set, or when the chat mode is not 10.
        if (null == VoicePlayer.getActivity(player) || null == player.mediaPlayer
                || VoicePlayer.suppressAutoStart)
            return;

        if (VoicePlayer.getActivity(player).chatMode != 10)
            return;

        if (player.mediaPlayer.isPlaying()) {
            player.progressHandler.sendEmptyMessage(0);
        } else {
            player.progressHandler.sendEmptyMessage(0);
        }
    }

}
