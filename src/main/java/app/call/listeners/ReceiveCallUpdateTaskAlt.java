package app.call.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.call.ReceiveCallActivity;

/**
 * Second timer task that calls onRoundTripFailed on the activity.
 */
public class ReceiveCallUpdateTaskAlt extends TimerTask {

    public final ReceiveCallActivity activity;

    public ReceiveCallUpdateTaskAlt(ReceiveCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs on the Timer's thread, not the UI thread.
        activity.onRoundtripFailed();
    }
}
