/*
 * Main-thread dispatcher for the first-login flow: each message code from background work or
 * connection callbacks moves FirstLoginActivity to its next step. Validation success (27) stores
 * the reply bundle and user id, then checks the secure password. Set-password success (28) stores
 * a salted derived hash and the email, then binds the email. Found cloud data (603) hands off to
 * the restore screen. Connection results (19, 100000, 100002) either report failure or continue,
 * depending on flags set earlier. Most cases dismiss the shared progress dialog before showing
 * their own.
 */
package app.account.listeners;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.SurfaceHolder;

import app.analytics.GaReporter;
import app.backup.info.BackupUtils;
import app.core.AppState;
import app.core.callback.CryptoHelper;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.ui.dialog2.CustomDialog;
import app.util.AccountInfoUtil;
import app.util.DateTextUtil;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ClientConnectedIndication;
import ws.cysano.im.ui.cloud.CloudFirstRestoreOperationActivity;
import ws.cysano.im.ui.my_account.FirstLoginActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;
import ws.cysano.sentry.R;

public class FirstLoginHandler extends Handler {
    public final FirstLoginActivity activity;

    public FirstLoginHandler(final FirstLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Case 2 carries a photo path in msg.obj, and it is stored on the activity before the
            // recovery-email step runs.
            case 2:
                if (FirstLoginActivity.getProgressDialog(activity) != null && FirstLoginActivity.getProgressDialog(activity).isShowing()) {
                    FirstLoginActivity.getProgressDialog(activity).dismiss();
                }
                FirstLoginActivity.setPhotoPath(activity, (String) msg.obj);
                FirstLoginActivity.runSendRecoveryEmail(activity);
                break;
            case 16:
                // Cases that show UI return early once the activity is finishing, so no dialog is
                // attached to a closing window.
                if (activity.isFinishing()) {
                    return;
                }
                if (FirstLoginActivity.getProgressDialog(activity) != null && FirstLoginActivity.getProgressDialog(activity).isShowing()) {
                    FirstLoginActivity.getProgressDialog(activity).dismiss();
                }
                // Clearing the pin-verified flag on timeout means a later connection success
                // (100000) will not trigger an activation request.
                FirstLoginActivity.setPinVerified(activity, false);
                CustomDialog timeoutDialog = new CustomDialog(activity);
                timeoutDialog.setTitle(R.string.timeout_title);
                timeoutDialog.showMessageResource(R.string.timeout_content);
                timeoutDialog.setPositiveButton(R.string.ok, null);
                timeoutDialog.show();
                break;
            case 301:
                // The set-password page opens, with the trimmed, lowercased email, only when no
                // face data is saved; otherwise the event is just logged.
                boolean hasFaceData = FirstLoginActivity.checkSavedFaceData(activity);
                if (!hasFaceData) {
                    String message = FirstLoginActivity.getEmailContent(activity);
                    String emailTo = FirstLoginActivity.getEmailInput(activity).getText().toString().trim().toLowerCase();
                    FirstLoginActivity.runOpenSetPasswordPage(activity, message, emailTo, "");
                } else {
                    GaReporter.logEventIfNotNull(activity, "bind email", "register_email_login_start_main_activity_error", null, 0L);
                }
                break;
            case 28:
                int code = msg.arg1;
                // The result code arrives in msg.arg1; 0 is success and any other value is a
                // failure code.
                if (code == 0) {
                    AppState.getInstance().isEnabledDefault = true;
                    // The stored value has the form salt + "." + Base64 of the key derived from
                    // the trimmed pin input, using the salt's bytes, 10000 and 256. A 16-character
                    // random salt therefore yields "<16 chars>.<base64>". The salt is kept beside
                    // the hash.
                    String salt = DateTextUtil.randomAlphanumeric(16);
                    String pwdHashStr = salt + "." + Base64.encodeToString(new CryptoHelper().deriveKey(FirstLoginActivity.getPinInput(activity).getText().toString().trim(),
                            salt.getBytes(), 10000, 256), Base64.NO_WRAP);
                    SettingDatabase.saveSetting(SettingPrefs.clickInAccountViewKey, true, activity);
                    SettingDatabase.saveSetting(SettingPrefs.passwordAtMd5Key, pwdHashStr, activity);
                    // Login mode 1 keeps the email's original case; every other mode lowercases
                    // it, matching the lowercase email used in case 301.
                    if (1 == FirstLoginActivity.getLoginMode(activity)) {
                        String email = FirstLoginActivity.getEmailInput(activity).getText().toString().trim();
                        FirstLoginActivity.setEmail(activity, email);
                    } else {
                        String email = FirstLoginActivity.getEmailInput(activity).getText().toString().trim().toLowerCase();
                        FirstLoginActivity.setEmail(activity, email);
                    }
                    SettingDatabase.saveSetting(SettingPrefs.bindedEmailKey, FirstLoginActivity.getEmail(activity), activity);
                    SettingDatabase.saveSetting(SettingPrefs.queryBindedEmailKey, false, activity);

                    // The reply bundle becomes the user bundle; case 603 later reads userID,
                    // kexinId and hasRegist from it.
                    FirstLoginActivity.setUserBundle(activity, msg.getData());
                    GaReporter.logEventIfNotNull(activity, "bind email", "register_email_login_set_password_success", null, 0L);
                    FirstLoginActivity.runBindEmail(activity);
                } else {
                    GaReporter.logEventIfNotNull(activity, "bind email", "register_email_login_set_password_fail", String.valueOf(code), 0L);
                    if (FirstLoginActivity.getProgressDialog(activity) != null && FirstLoginActivity.getProgressDialog(activity).isShowing()) {
                        FirstLoginActivity.getProgressDialog(activity).dismiss();
                    }
                    // A failed set clears the has-password setting only when the existence check
                    // in FirstLoginReceiver had recorded an encrypted password.
                    if (FirstLoginActivity.isEncryptPassword(activity)) {
                        SettingDatabase.saveSetting(SettingPrefs.hasSuperPasswordKey, false, activity);
                    }
                    // Error 60214 shows error dialog 7. Any other failure shows the login-fail
                    // dialog with the bundle's "remainNum", which Bundle.getInt returns as 0 when
                    // absent.
                    if (60214 == msg.arg1) {
                        activity.showErrorDialog(7);
                    } else {
                        FirstLoginActivity.runShowLoginFailDialog(activity, msg.getData().getInt("remainNum"));
                    }
                }
                break;
            case 27:
                if (msg.arg1 == 0) {
                    // The saved bundle's "userID" becomes both the activity's user id and the app
                    // state's lastUpdate value before the secure-password check runs.
                    FirstLoginActivity.setSavedBundle(activity, msg.getData());
                    FirstLoginActivity.setUserId(activity, FirstLoginActivity.getSavedBundle(activity).getLong("userID"));
                    FirstLoginActivity.getAppState(activity).lastUpdate = FirstLoginActivity.getUserId(activity);
                    GaReporter.logEventIfNotNull(activity, "bind email", "register_email_login_validate_email_success", null, 0L);
                    activity.checkSecurePassword(FirstLoginActivity.getUserId(activity));
                } else {
                    // In login mode 1 a validation failure is not reported; the activation check
                    // runs instead and the handler returns without logging.
                    if (1 == FirstLoginActivity.getLoginMode(activity)) {
                        FirstLoginActivity.runCheckActivation(activity);
                        return;
                    }

                    GaReporter.logEventIfNotNull(activity, "bind email", "register_email_login_validate_email_fail", String.valueOf(msg.arg1), 0L);
                    if (FirstLoginActivity.getProgressDialog(activity) != null && FirstLoginActivity.getProgressDialog(activity).isShowing()) {
                        FirstLoginActivity.getProgressDialog(activity).dismiss();
                    }
                    activity.showErrorDialog(5);
                }
                break;
            case 501:
                FirstLoginActivity.dispatchState(activity, msg.getData());
                break;
            case 601:
                GaReporter.logEventIfNotNull(activity, "bind email", "register_email_login_cloud_download_btl", null, 0L);
                // DownloadThread is an inner class of the activity, so it is created through the
                // activity instance.
                activity.new DownloadThread().start();
                break;
            case 603:
                // Before the restore screen opens, defaults are disabled and local data is
                // cleared. The screen gets ids and registration state from the user bundle saved
                // in case 28, so that case must have run first.
                AppState.getInstance().isEnabledDefault = false;
                BackupUtils.clearData(activity);
                Intent cloudIntent = new Intent(activity, CloudFirstRestoreOperationActivity.class);
                cloudIntent.putExtra("userID", FirstLoginActivity.getUserBundle(activity).getLong("userID"));
                cloudIntent.putExtra("kexinId", FirstLoginActivity.getUserBundle(activity).getLong("kexinId"));
                cloudIntent.putExtra("hasRegist", FirstLoginActivity.getUserBundle(activity).getBoolean("hasRegist"));
                cloudIntent.putExtra("country", FirstLoginActivity.getCountryInfo(activity));
                cloudIntent.putExtra("pwd", FirstLoginActivity.getPinInput(activity).getText().toString().trim());
                activity.startActivity(cloudIntent);
                GaReporter.logEventIfNotNull(activity, "bind email", "恢复账户_验证账户接口返回成功_有云数据", null, 0L);
                if (FirstLoginActivity.getProgressDialog(activity) != null && FirstLoginActivity.getProgressDialog(activity).isShowing()) {
                    FirstLoginActivity.getProgressDialog(activity).dismiss();
                }
                break;
            case 19:
                if (activity.isFinishing()) {
                    return;
                }
                FirstLoginActivity.runOnConnectFailed(activity);
                break;
            case 100002:
                // The error code is read before the finishing check. Only -1, -2 and -99 count as
                // connection failures; other codes are ignored.
                int result = msg.getData().getInt("errorCode");
                if (activity.isFinishing()) {
                    return;
                }
                if (result == -1
                        || result == -2
                        || result == -99) {
                    FirstLoginActivity.runOnConnectFailed(activity);
                }
                break;
            case 100000:
                ClientConnectedIndication connProfile = (ClientConnectedIndication) msg.getData()
                        .getSerializable("connect");
                // Only a zero result continues. A pending pin verification leads to an activation
                // request; otherwise a pending restore opens the reset screen. Each flag is
                // cleared before its step, so each step fires once.
                if (connProfile.result == 0) {
                    if (FirstLoginActivity.isPinVerified(activity)) {
                        FirstLoginActivity.setPinVerified(activity, false);
                        FirstLoginActivity.runRequestActivation(activity);
                    } else if(FirstLoginActivity.isRestoring(activity)) {
                        FirstLoginActivity.setRestoring(activity, false);
                        Intent startIntent = new Intent(activity, ReSetSuperPasswordFirstActivity.class);
                        activity.startActivity(startIntent);
                    }
                }
                break;
            case 315:
                if (FirstLoginActivity.getProgressDialog(activity) != null && FirstLoginActivity.getProgressDialog(activity).isShowing()) {
                    FirstLoginActivity.getProgressDialog(activity).dismiss();
                }
                FirstLoginActivity.runShowRequestTimeoutDialog(activity);
                break;
            case 65312:
                // Attaches the preview surface from msg.obj to the shared camera, and does nothing
                // when no camera is open. Any exception from setting the display or starting the
                // preview marks the camera as not started.
                Camera camera = AccountInfoUtil.camera;
                if (camera != null) {
                    SurfaceHolder holder = (SurfaceHolder) msg.obj;
                    try {
                        camera.setPreviewDisplay(holder);

                        FirstLoginActivity.setCameraStarted(activity, AccountInfoUtil.startPreview(holder));
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirstLoginActivity.setCameraStarted(activity,false);
                    }
                }
                break;
        }
    }
}
