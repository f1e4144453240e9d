package app.call.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.call.ReceiveCallActivity;

/**
 * Timer task that shows the keyboard for the password field.
 */
public class ReceiveCallRefreshTask extends TimerTask {

    public final ReceiveCallActivity activity;

    public ReceiveCallRefreshTask(ReceiveCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Called from the Timer's thread, not the UI thread.
        ReceiveCallActivity.doShowKeyboard(activity,
                ReceiveCallActivity.getPasswordEdit(activity));
    }
}
