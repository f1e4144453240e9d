/*
 * Handles two broadcast results for the new email setup screen. When setting the super password
 * returns 0, it starts a KeyUploadTask with the session token and the email, and it leaves the
 * progress dialog up. Every other code closes the dialog and shows a result dialog instead. A
 * space URL result always closes the dialog. Only a 0 result then saves the email as the link
 * email and opens ConfirmEmailActivity for a result under request code 5.
 */
package app.account.listeners.bindemail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppState;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.login.listeners.KeyUploadTask;

import ws.cysano.im.ui.my_account.ConfirmEmailActivity;
import ws.cysano.im.ui.my_account.bindEmail.NewSetupEmailActivity;

public class NewSetupEmailReceiver extends BroadcastReceiver {
    public final NewSetupEmailActivity activity;

    public NewSetupEmailReceiver(NewSetupEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ws.cysano.im.model.constant.SET_SUPERPASSWORD".equals(intent.getAction())) {
            // A missing errCode reads as -1 and lands in default, which shows dialog 7.
            int errCode = intent.getIntExtra("errCode", -1);
            switch (errCode) {
                case 0:
                    String email = NewSetupEmailActivity.getEmailInput(activity).getText().toString().trim().toLowerCase();
                    KeyUploadTask keyUploadTask = new KeyUploadTask(activity, AppState.getInstance().sessionToken, email);
                    // The progress dialog is not dismissed in this case, so it stays up while the
                    // upload runs.
                    keyUploadTask.start();
                    break;
                case 80303:
                    // 80303, 80301 and 80860 close the dialog and show result dialogs 2, 1 and 3;
                    // any other code closes it and shows 7.
                    if ((NewSetupEmailActivity.getProgressDialog(activity) != null) && (NewSetupEmailActivity.getProgressDialog(activity).isShowing())) {
                        NewSetupEmailActivity.getProgressDialog(activity).dismiss();
                    }
                    NewSetupEmailActivity.showResultDialog(activity, 2);
                    break;
                case 80301:
                    if ((NewSetupEmailActivity.getProgressDialog(activity) != null) && (NewSetupEmailActivity.getProgressDialog(activity).isShowing())) {
                        NewSetupEmailActivity.getProgressDialog(activity).dismiss();
                    }
                    NewSetupEmailActivity.showResultDialog(activity, 1);
                    break;
                case 80860:
                    if ((NewSetupEmailActivity.getProgressDialog(activity) != null) && (NewSetupEmailActivity.getProgressDialog(activity).isShowing())) {
                        NewSetupEmailActivity.getProgressDialog(activity).dismiss();
                    }
                    NewSetupEmailActivity.showResultDialog(activity, 3);
                    break;
                default:
                    if ((NewSetupEmailActivity.getProgressDialog(activity) != null) && (NewSetupEmailActivity.getProgressDialog(activity).isShowing())) {
                        NewSetupEmailActivity.getProgressDialog(activity).dismiss();
                    }
                    NewSetupEmailActivity.showResultDialog(activity, 7);
                    break;
            }
        } else if ("ws.cysano.im.model.constant.SET_SPACEURL".equals(intent.getAction())) {
            // The dialog is dismissed before errCode is read, so a failing result still clears it
            // and then ends with no message.
            if ((NewSetupEmailActivity.getProgressDialog(activity) != null) && (NewSetupEmailActivity.getProgressDialog(activity).isShowing())) {
                NewSetupEmailActivity.getProgressDialog(activity).dismiss();
            }
            int errCode = intent.getIntExtra("errCode", -1);
            if (errCode == 0) {
                String email = NewSetupEmailActivity.getEmailInput(activity).getText().toString().trim().toLowerCase();
                // The stored link email uses the same trimmed, lowercased form that the key upload
                // sends.
                SettingDatabase.saveSetting(SettingPrefs.linkEmailKey, email, activity);
                Intent confirmIntent = new Intent();
                confirmIntent.setClass(activity, ConfirmEmailActivity.class);
                activity.startActivityForResult(confirmIntent, 5);
            }
        }
    }


}
