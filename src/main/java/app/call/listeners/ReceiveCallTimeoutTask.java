package app.call.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.call.ReceiveCallActivity;

/**
 * Sends a cleanup-and-exit call on the ReceiveCallActivity from a timer thread.
 */
public class ReceiveCallTimeoutTask extends TimerTask {
    public final ReceiveCallActivity activity;

    public ReceiveCallTimeoutTask(ReceiveCallActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the Timer thread; the cleanup-and-exit call is made directly, not posted to the UI
     * thread.
     */
    @Override
    public void run() {
        ReceiveCallActivity.doCleanupAndExit(activity);
    }
}
