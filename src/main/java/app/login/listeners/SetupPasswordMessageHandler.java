/*
 * Handles messages that walk the password-setup screen through registration: connection result,
 * device registration, device activation and the final step that opens the next screen. A
 * successful connection leads to callSetSuperPassword when the screen came from ActivateActivity
 * and to callRegisterDevice otherwise; case 1 passes the returned code to callActivateDevice, and
 * a successful activation in case 2 stores its bundle and calls callSetSuperPassword. Timeout and
 * failure codes dismiss the loading dialog and show an error dialog or run the connection-failure
 * handler, and each step logs an analytics event. Unknown codes are ignored.
 */
package app.login.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.analytics.GaReporter;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ClientConnectedIndication;
import ws.cysano.im.ui.login_registe.SetupPasswordActivity;

public class SetupPasswordMessageHandler extends Handler {
    public final SetupPasswordActivity activity;

    public SetupPasswordMessageHandler(SetupPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int code = 0;
        switch (msg.what) {
            case 100000:
                Bundle bundle = msg.getData();
                // The bundle must hold a ClientConnectedIndication under the key connect; a
                // nonzero result is dropped with no further action.
                ClientConnectedIndication connectedInd = (ClientConnectedIndication) bundle.getSerializable("connect");
                int errorCode = connectedInd.result;
                if (errorCode == 0) {
                    GaReporter.logEventIfNotNull(activity, "Register", "Register_SetupPassword_Connect_Success", null, 0);

                    // Nothing follows a successful connection unless the activity flag is set.
                    if (SetupPasswordActivity.isActivityFalg(activity)) {
                        // The null check runs before equals, so an unset last activity name takes
                        // the register-device path.
                        if (SetupPasswordActivity.getLastActivityName(activity) != null && SetupPasswordActivity.getLastActivityName(activity).equals("ActivateActivity")) {
                            SetupPasswordActivity.callSetSuperPassword(activity);
                        } else {
                            SetupPasswordActivity.callRegisterDevice(activity);
                        }
                    }

                }
                break;
            case 2:
                // Activation replies that arrive when this screen has not sent an activation are
                // ignored.
                if (!SetupPasswordActivity.isSentActivation(activity)) {
                    return;
                }

                Bundle activationData = msg.getData();
                code = activationData.getInt("errorCode");
                if (code == 0) {
                    GaReporter.logEventIfNotNull(activity, "Register", "Register_SetupPassword_ActivationDevice_Success", null, 0);
                    SetupPasswordActivity.setDataBundle(activity, activationData);
                    SetupPasswordActivity.callSetSuperPassword(activity);
                    // Returning here skips the failure logging below.
                    return;
                }

                GaReporter.logEventIfNotNull(activity, "Register", "Register_SetupPassword_ActivationDevice_Fail", String.valueOf(code), 0);
                // Any nonzero code is logged as its text and handed to onActivateFailed.
                activity.onActivateFailed(code);
                break;

            case 36:
                if (SetupPasswordActivity.getLoadingDialog(activity) != null && SetupPasswordActivity.getLoadingDialog(activity).isShowing()) {
                    SetupPasswordActivity.getLoadingDialog(activity).dismiss();
                }
                activity.showErrorDialog(13);
                break;

            case 19:
                GaReporter.logEventIfNotNull(activity, "Register", "Register_SetupPassword_Connect_TimeOut", null, 0);
                SetupPasswordActivity.callHandleConnectFailure(activity);
                break;

            case 100002:
                Bundle failData = msg.getData();
                int connectErrorCode = failData.getInt("errorCode");
                if (SetupPasswordActivity.getLoadingDialog(activity) != null && SetupPasswordActivity.getLoadingDialog(activity).isShowing()) {
                    SetupPasswordActivity.getLoadingDialog(activity).dismiss();
                }
                // Only codes -1, -2 and -99 reach the failure handler; any other code just closes
                // the dialog.
                if (connectErrorCode == -1 ||
                        connectErrorCode == -2 ||
                        connectErrorCode == -99) {
                    GaReporter.logEventIfNotNull(activity, "Register", "Register_SetupPassword_Ping_Fail", String.valueOf(connectErrorCode), 0);
                    SetupPasswordActivity.callHandleConnectFailure(activity);
                }
                break;

            case 16:
                if (SetupPasswordActivity.getLoadingDialog(activity) != null && SetupPasswordActivity.getLoadingDialog(activity).isShowing()) {
                    SetupPasswordActivity.getLoadingDialog(activity).dismiss();
                }
                GaReporter.logEventIfNotNull(activity, "Register", "Register_SetupPassword_Activation_TimeOut", null, 0);
                activity.showErrorDialog(10);
                break;

            case 1:
                Bundle regDeviceBundle = msg.getData();
                // A missing returnedActiveCode reads as 0 and is still passed to
                // callActivateDevice.
                int returnedActiveCode = regDeviceBundle.getInt("returnedActiveCode");
                GaReporter.logEventIfNotNull(activity, "Register", "Register_SetupPassword_Register_Device_Success", String.valueOf(returnedActiveCode), 0);
                SetupPasswordActivity.callActivateDevice(activity, returnedActiveCode);
                break;
            case 5:
                // An activity already finishing skips this step, so no next screen is started from
                // it.
                if (activity.isFinishing()) {
                    return;
                }

                if (SetupPasswordActivity.getLoadingDialog(activity) != null && SetupPasswordActivity.getLoadingDialog(activity).isShowing()) {
                    SetupPasswordActivity.getLoadingDialog(activity).dismiss();
                }

                GaReporter.logEventIfNotNull(activity, "Register", "Register_SetupPassword_Register_Finish", null, 0);

                // The next screen is started before this one finishes.
                SetupPasswordActivity.callStartNextActivity(activity);
                activity.finish();
                break;
            default:
                break;
        }
    }
}
