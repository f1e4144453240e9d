/*
 * A worker thread that, when the activity's password-checked flag is set, clears all data and
 * reinitializes it. It then sends message 0 to the activity's UI handler.
 */
package app.login.listeners;

import ws.cysano.im.ui.login_registe.ForgotMainPasswordStep2Activity;

/**
 * Background thread for init
 */
public class NewPasswordInitThread extends Thread {
    public final ForgotMainPasswordStep2Activity activity;

    public NewPasswordInitThread(ForgotMainPasswordStep2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        app.util.Logger.info("NewPasswordActivity", "initKexinData");
        if (ForgotMainPasswordStep2Activity.isPasswordChecked(activity)) {
            app.util.Logger.info("NewPasswordActivity", "Login different account");
            ForgotMainPasswordStep2Activity.getAppSettings(activity).cleanAllData(false);
            ForgotMainPasswordStep2Activity.getAppSettings(activity).initializeAll();
        }
        // Message 0 is sent in both cases, and it is the message ForgotPasswordHandler acts on, so
        // the loading dialog is closed whether or not data was reset.
        ForgotMainPasswordStep2Activity.getUiHandler(activity).sendEmptyMessage(0);
    }
}
