/*
 * TimerTask that runs on the timer thread and hands its work to the UI thread, since views may
 * only be touched there.
 */
package app.login.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.login_registe.SignInActivity;

public class SignInTimerTask extends TimerTask {
    public final SignInActivity activity;

    public SignInTimerTask(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new StrongPasswordHintRunnable(this));
    }
}
