/*
 * Timer task that switches the answer screen's audio router to mode 2 and stops the speaker timer,
 * but only when CallGlobals.callState is set.
 */
package app.call.listeners;

import ws.cysano.im.ui.call.RemoteAnswerCallActivity;

public class CallTimeoutTask extends java.util.TimerTask {
    public final RemoteAnswerCallActivity activity;
    public CallTimeoutTask(RemoteAnswerCallActivity activity) { this.activity = activity; }
    /**
     * The first getAudioRouter call's result is unused. With callState null, nothing changes and
     * the speaker timer is left running.
     */
    @Override public void run() { RemoteAnswerCallActivity.getAudioRouter(activity); if (CallGlobals.callState != null) { RemoteAnswerCallActivity.getAudioRouter(activity).adjustVolumeForMode(2); activity.closeSpeakerTimer.cancel(); activity.closeSpeakerTimer = null; } }
}
