/*
 * Follows the super-password setup on the security question screen through three broadcasts. A
 * cancel result is read into errCode but causes no action. A link-email rewrite with 0 starts a
 * KeyUploadTask with the session token and the lowercased email from the activity's settings. Any
 * other rewrite code shows a network error. A space URL result of 0 closes the progress dialog,
 * saves the email as the link email, opens NewConfirmEmailActivity under request code 2, and then
 * unregisters. A non-zero space URL result leaves the dialog up.
 */
package app.account.listeners.bindemail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppState;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.login.listeners.KeyUploadTask;

import ws.cysano.im.ui.my_account.bindEmail.NewConfirmEmailActivity;
import ws.cysano.im.ui.my_account.bindEmail.NewSuperPasswordSecurityQuestionActivity;

public class NewSuperPasswordReceiver extends BroadcastReceiver {

    public final NewSuperPasswordSecurityQuestionActivity activity;

    public NewSuperPasswordReceiver(NewSuperPasswordSecurityQuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        int errCode = -1;
        if ("ws.cysano.im.model.constant.CANCEL.SET_SUPER_PASSWORD".equals(intent.getAction())) {
            errCode = intent.getIntExtra("errCode", -1);
        } else if ("ws.cysano.im.model.constant.LINK_EMAIL_REWRITE".equals(intent.getAction())) {
            errCode = intent.getIntExtra("errCode", -1);
            if (errCode == 0) {
                // The uploaded address is lowercased, while the link email saved in the space URL
                // branch keeps the settings value as it is.
                new KeyUploadTask(activity, AppState.getInstance().sessionToken, activity.settings.email.toLowerCase()).start();
            } else {
                NewSuperPasswordSecurityQuestionActivity.showNetErrorFor(activity);
            }

        } else if ("ws.cysano.im.model.constant.SET_SPACEURL".equals(intent.getAction())) {
            errCode = intent.getIntExtra("errCode", -1);
            if (errCode == 0) {
                NewSuperPasswordSecurityQuestionActivity.dismissProgressFor(activity);
                SettingDatabase.saveSetting(SettingPrefs.linkEmailKey, activity.settings.email, activity);
                Intent confirmIntent = new Intent(activity, NewConfirmEmailActivity.class);
                activity.startActivityForResult(confirmIntent, 2);
                // Unregistering comes after the confirm screen is started, so this screen handles
                // no further broadcasts while that screen is open.
                NewSuperPasswordSecurityQuestionActivity.unregisterReceiverFor(activity);
            }
        }
    }

}
