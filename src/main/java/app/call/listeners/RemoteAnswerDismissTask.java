/*
 * Calls the static RemoteAnswerCallActivity.triggerCleanUp for the held activity when the timer
 * fires; it runs on the timer thread and is not posted to the UI thread.
 */
package app.call.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.call.RemoteAnswerCallActivity;

/**
 * Timer task that triggers the activity's cleanup.
 */
public class RemoteAnswerDismissTask extends TimerTask {

    public final RemoteAnswerCallActivity activity;

    public RemoteAnswerDismissTask(RemoteAnswerCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RemoteAnswerCallActivity.triggerCleanUp(activity);
    }
}
