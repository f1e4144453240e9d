/*
 * Receives the result of setting the super password and drives SetupPasswordActivity accordingly.
 * Only the SET_SUPERPASSWORD_REWRITE action is handled. Its errCode extra chooses among success, a
 * code that only continues registration, and failure; success and failure are reported to
 * analytics.
 */
package app.login.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.analytics.AnalyticsTracker;
import app.analytics.GaReporter;
import app.core.AppState;
import app.core.session.SessionState;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.util.Logger;
import ws.cysano.im.ui.login_registe.SetupPasswordActivity;

/**
 * BroadcastReceiver handling server response for super password registration.
 */
public class SuperPasswordReceiver extends BroadcastReceiver {

    public final SetupPasswordActivity activity;

    public SuperPasswordReceiver(SetupPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ws.cysano.im.model.constant.SET_SUPERPASSWORD_REWRITE".equals(intent.getAction())) {
            // A missing errCode reads as -1 and so takes the failure path.
            int errorCode = intent.getIntExtra("errCode", -1);
            // Codes 0 and 80860 both count as success: the flag is stored, the account and session
            // are marked active and ready, and analytics events are logged.
            if (errorCode == 0 || errorCode == 80860) {
                SettingDatabase.saveSetting(
                        SettingPrefs.hasSuperPasswordKey, true, AppState.getInstance().getContext());
                SessionState.setAccountActive(true);
                SessionState.setSessionReady(true);

                // When the user came from ActivateActivity, registration continues with the
                // entered password pair. Otherwise the activity is told the user is registered and
                // is given its data bundle.
                if (SetupPasswordActivity.getLastActivityName(activity) != null
                        && SetupPasswordActivity.getLastActivityName(activity).equals("ActivateActivity")) {
                    SetupPasswordActivity.callRegisterUser(
                            activity,
                            SetupPasswordActivity.getPassword(activity),
                            SetupPasswordActivity.getConfirmPassword(activity));
                } else {
                    activity.onUserRegistered(SetupPasswordActivity.getDataBundle(activity));
                }
                GaReporter.logEventIfNotNull(activity, "bind email", "注册成功", null, 0);
                GaReporter.logEventIfNotNull(activity, "Register", "Register_SetupPassword_SetSuperPassword_Success", null, 0);
                AnalyticsTracker.logSimpleEvent("register", "new_user_register_request_success");
            }
            else if (errorCode == 80862) {
                // With code 80862, only the ActivateActivity case continues registration; nothing
                // is stored or logged, and other callers see no reaction.
                if (SetupPasswordActivity.getLastActivityName(activity) != null
                        && SetupPasswordActivity.getLastActivityName(activity).equals("ActivateActivity")) {
                    SetupPasswordActivity.callRegisterUser(
                            activity,
                            SetupPasswordActivity.getPassword(activity),
                            SetupPasswordActivity.getConfirmPassword(activity));
                }
            }
            else {
                // Every other code dismisses the loading dialog if it is showing, shows error
                // dialog 10 and reports the code to analytics.
                Logger.info("SetupPasswordActivity", "errorCode = " + errorCode);
                if (SetupPasswordActivity.getLoadingDialog(activity) != null
                        && SetupPasswordActivity.getLoadingDialog(activity).isShowing()) {
                    SetupPasswordActivity.getLoadingDialog(activity).dismiss();
                }
                activity.showErrorDialog(10);
                GaReporter.logEventIfNotNull(activity, "bind email", "注册时设置超级密码接口返回失败", null, 0);
                GaReporter.logEventIfNotNull(activity, "Register", "Register_SetupPassword_SetSuperPassword_Fail", String.valueOf(errorCode), 0);
                AnalyticsTracker.logEvent("register", "new_user_register_request_fail",
                        String.valueOf(errorCode));
            }
        }
    }
}
