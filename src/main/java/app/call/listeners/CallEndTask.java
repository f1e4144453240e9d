/*
 * Timer task that, when its timer fires, reports a failed round trip to the remote-answer call
 * activity it was built with.
 */
package app.call.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.call.RemoteAnswerCallActivity;

public class CallEndTask extends TimerTask {
    public final RemoteAnswerCallActivity activity;

    public CallEndTask(RemoteAnswerCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onRoundTripFailed();
    }
}
