/*
 * Handles the broadcast that reports the result of an email confirmation for the stored
 * WelcomeActivity. It first dismisses any progress dialog that is showing. On errCode 0 it fills
 * in the email if needed, clears the re-setting flag, stores an encrypted hash of the email and
 * opens the success screen. Any other errCode opens the confirm-email screen again, and both paths
 * finish the activity.
 */
package app.login.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppState;
import k.a.a.h.crypto.AesKeyCipher;
import app.telvivex.db.AccountApi;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.util.DateTextUtil;
import ws.cysano.im.ui.login_registe.WelcomeActivity;
import ws.cysano.im.ui.my_account.ModifySuperPasswordConfirmEmailActivity;
import ws.cysano.im.ui.my_account.SetSuperPasswordSuccessActivity;

public class ConfirmedEmailReceiver extends BroadcastReceiver {

    public final WelcomeActivity activity;

    public ConfirmedEmailReceiver(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if ("ws.cysano.im.model.constant.GET.CONFIRMED_EMAIL".equals(intent.getAction())) {
            if (WelcomeActivity.getProgressDialog(activity) != null && WelcomeActivity
                    .getProgressDialog(activity).isShowing()) {
                WelcomeActivity.getProgressDialog(activity).dismiss();
            }
            // A missing errCode defaults to -1 and so takes the failure path.
            int errCode = intent.getIntExtra("errCode", -1);
            if (errCode == 0) {
                // When AppState holds no email, the value stored under forgetnewSuperPassword is
                // used so the hash below has input.
                if (DateTextUtil.isEmpty(AppState.getInstance().email)) {
                    AppState.getInstance().email = SettingDatabase
                            .getSetting("forgetnewSuperPassword", activity);
                }
                SettingDatabase
                        .saveSetting(SettingPrefs.isReSettingSuperPasswordKey, false, context);
                Intent alarmIntent = new Intent();
                alarmIntent.putExtra("from", "modifypwd");

                // super password to hash.
                AesKeyCipher keyCipher = new AesKeyCipher();
                String random = AccountApi.getKey(activity);
                // The region field of getKexinData is base64-decoded and decrypted with the key
                // from AccountApi.getKey; the resulting bytes are the key that encrypts the
                // twice-MD5-digested email saved via saveHash.
                byte[] kexinBytes = keyCipher
                        .decryptFromBase64(WelcomeActivity.getKexinData(activity).region, random);
                String emailStr = WelcomeActivity.getClientInstance(activity).MD5Digest(WelcomeActivity.getClientInstance(activity).MD5Digest(AppState.getInstance().email));
                String hashEmail = keyCipher.encryptToBase64(emailStr, kexinBytes);
                AccountApi.saveHash(activity, hashEmail);

                alarmIntent.setClass(activity, SetSuperPasswordSuccessActivity.class);
                activity.startActivity(alarmIntent);
                activity.finish();
            } else {
                Intent alarmIntent = new Intent(activity, ModifySuperPasswordConfirmEmailActivity.class);
                activity.startActivity(alarmIntent);
                activity.finish();
            }
        }
    }
}
