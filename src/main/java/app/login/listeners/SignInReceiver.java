package app.login.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.client.core.model.AppData;
import app.core.session.SessionState;
import app.util.Logger;
import ws.cysano.im.ui.login_registe.SignInActivity;

/**
 * Reacts to three broadcast actions on the sign-in screen. The end-call action finishes the
 * activity, and the incoming push call action is passed to the activity. The super-password action
 * closes the loading dialog and, on errCode 0, enables the super password in settings and session
 * state and stores the saved account and sign-in mode as credentials. finishSetPasswordRewrite
 * runs for that action whatever the code.
 */
public class SignInReceiver extends BroadcastReceiver {
    public final SignInActivity activity;

    public SignInReceiver(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BroadcastActions.actionSigninEndCall.equals(intent.getAction())) {
            activity.finish();
        } else if (BroadcastActions.actionSigninIncomingPushCall.equals(intent.getAction())) {
            SignInActivity.handleIncomingPushCall(activity);
        } else if ("ws.cysano.im.model.constant.SET_SUPERPASSWORD_REWRITE".equals(intent.getAction())) {
            // A missing extra reads as -1, so it takes the failure path, which only logs the code.
            int errCode = intent.getIntExtra("errCode", -1);
            // The dialog may be null, so it is checked first and dismissed only while showing.
            if (SignInActivity.getLoadingDialog(activity) != null
                    && SignInActivity.getLoadingDialog(activity).isShowing()) {
                SignInActivity.getLoadingDialog(activity).dismiss();
            }
            if (errCode != 0) {
                Logger.info("SignInActivity", "errorCode = " + errCode);
            } else {
                SettingDatabase.saveSetting(SettingPrefs.hasSuperPasswordKey, true, AppData.getInstance().getContext());
                SessionState.setSuperPasswordEnabled(true);
                SessionState.setSessionActive(true);
                activity.needsSetPasswordRewrite = true;
                if (activity.needsSetPasswordRewrite) {
                    activity.needsSetPasswordRewrite = false;
                    SessionState.setSignInCredentials(SignInActivity.getSavedAccount(activity), SignInActivity.getSignInMode(activity));
                }
            }
            SignInActivity.finishSetPasswordRewrite(activity);
        }
    }
}
