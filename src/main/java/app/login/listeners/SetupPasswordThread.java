package app.login.listeners;

import ws.cysano.im.ui.login_registe.SetupPasswordActivity;

/**
 * Background thread that initializes the app session and then notifies the activity's handler.
 */
public class SetupPasswordThread extends Thread {

    public final SetupPasswordActivity activity;

    public SetupPasswordThread(SetupPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Initialization finishes on this thread before message 5 reaches the handler. Handler
        // code for 5 can rely on it.
        SetupPasswordActivity.getKexinData(activity).initializeAll();
        activity.handler.sendEmptyMessage(5);
    }
}
