/*
 * On a click, if the shared isBusy flag is set, it shows the progress dialog and asks the activity
 * to cancel the super-password setup; otherwise it opens prompt dialog 2 and sends no request.
 */
package app.account.listeners.bindemail;

import android.view.View;

import app.core.AppState;

import ws.cysano.im.ui.my_account.bindEmail.NewConfirmEmailActivity;

public class NewConfirmEmailResendListener implements View.OnClickListener{
    public final NewConfirmEmailActivity activity;

    public NewConfirmEmailResendListener(NewConfirmEmailActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if (AppState.getInstance().isBusy) {
            NewConfirmEmailActivity.getProgressDialog(activity).show();
            NewConfirmEmailActivity.requestCancelSuperPasswordSetup(activity);
        } else {
            NewConfirmEmailActivity.openPromptDialog(activity, 2);
        }
    }
}
