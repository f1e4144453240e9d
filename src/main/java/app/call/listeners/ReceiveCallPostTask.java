/*
 * Timer task that switches to the UI thread and runs ReceiveCallShowRunnable there, which reaches
 * the activity through this task's field.
 */
package app.call.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.call.ReceiveCallActivity;

/**
 * Schedules showing the dialGrid on the ReceiveCallActivity UI thread.
 */
public class ReceiveCallPostTask extends TimerTask {
    public final ReceiveCallActivity activity;

    public ReceiveCallPostTask(ReceiveCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new ReceiveCallShowRunnable(this));
    }
}
