/*
 * Runnable that, when run, posts message code 5 to the activity's handler so the handler runs that
 * step on its own thread.
 */
package app.account.listeners;

import android.os.Message;

import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;

public class ResetFirstMessageRunnable implements Runnable {
    public final ReSetSuperPasswordFirstActivity activity;

    public ResetFirstMessageRunnable(ReSetSuperPasswordFirstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Message msg = activity.handler.obtainMessage();
        msg.what = 5;
        activity.handler.sendMessage(msg);
    }
}
