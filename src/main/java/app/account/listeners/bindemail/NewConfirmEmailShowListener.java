/*
 * On a click it shows the activity's progress dialog and then requests the email account link, so
 * the dialog is already up when the request goes out.
 */
package app.account.listeners.bindemail;

import android.view.View;

import ws.cysano.im.ui.my_account.bindEmail.NewConfirmEmailActivity;

public class NewConfirmEmailShowListener implements View.OnClickListener {
    public final NewConfirmEmailActivity activity;

    public NewConfirmEmailShowListener(NewConfirmEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NewConfirmEmailActivity.getProgressDialog(activity).show();
        NewConfirmEmailActivity.requestLinkEmailAccount(activity);
    }

}
