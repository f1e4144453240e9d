/*
 * On click, checks network connectivity; when connected it shows the shared progress dialog and
 * either pings and connects or requests activation directly. With no connection the click does
 * nothing, not even a dialog.
 */
package app.account.listeners;

import android.view.View;

import app.util.FileUtils;
import app.util.Logger;
import ws.cysano.im.ui.my_account.FirstLoginActivity;

public class FirstLoginConnectListener implements View.OnClickListener {
    public final FirstLoginActivity activity;

    public FirstLoginConnectListener(final FirstLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean isConnected = FileUtils.isNetworkConnected(activity);
        if (isConnected) {
            FirstLoginActivity.getProgressDialog(activity).show();
            // In the normal state the pin-verified flag is set before connecting, so that the
            // handler's connection-success case (100000) follows up with an activation request.
            if (FirstLoginActivity.checkNormalState(activity)) {
                Logger.info(FirstLoginActivity.TAG(), "connectToServer");
                FirstLoginActivity.setPinVerified(activity, true);
                FirstLoginActivity.getAppState(activity).isEnabledDefault = false;
                FirstLoginActivity.runPingAndConnectLong(activity);
            } else {
                FirstLoginActivity.runRequestActivation(activity);
            }
        }
    }
}
