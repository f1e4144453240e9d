package app.call.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.call.ReceiveCallActivity;

/**
 * Timer task that runs one timer tick of ReceiveCallActivity.
 */
public class ReceiveCallTimerTask extends TimerTask {

    public final ReceiveCallActivity activity;

    public ReceiveCallTimerTask(ReceiveCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // TimerTask runs on the Timer's own thread, so runTimerTick is not called on the UI
        // thread.
        activity.onTick();
    }
}
