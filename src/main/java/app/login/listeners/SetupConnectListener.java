/*
 * On click, records the number's registration and decides whether the number goes through the
 * server path or straight to the activation screen.
 */
package app.login.listeners;

import android.view.View;

import app.util.Logger;
import ws.cysano.im.ui.login_registe.SetupActivity;

public class SetupConnectListener implements View.OnClickListener {
    public final SetupActivity activity;

    public SetupConnectListener(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SetupActivity.callRecordNumberRegistration(activity);
        int registeredIndex = SetupActivity.callFindRegisteredIndex(activity);
        int registerCount = SetupActivity.callGetRegistrationCount(activity, registeredIndex);
        // A zero count takes the server path under a progress dialog; any other count opens the
        // activation screen directly.
        if (registerCount == 0) {
            SetupActivity.getProgressDialog(activity).show();
            // An idle connection is marked busy and connected with a timeout; otherwise
            // verification starts at once.
            if (SetupActivity.callIsConnectionIdle(activity)) {
                Logger.info(SetupActivity.TAG, "connectToServer");
                SetupActivity.setBusy(activity, true);
                SetupActivity.callConnectWithTimeout(activity);
            } else {
                SetupActivity.callStartVerification(activity);
            }
        } else {
            SetupActivity.callStartActivateActivity(activity);
        }
    }
}
