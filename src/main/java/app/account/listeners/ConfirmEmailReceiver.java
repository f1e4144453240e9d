/*
 * Broadcast receiver for a ConfirmEmailActivity that reacts to two super-password setup outcomes,
 * a cancel and a check, told apart by the intent action. In both cases it first dismisses the
 * activity's progress dialog if it is showing, then reads errCode, which defaults to -1 when
 * absent. A successful cancel clears the in-progress setting and closes the screen with result
 * code 3. A successful check records the finished setup in the profile and settings, stores the
 * saved command password in encrypted form, opens the success screen and finishes; a failed check
 * shows alert 5 only while a confirm request is pending.
 */
package app.account.listeners;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.chat.secretary.ui.SecretaryReminder;
import app.core.AppState;
import app.core.callback.CryptoHelper;
import k.a.a.h.crypto.AesKeyCipher;
import app.telvivex.db.AccountApi;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.profile.CommandInfo;
import app.profile.ProfileRecord;
import app.util.CookieStore;
import app.util.FileUtils;
import ws.cysano.im.ui.my_account.ConfirmEmailActivity;
import ws.cysano.im.ui.my_account.SetSuperPasswordSuccessActivity;

public class ConfirmEmailReceiver extends BroadcastReceiver {
    public final ConfirmEmailActivity activity;

    public ConfirmEmailReceiver(ConfirmEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int errCode;
        String action = intent.getAction();

        // Cancel branch: only errCode 0 changes state; any other code leaves the activity open
        // with its dialog dismissed.
        if ("ws.cysano.im.model.constant.CANCEL.SET_SUPER_PASSWORD".equals(action)) {
            if (ConfirmEmailActivity.progressDialogOf(activity) != null
                    && ConfirmEmailActivity.progressDialogOf(activity).isShowing()) {
                ConfirmEmailActivity.progressDialogOf(activity).dismiss();
            }
            errCode = intent.getIntExtra("errCode", -1);
            if (errCode == 0) {
                // Result code 3 lets the caller tell a cancel apart from the RESULT_OK set on a
                // successful check, and clearing isSettingSuperPasswordKey means setup is no
                // longer treated as in progress.
                activity.setResult(3);
                SettingDatabase.saveSetting(SettingPrefs.isSettingSuperPasswordKey, false, activity);
                activity.finish();
            }
        } else if ("ws.cysano.im.model.constant.CHECK.SET_SUPER_PASSWORD".equals(action)) {
            if (ConfirmEmailActivity.progressDialogOf(activity) != null
                    && ConfirmEmailActivity.progressDialogOf(activity).isShowing()) {
                ConfirmEmailActivity.progressDialogOf(activity).dismiss();
            }
            errCode = intent.getIntExtra("errCode", -1);
            // Success order: reminder, profile url set to "main" and saved, settings flags and
            // bound email, then the encrypted secret, then navigation, with finish last.
            if (errCode == 0) {
                SecretaryReminder.sendMasterPasswordDone(activity);
                ProfileRecord currentUser = AppState.getInstance().getCurrentUser();
                currentUser.url = "main";
                AccountApi.saveProfile(currentUser, context);
                SettingDatabase.saveSetting(SettingPrefs.hasSuperPasswordKey, true, context);
                SettingDatabase.saveSetting(SettingPrefs.bindedEmailKey, ConfirmEmailActivity.emailOf(activity), context);

                // The password kept during setup is overwritten with null and the in-progress flag
                // dropped, because setup is now complete.
                SettingDatabase.saveSetting(SettingPrefs.passwordOnSettingSuperPasswordKey, null, context);
                SettingDatabase.saveSetting(SettingPrefs.isSettingSuperPasswordKey, false, context);
                // The password stored under the "setSuperPasswordCmd" key is encrypted to Base64
                // with a key hashed from the current user id, then saved as the profile secret for
                // the current user's recordId.
                AesKeyCipher aesKeyCipher = new AesKeyCipher();
                byte[] dataKey = new CryptoHelper().hashUserId(AppState.getInstance().getUserId());
                CommandInfo commandInfo = (CommandInfo) CookieStore.load(activity, "setSuperPasswordCmd");
                String oldPassword = commandInfo.password;
                String password = aesKeyCipher.encryptToBase64(oldPassword, dataKey);
                AccountApi.saveProfileSecret(AppState.getInstance().getCurrentUser().recordId, activity, password);


                // The success screen is started before this one finishes, so the user lands on it
                // rather than on the previous screen.
                Intent successIntent = new Intent();
                successIntent.setClass(activity,
                        SetSuperPasswordSuccessActivity.class);
                activity.startActivity(successIntent);
                // Temp files are cleared only after the secret has been saved.
                activity.setResult(Activity.RESULT_OK);
                FileUtils.clearTempFiles(activity);
                activity.finish();
            } else if (ConfirmEmailActivity.confirmRequestedOf(activity)) {
                ConfirmEmailActivity.setConfirmRequested(activity,false);
                ConfirmEmailActivity.displayAlert(activity, 5);
            }
        }
    }
}
