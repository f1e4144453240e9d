/*
 * Click listener that hands any click straight to the first-login screen's server ping; the
 * clicked view is ignored.
 */
package app.account.listeners;

import android.view.View;

import ws.cysano.im.ui.my_account.FirstLoginActivity;

public class FirstLoginClickListener implements View.OnClickListener {
    public final FirstLoginActivity activity;

    public FirstLoginClickListener(final FirstLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FirstLoginActivity.runPingServer(activity);
    }
}
