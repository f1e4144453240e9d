/*
 * Timer task that calls the stored call activity's round-trip failure handler when it fires, on
 * the timer's own thread.
 */
package app.call.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.call.RemoteAnswerCallActivity;

public class CallHangupTask extends TimerTask {
    public final RemoteAnswerCallActivity activity;

    public CallHangupTask(RemoteAnswerCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onRoundTripFailed();
    }
}
