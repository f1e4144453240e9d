/*
 * Handles three broadcast actions for the super-password input screen. A modify result either
 * completes the change or shows prompts about remaining attempts and waiting time. A set-space-URL
 * result finishes the flow on success. A get-space-URL result stores the secure cookie and space
 * URL and then starts the password change. Only the first two actions dismiss the progress dialog.
 */
package app.account.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppState;
import app.model.net.CookieKeys;
import app.login.listeners.KeyUploadTask;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.util.CookieStore;

import ws.cysano.im.ui.my_account.SuperPasswordInputAlertContentActivity;

public class SuperPasswordStatusReceiver extends BroadcastReceiver {
    public final SuperPasswordInputAlertContentActivity activity;

    public SuperPasswordStatusReceiver(SuperPasswordInputAlertContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ws.cysano.im.model.constant.MODIFY_SUPERPASSWORD".equals(intent.getAction())) {

            if (SuperPasswordInputAlertContentActivity.accessProgressDialog(this.activity) != null
                    && SuperPasswordInputAlertContentActivity.accessProgressDialog(this.activity).isShowing()) {
                SuperPasswordInputAlertContentActivity.accessProgressDialog(this.activity).dismiss();
            }

            // A missing errCode reads as -1, which matches no case, so nothing happens beyond
            // closing the dialog.
            int errorCode = intent.getIntExtra("errCode",
                    -1);

            switch (errorCode) {
                case 0:

                    // On success, the cookie store is written with the current nickname before
                    // either follow-up path.
                    CookieStore.saveCookie(this.activity, AppState.getInstance().nickname);

                    // When keys are ready, the space URL is fetched first. Otherwise the secure
                    // state is saved and the screen finishes, and the keys are then uploaded.
                    if (SuperPasswordInputAlertContentActivity.accessKeysReady(this.activity)) {
                        SuperPasswordInputAlertContentActivity.accessFetchSpaceUrl(this.activity, context);
                    } else {
                        SuperPasswordInputAlertContentActivity.accessSaveSecureAndFinish(this.activity);
                        // The email must be assigned before KeyUploadTask is built, because the
                        // task receives it through accessEmail.
                        SuperPasswordInputAlertContentActivity.assignEmail(this.activity, SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this.activity));

                        KeyUploadTask uploadTask = new KeyUploadTask(this.activity, AppState.getInstance().sessionToken,
                                SuperPasswordInputAlertContentActivity.accessEmail(this.activity));
                        uploadTask.start();
                    }

                    break;
                case 80853:
                    // A missing extra_left_time yields a state of -1.
                    SuperPasswordInputAlertContentActivity.assignState(this.activity, intent.getIntExtra(
                            "extra_left_time", -1));
                    // A state of 3 or more shows prompt 4, and anything lower, including -1, shows
                    // prompt 5; prompt 2 follows in every case.
                    if (SuperPasswordInputAlertContentActivity.accessState(this.activity) >= 3) {
                        this.activity.showPromptDialog(4);
                    } else if (SuperPasswordInputAlertContentActivity.accessState(this.activity) >= 1) {
                        this.activity.showPromptDialog(5);
                    } else {
                        this.activity.showPromptDialog(5);
                    }
                    this.activity.showPromptDialog(2);
                    break;
                case 80865:
                    // seconds converted to hours, rounded up
                    SuperPasswordInputAlertContentActivity.assignLeftTimes(this.activity,
                        (int) Math.ceil((double) intent.getIntExtra("extra_left_hour", -1) / 3600.0));
                    // The value stored above works like this: extra_left_hour of 5400 gives 1.5,
                    // rounded up to 2, while a missing extra gives -1/3600, rounded up to 0.
                    this.activity.showPromptDialog(3);
                    break;
                default:
                    break;
            }
        } else if ("ws.cysano.im.model.constant.SET_SPACEURL".equals(intent.getAction())) {
            if (SuperPasswordInputAlertContentActivity.accessProgressDialog(this.activity) != null
                    && SuperPasswordInputAlertContentActivity.accessProgressDialog(this.activity).isShowing()) {
                SuperPasswordInputAlertContentActivity.accessProgressDialog(this.activity).dismiss();
            }

            int errorCode = intent.getIntExtra("errCode",
                    -1);
            // Any nonzero errCode leaves the screen open, with no further step here.
            if (errorCode == 0) {
                SuperPasswordInputAlertContentActivity.accessSaveSecureAndFinish(this.activity);
            }
        } else if ("ws.cysano.im.model.constant.GET_SPACEURL".equals(intent.getAction())) {
            int errorCode = intent.getIntExtra("errCode",
                    -1);
            // Unlike the other two actions, this one leaves the progress dialog as it is.
            if (errorCode == 0) {
                String secure_cookie = intent
                        .getStringExtra("extra_user_secure_cookie");

                SuperPasswordInputAlertContentActivity.assignSavedCookie(this.activity, secure_cookie);

                String spaceUrl = intent.getStringExtra("extra_user_space_url");
                // A null URL keeps the previously stored space URL.
                if (spaceUrl != null){
                    SettingDatabase.saveSetting(CookieKeys.spaceUrlKey,spaceUrl, context);
                }

                CookieStore.saveCookie(this.activity, SuperPasswordInputAlertContentActivity.accessSavedCookie(this.activity));
                // The change starts only after the cookie from this broadcast has been saved.
                SuperPasswordInputAlertContentActivity.accessChangeSuperPassword(this.activity);
            }
        }
    }
}
