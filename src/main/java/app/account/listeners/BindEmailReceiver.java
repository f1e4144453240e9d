/*
 * Reacts to three broadcast results for the email-binding screen it holds: a master-password set,
 * a master-password reset and a confirmed email. Each branch first dismisses the screen's loading
 * dialog if it is showing. It then reads the "errCode" extra, and only an explicit 0 counts as
 * success. A successful set persists profile and setting flags and stores the encrypted password
 * hash. It then opens a success screen or shows a toast, and finishes the activity.
 */
package app.account.listeners;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.analytics.GaReporter;
import app.core.AppState;
import app.core.callback.CryptoHelper;
import k.a.a.h.crypto.AesKeyCipher;
import app.chat.secretary.ui.SecretaryReminder;
import app.telvivex.db.AccountApi;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.profile.CommandInfo;
import app.profile.ProfileRecord;
import app.util.CookieStore;
import app.util.FileUtils;
import app.util.Logger;
import ws.cysano.im.ui.my_account.EmailReceiveActivity;
import ws.cysano.im.ui.my_account.SetSuperPasswordSuccessActivity;
import ws.cysano.sentry.R;

public class BindEmailReceiver extends BroadcastReceiver {
    /**
     * Held for the receiver's whole lifetime; every branch reads dialogs and flags from it, and
     * the success paths finish it.
     */
    public final EmailReceiveActivity activity;

    public BindEmailReceiver(final EmailReceiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("ws.cysano.im.model.constant.CHECK.SET_SUPER_PASSWORD".equals(action)) {
            if (EmailReceiveActivity.getLoadingDialog(activity) != null
                    && EmailReceiveActivity.getLoadingDialog(activity).isShowing()) {
                EmailReceiveActivity.getLoadingDialog(activity).dismiss();
            }

            // The -1 default sends an intent that lacks the extra into the failure branch.
            int errCode = intent.getIntExtra("errCode", -1);
            if (errCode == 0) {
                SecretaryReminder.sendMasterPasswordDone(activity);
                ProfileRecord record = AppState.getInstance().getCurrentUser();
                record.url = "main";
                AccountApi.updateProfile(record, context);
                SettingDatabase.saveSetting(SettingPrefs.hasSuperPasswordKey, true, context);
                String email = EmailReceiveActivity.getDeviceKey(activity);
                SettingDatabase.saveSetting(SettingPrefs.bindedEmailKey, email, context);

                // The migration time is reset to null and the in-progress flag to false only after
                // the password result has been stored.
                SettingDatabase.saveSetting(SettingPrefs.dataMigrateTimeKey, null, context);
                SettingDatabase.saveSetting(SettingPrefs.isSettingSuperPasswordKey, false, context);

                // The hash saved earlier under "setSuperPasswordCmd" is encrypted with a key
                // derived from the current user id, and the Base64 text is stored for the current
                // user's record; the cast expects that stored object to be a CommandInfo.
                AesKeyCipher pinKey = new AesKeyCipher();
                byte[] key = new CryptoHelper().generateKey(AppState.getInstance().getUserId());
                CommandInfo cmdInfo = (CommandInfo) CookieStore.loadObject(activity, "setSuperPasswordCmd");
                String pinRaw = cmdInfo.superPasswordHash;
                Logger.info("doubleMd5Superpassword", "<redacted>");
                String pinEnc = pinKey.encryptToBase64(pinRaw, key);
                AccountApi.saveEncryptedPassword(AppState.getInstance().getCurrentUser().recordId, activity, pinEnc);

                // When exit-on-finish is not set the user goes to the success screen; otherwise
                // only a short toast appears. In both cases the result is OK and the activity
                // finishes.
                if (!EmailReceiveActivity.isExitOnFinish(activity)) {
                    Intent startIntent = new Intent();
                    startIntent.setClass(activity, SetSuperPasswordSuccessActivity.class);
                    activity.startActivity(startIntent);
                } else {
                    Toast.makeText(activity, R.string.Key_6782, Toast.LENGTH_SHORT).show();
                }
                // RESULT_OK lets whichever screen started this one for a result see success.
                activity.setResult(Activity.RESULT_OK);
                FileUtils.hideSoftKeyboard(activity);

                GaReporter.logEventIfNotNull(activity, "bind email", "绑定邮箱成功", null, 0L);
                //done, finish setup flow
                activity.finish();
            } else {
                // Error dialog 5 appears once per confirm click. The flag is cleared first, so a
                // repeated failure broadcast without a new click shows nothing.
                if (EmailReceiveActivity.isConfirmClicked(activity)) {
                    EmailReceiveActivity.setConfirmClicked(activity, false);
                    EmailReceiveActivity.showDialogForCode(activity, 5);
                }
            }
            // Returning here stops the later action checks from running for this intent.
            return;
        }

        if ("ws.cysano.im.model.constant.RESET_SUPERPASSWORD".equals(action)) {
            if (EmailReceiveActivity.getLoadingDialog(activity) != null
                    && EmailReceiveActivity.getLoadingDialog(activity).isShowing()) {
                EmailReceiveActivity.getLoadingDialog(activity).dismiss();
            }
            int errCode = intent.getIntExtra("errCode", -1);
            // Only error 80865 produces a dialog (code 4); success and every other code just
            // dismiss the loading dialog.
            if (errCode != -0) {
                if (errCode == 80865) {
                    EmailReceiveActivity.showDialogForCode(activity, 4);
                }
            }
            return;
        }

        if ("ws.cysano.im.model.constant.GET.CONFIRMED_EMAIL".equals(action)) {
            if (EmailReceiveActivity.getLoadingDialog(activity) != null
                    && EmailReceiveActivity.getLoadingDialog(activity).isShowing()) {
                EmailReceiveActivity.getLoadingDialog(activity).dismiss();
            }
            int errCode = intent.getIntExtra("errCode", -1);
            if (errCode == 0) {
                // On a confirmed email the activity completes setup itself, and the keyboard is
                // hidden afterwards.
                activity.finishSetupWithPassword(context);
                FileUtils.hideSoftKeyboard(activity);
            } else {
                // Same one-shot rule as the set-password failure path: the dialog is shown only if
                // confirm was clicked, and the flag is cleared first.
                if (EmailReceiveActivity.isConfirmClicked(activity)) {
                    EmailReceiveActivity.setConfirmClicked(activity, false);
                    EmailReceiveActivity.showDialogForCode(activity, 5);
                }
            }
        }
    }
}
