/*
 * Handles the MODIFY_SUPERPASSWORD_REWRITE broadcast for PasswordActivity and branches on its
 * errCode extra. Code 0 saves the current nickname, updates the super password, reloads the bound
 * email, starts a KeyUploadTask with the session token and that email, then changes the password.
 * Codes 80853 and 80865 show the network error; 80865 first stores a rounded-up status value.
 */
package app.lock.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppState;
import app.login.listeners.KeyUploadTask;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.util.CookieStore;
import ws.cysano.im.ui.others.PasswordActivity;

// Anonymous BroadcastReceiver in PasswordActivity that handles the result
// of the superpassword rewrite.
public class PasswordModifyReceiver extends BroadcastReceiver {

    public final PasswordActivity activity;

    public PasswordModifyReceiver(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ws.cysano.im.model.constant.MODIFY_SUPERPASSWORD_REWRITE".equals(intent.getAction())) {
            // A missing errCode yields -1, which falls into the default branch and does nothing.
            int errCode = intent.getIntExtra("errCode", -1);
            switch (errCode) {
                case 0:
                    CookieStore.saveNickname(activity, AppState.getInstance().nickname);
                    PasswordActivity.invokeUpdateSuperPassword(activity);
                    // The email must be saved before the KeyUploadTask is built, because the task
                    // takes its email from getSavedEmail.
                    PasswordActivity.setSavedEmail(activity, SettingDatabase.getSetting(
                            SettingPrefs.bindedEmailKey, activity));
                    KeyUploadTask keyUploadTask = new KeyUploadTask(activity, AppState.getInstance().sessionToken, PasswordActivity.getSavedEmail(activity));
                    keyUploadTask.start();
                    PasswordActivity.invokeChangePassword(activity);
                    break;
                case 80853:
                    PasswordActivity.invokeShowNetError(activity);
                    break;
                case 80865:
                    int leftHour = intent.getIntExtra("extra_left_hour", -1);
                    // The extra is divided by 3600 and rounded up. For example, 5400 gives 1.5 and
                    // then 2, 3600 gives 1, and the default -1 gives 0.
                    PasswordActivity.setSavedStatus(activity, (int) Math.ceil(leftHour / (double) 3600));
                    PasswordActivity.invokeShowNetError(activity);
                    break;
                default:
                    break;
            }
        }
    }
}
