/*
 * Removes any pending message with what 2 from the UI handler, starts auto sign-in with the
 * account name and saved account, then schedules the next step, in that order.
 */
package app.login.listeners;

import ws.cysano.im.ui.login_registe.SignInActivity;

public class SignInInitRunnable implements Runnable {
    public final SignInActivity activity;

    public SignInInitRunnable(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SignInActivity.getUiHandler(activity).removeMessages(2);
        SignInActivity.autoSignIn(activity, SignInActivity.getAccountName(activity), SignInActivity.getSavedAccount(activity));
        SignInActivity.scheduleNextStep(activity);
    }
}
