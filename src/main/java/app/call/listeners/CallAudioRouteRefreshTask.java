/*
 * Timer task that re-applies the call's audio mode on each run. It reads the activity's speaker
 * flag and asks the activity's audio router for mode 3 when the speaker is on, and mode 2
 * otherwise.
 */
package app.call.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.call.CallActivity;

/**
 * Routes audio for the CallActivity using the current speaker state.
 */
public class CallAudioRouteRefreshTask extends TimerTask {
    public final CallActivity callActivity;

    public CallAudioRouteRefreshTask(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    @Override
    public void run() {
        if (CallActivity.isSpeakerOn(callActivity)) {
            CallActivity.getAudioRouter(callActivity).adjustVolumeForMode(3);
        } else {
            CallActivity.getAudioRouter(callActivity).adjustVolumeForMode(2);
        }
    }
}
