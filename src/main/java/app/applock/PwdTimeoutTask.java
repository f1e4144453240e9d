/*
 * Fires on the Timer's thread and sends message 2 to the activity's handler, which reveals the
 * password input on the handler's own thread.
 */
package app.applock;

import java.util.TimerTask;

import ws.cysano.im.ui.applockmanager.AppLockPwdActivity;

public class PwdTimeoutTask extends TimerTask {
    public final AppLockPwdActivity activity;

    public PwdTimeoutTask(AppLockPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppLockPwdActivity.getHandler(activity).sendEmptyMessage(2);
    }
}
