/*
 * Handles two broadcasts of the first-login flow. The super-password existence check records
 * whether an encrypted password exists, then always activates the account with the bundle saved by
 * FirstLoginHandler's validation case. The verification result is logged first. On success the
 * cookie string is saved and the optional user-space URL applied, and the flow goes either to a
 * cloud key download or to the set-password page.
 */
package app.account.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.analytics.GaReporter;
import app.login.listeners.CloudKeyDownloadThread;
import app.model.net.ActivityContextHolder;
import app.model.net.CookieKeys;
import app.model.net.ServiceKeys;
import app.telvivex.db.SettingDatabase;
import app.util.CookieStore;
import app.util.DateTextUtil;
import ws.cysano.im.ui.my_account.FirstLoginActivity;

public class FirstLoginReceiver extends BroadcastReceiver {

    public final FirstLoginActivity activity;

    public FirstLoginReceiver(FirstLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("ws.cysano.im.model.constant.ACTION_CHECK_IS_EXIST_SUPER_PWD".equals(action)) {
            int errCode = intent.getIntExtra("errCode", -1);
            // Both outcomes run the same activation; only the encrypt-password flag differs.
            // FirstLoginHandler later uses that flag to decide whether a failed set clears the
            // has-password setting.
            if (0 == errCode) {
                FirstLoginActivity.setEncryptPassword(activity, true);
                FirstLoginActivity.runActivateAccount(activity, FirstLoginActivity.getSavedBundle(activity));
            } else {
                FirstLoginActivity.setEncryptPassword(activity, false);
                FirstLoginActivity.runActivateAccount(activity, FirstLoginActivity.getSavedBundle(activity));
            }
        } else if ("ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD".equals(action)) {
            int errCode = intent.getIntExtra("errCode",-1);
            if (0 == errCode) {
                GaReporter.logEventIfNotNull(activity, "bind email", "register_email_login_verify_email_account_success", null, 0L);
            } else {
                GaReporter.logEventIfNotNull(activity, "bind email", "register_email_login_verify_email_account_fail", String.valueOf(errCode), 0L);
            }
            // Success handling comes after the analytics log, so the event is recorded before any
            // of the later steps run.
            if (0 == errCode) {
                String cookiesStr = intent.getStringExtra("extra_cookie");
                CookieStore.saveCookie(context, cookiesStr);
                String userSpaceUrl = intent.getStringExtra("extra_user_space_url");
                // Region keys are re-applied only when the reply includes a user-space URL.
                if (null != userSpaceUrl) {
                    SettingDatabase.saveSetting(CookieKeys.userSpaceUrlKey, userSpaceUrl, context);
                    ServiceKeys.applyRegionKeys(context);
                }
                // The cookie string is split on literal dots, and the element at versionIndex is
                // the version tag; a string with fewer parts than that index makes the lookup
                // throw.
                String[] returnCodeArray = cookiesStr.split("\\.");
                String logVersion = returnCodeArray[ActivityContextHolder.versionIndex];
                FirstLoginActivity.runOnPermissionResult(activity, returnCodeArray);
                // Either a "version2" tag or exactly six parts selects the cloud path. For
                // example, a six-part cookie goes here whatever its tag says.
                if ("version2".equals(logVersion) || returnCodeArray.length == 6) {
                    String userSpaceUrl1 = SettingDatabase.getSetting(CookieKeys.userSpaceUrlKey, activity);
                    // With no stored user-space URL the flow falls back to the same face-data
                    // check and set-password page as the non-cloud branch.
                    if (DateTextUtil.isEmpty(userSpaceUrl1)) {
                        boolean hasFaceData = FirstLoginActivity.checkSavedFaceData(activity);
                        if (!hasFaceData) {
                            String message = FirstLoginActivity.getEmailContent(activity);
                            String emailTo = FirstLoginActivity.getEmailInput(activity).getText().toString().trim().toLowerCase();
                            FirstLoginActivity.runOpenSetPasswordPage(activity, message, emailTo, "");
                        } else {
                            GaReporter.logEventIfNotNull(activity, "bind email", "register_email_login_start_main_activity_error", null, 0L);
                        }
                    }else {
                        // The download thread gets the activity's handler, so its result comes
                        // back as a message on the main thread.
                        new CloudKeyDownloadThread(activity,activity.handler,userSpaceUrl1, FirstLoginActivity.getEmail(activity)).start();
                    }
                }else {
                    boolean hasFaceData = FirstLoginActivity.checkSavedFaceData(activity);
                    if (!hasFaceData) {
                        String message = FirstLoginActivity.getEmailContent(activity);
                        String emailTo = FirstLoginActivity.getEmailInput(activity).getText().toString().trim().toLowerCase();
                        FirstLoginActivity.runOpenSetPasswordPage(activity, message, emailTo, "");
                    } else {
                        GaReporter.logEventIfNotNull(activity, "bind email", "register_email_login_start_main_activity_error", null, 0L);
                    }
                }
            }
        }
    }
}
