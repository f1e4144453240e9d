/*
 * Has the same body as CallAudioRouteRefreshTask: on each run the speaker flag picks mode 3
 * (speaker on) or mode 2 for the activity's audio router. It runs on the Timer's thread, not the
 * UI thread.
 */
package app.call.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.call.CallActivity;

/**
 * Routes audio for the CallActivity from a timer thread.
 */
public class CallAudioRouteTask extends TimerTask {
    public final CallActivity callActivity;

    public CallAudioRouteTask(CallActivity callActivity) {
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
