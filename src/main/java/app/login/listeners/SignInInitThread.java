/*
 * Runs the full app-state initialization on a background thread. It then marks the state visible
 * and posts message 5 to the UI handler, logging whether the message was queued.
 */
package app.login.listeners;

import app.util.Logger;
import ws.cysano.im.ui.login_registe.SignInActivity;

public class SignInInitThread extends Thread {
    public final SignInActivity activity;

    public SignInInitThread(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Logger.info("SignInActivity", "enter init all kexinData thread");
        SignInActivity.getAppState(activity).initializeAll();
        Logger.info("SignInActivity", "init all kexinData over");
        SignInActivity.getAppState(activity).isVisible = true;
        boolean sent = SignInActivity.getUiHandler(activity).sendEmptyMessage(5);
        Logger.info("run", " send msg result:" + sent);
    }
}
