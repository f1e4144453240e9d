/*
 * Finishes the account password setup when message 5 arrives, which SetPasswordThread sends after
 * initializing the core manager. Every other message code is ignored.
 */
package app.account.listeners;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.my_account.SetAccountPasswordActivity;

/**
 * Handler that completes the account password setup on message 5
 */
public class SetPasswordHandler extends Handler {
    public final SetAccountPasswordActivity activity;

    public SetPasswordHandler(SetAccountPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 5) {
            SetAccountPasswordActivity.runCompleteSetup(activity);
        }
    }
}
