/*
 * Runs on the reactivation screen's message loop and drives its steps. A connection indication
 * starts device registration, and the register response passes the returned activation code on to
 * activation. A successful activation response rewrites the stored user data, sends the new
 * profile, clears old data and moves to the next screen. Message 3 shows a non-cancelable progress
 * dialog and starts a CountdownThread that later dismisses it; unknown message codes are ignored.
 */
package app.login.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

import app.ui.dialog2.CustomDialog;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ClientConnectedIndication;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserProfileInfo;
import ws.cysano.im.ui.login_registe.ReActivateActivity;
import ws.cysano.sentry.R;

public class ReActivateHandler extends Handler {

    public final ReActivateActivity activity;

    public ReActivateHandler(ReActivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            case 100000:
                Bundle bundle = msg.getData();
                // A message without a "connect" extra makes connectIndication null, and reading
                // result then throws.
                ClientConnectedIndication connectIndication = (ClientConnectedIndication) bundle
                        .getSerializable("connect");
                // Any nonzero result shows the timeout dialog with a single OK button and no
                // further action.
                if (connectIndication.result == 0) {
                    ReActivateActivity.registerDeviceFor(activity);
                } else {
                    final CustomDialog connectFailDialog = new CustomDialog(activity);
                    connectFailDialog.setTitle(R.string.timeout_title);
                    connectFailDialog
                            .showMessageResource(R.string.timeout_content);
                    connectFailDialog.showSingleButton(R.string.ok, null);
                    connectFailDialog.show();
                }
                break;

            case 1:
                Logger.debug("ReactiveActivity", "WHAT_OnRegisterResponse received");
                Bundle onRegisterResponseBundle = msg.getData();
                // Bundle.getInt yields 0 when returnedActiveCode is absent, and that 0 is passed
                // on as the code.
                int acCode = onRegisterResponseBundle.getInt("returnedActiveCode");

                ReActivateActivity.activateDeviceFor(activity, acCode);

                break;
            case 2:
                Logger.debug("ReactiveActivity", "WHAT_OnActivationResponse received");
                Bundle onActivationResponseBundle = msg.getData();
                int errorCode = onActivationResponseBundle.getInt("errorCode");
                // A missing errorCode also reads as 0 and is treated as success; any other value
                // leaves the screen and dialog as they are.
                if (errorCode == 0) {
                    long kexinUserID = onActivationResponseBundle.getLong("userID");
                    long kexinID = onActivationResponseBundle.getLong("publicUserID");
                    // The old userId is kept before it is overwritten so saveForUser can be given
                    // the previous id.
                    long oldUserId = ReActivateActivity.getUserData(activity).userId;

                    Logger.debug("ReactiveActivity", "new kexinId=" + kexinID);
                    // publicUserId and accountId both take the publicUserID extra while userId
                    // takes userID; the account is also marked hidden and no longer deactivated.
                    ReActivateActivity.getUserData(activity).publicUserId = kexinID;
                    ReActivateActivity.getUserData(activity).accountId = kexinID;
                    ReActivateActivity.getUserData(activity).userId = kexinUserID;
                    ReActivateActivity.getUserData(activity).hidden = true;
                    ReActivateActivity.getUserData(activity)
                            .setDeactivated(false, ReActivateActivity.getActivityContext(activity));
                    ReActivateActivity.getUserData(activity)
                            .setDeactivateUserId(0L, ReActivateActivity.getActivityContext(activity));
                    ReActivateActivity.getUserData(activity)
                            .saveForUser(activity, oldUserId);
                    UserProfileInfo myProfileInfo = ReActivateActivity.getUserData(activity)
                            .toProfileInfo();
                    // A fresh cookie and tag are stored in the command map before UpdateMyProfile
                    // is sent, so the pair is already recorded when the call goes out.
                    long cookie = CmdCookieAndTag.getIncCmdCookie();
                    int tag = CmdCookieAndTag.getIncCmdTag();
                    Map<Long, Integer> commandMap = ReActivateActivity.getAppSettings(activity)
                            .getCommandMap();
                    commandMap.put(cookie, tag);
                    ReActivateActivity.getAppSettings(activity).setCommandMap(commandMap);
                    ReActivateActivity.getClientInstance(activity)
                            .UpdateMyProfile(cookie, tag, myProfileInfo);

                    // Data is cleared only after the profile update has been issued, and the
                    // progress dialog is dismissed before the next screen starts.
                    ReActivateActivity.clearAllDataFor(activity,
                            ReActivateActivity.getActivityContext(activity));

                    if (ReActivateActivity.getProgressDialog(activity) != null
                            && ReActivateActivity.getProgressDialog(activity).isShowing()) {
                        ReActivateActivity.getProgressDialog(activity).dismiss();
                    }

                    ReActivateActivity.startNextActivityFor(activity);

                }

                break;
            case 3:
                if (ReActivateActivity.getProgressDialog(activity) != null) {
                    ReActivateActivity.getProgressDialog(activity).show();
                    ReActivateActivity.getProgressDialog(activity).setCancelable(false);
                }
                // A new thread is started each time message 3 arrives, so repeated messages run
                // overlapping countdowns.
                CountdownThread timelock = new CountdownThread(this);
                timelock.start();

                break;
            default:
                break;
        }
    }
}
