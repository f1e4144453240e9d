/*
 * Reacts to two super-password broadcasts for the new confirm email screen and dismisses its
 * progress dialog first in both. A cancel with errCode 0 clears the setting-in-progress flag and
 * returns to the guide page, marked as coming from the change button. A check with errCode 0
 * completes the binding. It notifies the secretary reminder, marks the profile "main", stores the
 * bound email and the super-password flags, saves an AES-encrypted copy of the double-MD5 super
 * password, and returns RESULT_OK. A failed check opens prompt dialog 5 only if the confirm button
 * had been clicked.
 */
package app.account.listeners.bindemail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.analytics.GaReporter;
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

import ws.cysano.im.ui.my_account.bindEmail.GuidePageLinkEmailActivity;
import ws.cysano.im.ui.my_account.bindEmail.NewConfirmEmailActivity;
import ws.cysano.sentry.R;

public class NewConfirmEmailReceiver extends BroadcastReceiver {

    public final NewConfirmEmailActivity activity;

    public NewConfirmEmailReceiver(NewConfirmEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if ("ws.cysano.im.model.constant.CANCEL.SET_SUPER_PASSWORD".equals(intent.getAction())) {
            if ((NewConfirmEmailActivity.getProgressDialog(activity) != null) && (NewConfirmEmailActivity.getProgressDialog(activity).isShowing())) {
                NewConfirmEmailActivity.getProgressDialog(activity).dismiss();
            }
            int errCode = intent.getIntExtra("errCode", -1);
            if (errCode == 0) {
                SettingDatabase.saveSetting(SettingPrefs.isSettingSuperPasswordKey, false, activity);
                Intent resendIntent = new Intent(activity, GuidePageLinkEmailActivity.class);
                resendIntent.putExtra("fromConfirm","fromConfirmChangeBtn");
                // CLEAR_TOP brings an existing guide page in the task to the front and finishes
                // the activities above it, instead of stacking a second copy.
                resendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(resendIntent);
                activity.finish();
            }

        } else if ("ws.cysano.im.model.constant.CHECK.SET_SUPER_PASSWORD".equals(intent.getAction())) {
            if ((NewConfirmEmailActivity.getProgressDialog(activity) != null) && (NewConfirmEmailActivity.getProgressDialog(activity).isShowing())) {
                NewConfirmEmailActivity.getProgressDialog(activity).dismiss();
            }
            final int errCode = intent.getIntExtra("errCode", -1);
            if (errCode == 0) {
                SecretaryReminder.sendMasterPasswordDone(activity);
                // 更新 accountInfo
                ProfileRecord accountInfo = AppState.getInstance().getCurrentUser();
                // The shared current-user profile is changed in memory and then persisted, so both
                // memory and storage hold "main".
                accountInfo.url = "main";
                AccountApi.saveProfile(accountInfo, context);
                SettingDatabase.saveSetting(SettingPrefs.hasSuperPasswordKey, true, context);
                String url = NewConfirmEmailActivity.getEmail(activity);
                SettingDatabase.saveSetting(SettingPrefs.bindedEmailKey, url, context);
                // The value under passwordOnSettingSuperPasswordKey is set to null and the
                // in-progress flag to false, which ends the setup state.
                SettingDatabase.saveSetting(SettingPrefs.passwordOnSettingSuperPasswordKey, null, context);
                SettingDatabase.saveSetting(SettingPrefs.isSettingSuperPasswordKey, false, context);
                // encrypt a key derived from the user id with the double-MD5 super password as the key, and store it
                AesKeyCipher cipher = new AesKeyCipher();
                byte[] aesKey = new CryptoHelper().deriveKey(AppState.getInstance().getUserId());
                // The double-MD5 super password comes from the "setSuperPasswordCmd" entry in
                // CookieStore; the cast and field read require that entry to exist and to be a
                // CommandInfo.
                CommandInfo cmd = (CommandInfo) CookieStore.getCommand(activity, "setSuperPasswordCmd");
                String doubleMd5Superpassword = cmd.superPassword;
                String dbSuperPassword = cipher.encryptToBase64(doubleMd5Superpassword, aesKey);
                // The Base64 ciphertext is stored against the current user's recordId.
                AccountApi.storeCredential(AppState.getInstance().getCurrentUser().recordId, activity, dbSuperPassword);

                activity.setResult(Activity.RESULT_OK);
                FileUtils.clearCache(activity);
                Toast.makeText(activity, R.string.Key_6782, Toast.LENGTH_SHORT).show();

                // ga event
                GaReporter.logEventIfNotNull(activity, "bind email", "绑定邮箱成功", null, 0L);

                // setResult runs before finish so the caller receives RESULT_OK.
                activity.finish();
            } else {
                // The clicked flag is reset before the dialog opens, so one click produces at most
                // one failure dialog.
                if (NewConfirmEmailActivity.isConfirmClicked(activity)) {
                    NewConfirmEmailActivity.setConfirmClicked(activity, false);
                    NewConfirmEmailActivity.openPromptDialog(activity, 5);
                }
            }
        }
    }
}
