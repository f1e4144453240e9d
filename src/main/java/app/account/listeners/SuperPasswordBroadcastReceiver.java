/*
 * Handles the three broadcasts of the super-password location screen, each acting only on errCode
 * 0 except where MODIFY_SUPERPASSWORD maps 80853 and 80865 to dialog states. A successful MODIFY
 * saves the nickname as the cookie. It then either calls callSetupSpaceUrl when keys are saved, or
 * completes the change and starts a KeyUploadTask. A successful SET_SPACEURL completes the change.
 * A successful GET_SPACEURL stores the secure cookie and space URL and submits the password
 * change.
 */
package app.account.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppState;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.login.listeners.KeyUploadTask;
import app.model.net.CookieKeys;
import app.util.CookieStore;
import ws.cysano.im.ui.my_account.SuperPasswordSecurityLocationActivity;

/**
 * BroadcastReceiver for Super Password screen.
 *
 * For:
 *  - message MODIFY_SUPERPASSWORD
 *  - message SET_SPACEURL
 *  - message GET_SPACEURL
 */
public class SuperPasswordBroadcastReceiver extends BroadcastReceiver {

    private final SuperPasswordSecurityLocationActivity activity;

    public SuperPasswordBroadcastReceiver(SuperPasswordSecurityLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Password change and SET_SPACEURL close the loading dialog first. On success GET_SPACEURL
        // leaves it showing and goes on to submit the change; otherwise it closes it.
        if ("ws.cysano.im.model.constant.MODIFY_SUPERPASSWORD".equals(intent.getAction())) {//修改密码
            if (SuperPasswordSecurityLocationActivity.getLoadingDialog(activity) != null && SuperPasswordSecurityLocationActivity.getLoadingDialog(activity).isShowing()) {
                SuperPasswordSecurityLocationActivity.getLoadingDialog(activity).dismiss();
            }
            int errCode = intent.getIntExtra("errCode", -1);
            switch (errCode) {
                case 0: { // 修改密码成功
                    // The AppState nickname is saved through CookieStore on every success, before
                    // the branch on saved keys.
                    CookieStore.saveCookie(activity, AppState.getInstance().nickname);
                    // With keys already saved the flow goes on to callSetupSpaceUrl; otherwise the
                    // change is completed here and the keys are uploaded.
                    if (SuperPasswordSecurityLocationActivity.isKeysSaved(activity)) {
                        SuperPasswordSecurityLocationActivity.callSetupSpaceUrl(activity, context);
                    } else {
                        //getting email
                        SuperPasswordSecurityLocationActivity.callPasswordChanged(activity);
                        // The bound email is read from settings into the activity and read back as
                        // the KeyUploadTask account, so the setter must run before the task is
                        // built.
                        SuperPasswordSecurityLocationActivity.setAccountEmail(activity, SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, activity));
                        KeyUploadTask keyUpload = new KeyUploadTask(activity, AppState.getInstance().sessionToken, SuperPasswordSecurityLocationActivity.getAccountEmail(activity));
                        keyUpload.start();
                    }
                    break;
                }
                case 80853: {
                    // The remaining-attempts extra is stored as the mode. 3 or more shows state 4;
                    // anything lower, including the -1 default, shows state 5. State 2 follows in
                    // every case.
                    SuperPasswordSecurityLocationActivity.setMode(activity, intent.getIntExtra("extra_left_time", -1));
                    if (SuperPasswordSecurityLocationActivity.getMode(activity) >= 3) {
                        activity.showDialogForState(4);
                    } else if (SuperPasswordSecurityLocationActivity.getMode(activity) >= 1) {
                        activity.showDialogForState(5);
                    } else {
                        activity.showDialogForState(5);
                    }
                    activity.showDialogForState(2);
                    break;
                }
                case 80865: {
                    int leftHour = intent.getIntExtra("extra_left_hour", -1);
                    // The extra is divided by 3600 and rounded up, so 7200 gives 2 and 7201 gives
                    // 3. The result is stored with setWrongPasswordCount before state 3 is shown.
                    int leftTime = (int) Math.ceil(leftHour / 3600.0);
                    SuperPasswordSecurityLocationActivity.setWrongPasswordCount(activity, leftTime);
                    activity.showDialogForState(3);
                    break;
                }
                default:
                    break;
            }
        } else if ("ws.cysano.im.model.constant.SET_SPACEURL".equals(intent.getAction())) {
            if (SuperPasswordSecurityLocationActivity.getLoadingDialog(activity) != null && SuperPasswordSecurityLocationActivity.getLoadingDialog(activity).isShowing()) {
                SuperPasswordSecurityLocationActivity.getLoadingDialog(activity).dismiss();
            }
            int errCode = intent.getIntExtra("errCode", -1);
            switch (errCode) {
                case 0: {
                    // Any nonzero errCode is ignored here.
                    SuperPasswordSecurityLocationActivity.callPasswordChanged(activity);
                    break;
                }
                default:
                    break;
            }
        } else if ("ws.cysano.im.model.constant.GET_SPACEURL".equals(intent.getAction())) {
            int errCode = intent.getIntExtra("errCode", -1);
            switch (errCode) {
                case 0: {
                    String secureCookie = intent.getStringExtra("extra_user_secure_cookie");
                    // The secure cookie is stored on the activity and then saved through the same
                    // CookieStore.saveCookie call that MODIFY success uses with the nickname.
                    SuperPasswordSecurityLocationActivity.setSecureCookie(activity, secureCookie);

                    String spaceUrl = intent.getStringExtra("extra_user_space_url");
                    // A missing space URL leaves the stored setting as it was instead of writing
                    // null.
                    if (null != spaceUrl) {
                        SettingDatabase.saveSetting(CookieKeys.spaceUrlKey, spaceUrl, context);
                    }

                    CookieStore.saveCookie(activity, SuperPasswordSecurityLocationActivity.getSecureCookie(activity));

                    SuperPasswordSecurityLocationActivity.callSubmitChangePassword(activity);
                    break;
                }
                default:
                    if (SuperPasswordSecurityLocationActivity.getLoadingDialog(activity) != null && SuperPasswordSecurityLocationActivity.getLoadingDialog(activity).isShowing()) {
                        SuperPasswordSecurityLocationActivity.getLoadingDialog(activity).dismiss();
                    }
                    break;
            }
        }
    }
}
