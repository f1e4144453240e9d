/*
 * A timer task that, when run on the timer's thread, posts an empty message with what code 5 to
 * the activation screen's handler field.
 */
package app.login.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.login_registe.ActivateActivity;

public class ActivateTimeoutTask extends TimerTask {
    public final ActivateActivity activity;

    public ActivateTimeoutTask(ActivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.sendEmptyMessage(5);
    }
}
