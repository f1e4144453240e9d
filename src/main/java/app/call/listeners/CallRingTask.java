/*
 * Timer task that enables the call activity's end button when it fires, running on the timer's
 * thread rather than the UI thread.
 */
package app.call.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.call.RemoteAnswerCallActivity;

public class CallRingTask extends TimerTask {
    public final RemoteAnswerCallActivity activity;

    public CallRingTask(RemoteAnswerCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.enableEndButton();
    }
}
