/*
 * Sends message 5 to the activity's handler. ForgotPasswordHandler reacts to that code by sending
 * the verify email if verification is still pending.
 */
package app.account.listeners;

import android.os.Message;

import ws.cysano.im.ui.my_account.ForgotMainPasswordActivity;

/**
 * Runnable that posts message 5 to the activity's handler
 */
public class ForgotPasswordRunnable implements Runnable {
    public final ForgotMainPasswordActivity activity;

    public ForgotPasswordRunnable(ForgotMainPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Message msg = activity.handler.obtainMessage();
        msg.what = 5;
        activity.handler.sendMessage(msg);
    }
}
