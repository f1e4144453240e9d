/*
 * Calls the activity's onRoundtripFailed when its timer fires, on the timer thread; it keeps no
 * state beyond the held activity.
 */
package app.call.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.call.ReceiveCallActivity;

/**
 * Timer task that calls onRoundTripFailed on the activity.
 */
public class ReceiveCallUpdateTask extends TimerTask {

    public final ReceiveCallActivity activity;

    public ReceiveCallUpdateTask(ReceiveCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onRoundtripFailed();
    }
}
