package app.account.listeners;

import ws.cysano.im.ui.my_account.SetAccountPasswordActivity;

/**
 * Worker thread that refreshes the core manager and then notifies the handler
 */
public class SetPasswordThread extends Thread {
    public final SetAccountPasswordActivity activity;

    public SetPasswordThread(SetAccountPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SetAccountPasswordActivity.getCoreManager(activity).initializeAll();
        activity.handler.sendEmptyMessage(5);
    }
}
