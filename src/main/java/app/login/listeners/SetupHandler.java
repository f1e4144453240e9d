/*
 * Handles SetupActivity's message loop for phone-number registration: it reacts to the
 * registration result, timeouts, connection indications and failures, and the outcome of a check
 * that decides whether the number is sent. Most branches dismiss the progress dialog before
 * showing a dialog or moving to the activation screen.
 */
package app.login.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ClientConnectedIndication;
import ws.cysano.im.ui.login_registe.SetupActivity;
import ws.cysano.sentry.R;

public class SetupHandler extends Handler {

    public final SetupActivity activity;

    public SetupHandler(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message codes with no case are ignored.
        switch (msg.what) {
            case 1:
                // The registration count is bumped at the index returned by
                // callFindRegisteredIndex before the activation screen starts.
                int registeredIndex = SetupActivity.callFindRegisteredIndex(activity);
                SetupActivity.callIncrementRegistrationCount(activity, registeredIndex);
                if (SetupActivity.getProgressDialog(activity) != null
                        && SetupActivity.getProgressDialog(activity).isShowing()) {
                    SetupActivity.getProgressDialog(activity).dismiss();
                }
                SetupActivity.callStartActivateActivity(activity);
                break;

            case 16:
                // A finishing activity gets no dialog; the message is dropped.
                if (activity.isFinishing()) {
                    return;
                }
                if (SetupActivity.getProgressDialog(activity) != null
                        && SetupActivity.getProgressDialog(activity).isShowing()) {
                    SetupActivity.getProgressDialog(activity).dismiss();
                }
                CustomDialog myDialog = new CustomDialog(activity);
                myDialog.setTitle(R.string.timeout_title);
                myDialog.showMessageResource(R.string.timeout_content);
                myDialog.showSingleButton(R.string.ok, null);
                myDialog.show();
                break;

            case 100000:
                Bundle bundle = msg.getData();
                ClientConnectedIndication connectIndication = (ClientConnectedIndication) bundle
                        .getSerializable("connect");
                // Verification starts only when the connection result is 0 and the activity
                // reports itself busy; other results are ignored here.
                if (connectIndication.result == 0) {
                    if (SetupActivity.isBusy(activity)) {
                        SetupActivity.callStartVerification(activity);
                    }
                }
                break;

            case 19:
                if (activity.isFinishing()) {
                    return;
                }
                SetupActivity.callHandleConnectFailure(activity);
                break;

            case 100002: // got error from CM!
                Bundle b = msg.getData();
                // errorCode is read before the finishing check; only -1, -2 and -99 are handled,
                // and they take the same path as message 19.
                int errorCode = b.getInt("errorCode");
                if (activity.isFinishing()) {
                    return;
                }
                if (errorCode == -1 || errorCode == -2 || errorCode == -99) {
                    SetupActivity.callHandleConnectFailure(activity);
                }
                break;

            case 27:
                // arg1 0 sends the current phone number with the activate flag; any other value
                // dismisses the dialog and shows setup dialog 13.
                if (msg.arg1 == 0) {
                    SetupActivity.callSendPhoneNumber(activity,
                            SetupActivity.getPhoneNumber(activity),
                            SetupActivity.callActivateFlagValue(activity));
                } else {
                    if (SetupActivity.getProgressDialog(activity) != null
                            && SetupActivity.getProgressDialog(activity).isShowing()) {
                        SetupActivity.getProgressDialog(activity).dismiss();
                    }
                    SetupActivity.callShowSetupDialog(activity, 13);
                }
                break;
        }
    }
}
