/*
 * Timer task that reads the static AudioManager held by RingtonePlayer. Only when that manager
 * exists and the speakerphone is on does it set the activity's ring player to MODE_IN_CALL;
 * otherwise the run does nothing.
 */
package app.call.listeners;

import android.media.AudioManager;

import java.util.TimerTask;

import ws.cysano.im.ui.call.ReceiveCallActivity;

/**
 * Switches the ring player's audio mode when the speakerphone is on.
 */
public class SpeakerphoneCheckTask extends TimerTask {
    public final ReceiveCallActivity activity;

    public SpeakerphoneCheckTask(ReceiveCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AudioManager audioManager = RingtonePlayer.audioManager;
        if (audioManager != null && audioManager.isSpeakerphoneOn()) {
            ReceiveCallActivity.getRingPlayer(activity).adjustVolumeForMode(AudioManager.MODE_IN_CALL);
        }
    }
}
