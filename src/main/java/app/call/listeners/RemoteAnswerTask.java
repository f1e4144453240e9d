/*
 * Calls the activity's endCallCleanup when its timer fires; this runs on the Timer's thread, with
 * no post to the UI thread.
 */
package app.call.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.call.RemoteAnswerCallActivity;

/**
 * Timer task that calls endCallCleanup on the activity.
 */
public class RemoteAnswerTask extends TimerTask {

    public final RemoteAnswerCallActivity activity;

    public RemoteAnswerTask(RemoteAnswerCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.endCallCleanup();
    }
}
