/*
 * Handler for the failed-login list screen. A message whose what is 0 refreshes the adapter; all
 * other message codes are ignored.
 */
package app.login.listeners;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.login_registe.LoginFailedListActivity;

public class LoginFailedHandler extends Handler {
    public final LoginFailedListActivity activity;

    public LoginFailedHandler(LoginFailedListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            LoginFailedListActivity.getAdapter(activity).notifyDataChanged();
        }
    }
}
