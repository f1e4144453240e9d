/*
 * Handles messages posted to the activation screen, switching on the message's what code to
 * dismiss the loading dialog, react to the activation response, refresh the resend timer, or show
 * one of the activity's numbered dialogs. It keeps no state of its own; every read and write goes
 * through the ActivateActivity it was built with. Codes other than 1, 2, 3, 4 and 16 are ignored.
 */
package app.login.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.analytics.GaReporter;
import app.util.Logger;
import ws.cysano.im.ui.login_registe.ActivateActivity;

public class ActivateMessageHandler extends Handler {
    public final ActivateActivity activity;

    public ActivateMessageHandler(ActivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (ActivateActivity.getLoadingDialog(activity) != null) {
                    // The cancel listener is detached from the loading dialog before it is
                    // dismissed.
                    ActivateActivity.getLoadingDialog(activity).setOnCancelListener(null);
                    if (ActivateActivity.getLoadingDialog(activity).isShowing()) {
                        ActivateActivity.getLoadingDialog(activity).dismiss();
                    }
                }

                // The registration count for the current number index grows by one each time this
                // message arrives.
                ActivateActivity.incrementRegistCountFor(activity, ActivateActivity.getNumIndex(activity));
                if (ActivateActivity.isRegisterStarted(activity)) {
                }
                else {
                }
                break;

            case 2:
                Bundle extras = msg.getData();
                // The response bundle carries errorCode; a missing key reads as 0 and is therefore
                // handled as success.
                int errorCode = extras.getInt("errorCode");
                ActivateActivity.getLoadingDialog(activity).dismiss();
                if (errorCode == 0) {
                    if (extras.getBoolean("hasRegist", false)) {
                        // When hasRegist is true the bundle is kept so ActivateSubmitListener can
                        // later pass it to handleUserData.
                        ActivateActivity.setSavedBundle(activity, extras);
                        activity.showMyDialog(16);
                    }
                    else {
                        activity.handleUserData(extras);
                    }
                }
                else if (60211 == errorCode) {
                    GaReporter.logInstallOnce(activity, "Fail_Activate_ga", "Activation", "fail_activate", null);
                    activity.showMyDialog(15);
                }
                else {
                    GaReporter.logInstallOnce(activity, "Fail_Activate_ga", "Activation", "fail_activate", null);
                    Logger.info(ActivateActivity.getClassName(), "WHAT_OnActivationResponse failed errorCode" + errorCode);
                    activity.showWrongCodeDialog(errorCode);
                }
                break;

            case 3:
                activity.updateResendTimer();
                break;

            case 4:
                ActivateActivity.setHomeKeyPressed(activity, true);
                activity.showMyDialog(10);
                Logger.debug(ActivateActivity.getClassName(), "showMyDialog===== DIALOG_RECEIVE_CODE");
                break;

            case 16:
                // Here the dialog is null-checked and dismissed only while it is showing.
                if (ActivateActivity.getLoadingDialog(activity) != null && ActivateActivity.getLoadingDialog(activity).isShowing()) {
                    ActivateActivity.getLoadingDialog(activity).dismiss();
                }
                activity.showMyDialog(14);
                break;
            default:
                break;
        }
    }
}
