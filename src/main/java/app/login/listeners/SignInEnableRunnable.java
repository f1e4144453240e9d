/*
 * Runnable that re-enables the sign-in activity's button through setButtonEnabled each time it
 * runs.
 */
package app.login.listeners;

import ws.cysano.im.ui.login_registe.SignInActivity;

public class SignInEnableRunnable implements Runnable {
    public final SignInActivity.EnableCallback callback;
    public final SignInActivity activity;

    public SignInEnableRunnable(SignInActivity.EnableCallback callback, SignInActivity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void run() {
        SignInActivity.setButtonEnabled(activity, true);
    }
}
