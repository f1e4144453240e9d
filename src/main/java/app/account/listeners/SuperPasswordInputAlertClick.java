/*
 * Click handler that hands control to SuperPasswordInputAlertContentActivity.accessPingAndConnect
 * for the activity it was built with, and does nothing else.
 */
package app.account.listeners;

import android.view.View;

import ws.cysano.im.ui.my_account.SuperPasswordInputAlertContentActivity;

public class SuperPasswordInputAlertClick implements View.OnClickListener {
    public final SuperPasswordInputAlertContentActivity activity;

    public SuperPasswordInputAlertClick(SuperPasswordInputAlertContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SuperPasswordInputAlertContentActivity.accessPingAndConnect(this.activity);
    }
}
