package app.call.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.call.RemoteAnswerCallActivity;

/**
 * Timer task that posts a runnable revealing the dial grid to the UI thread.
 */
public class RemoteAnswerDelayTask extends TimerTask {

    public final RemoteAnswerCallActivity activity;

    public RemoteAnswerDelayTask(RemoteAnswerCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // TimerTask runs off the UI thread, so the view change is posted through runOnUiThread.
        activity.runOnUiThread(new RemoteAnswerShowRunnable(this));
    }
}
