/*
 * Click handler that checks the shared AppState busy flag. When it is true, it shows the
 * activity's progress dialog and sends the confirmation-email request; when it is false, it shows
 * tip 2 instead.
 */
package app.account.listeners;

import android.view.View;

import app.core.AppState;

import ws.cysano.im.ui.my_account.ModifySuperPasswordConfirmEmailActivity;

public class ModifySuperPasswordConfirmClick implements View.OnClickListener {
    public final ModifySuperPasswordConfirmEmailActivity activity;

    public ModifySuperPasswordConfirmClick(ModifySuperPasswordConfirmEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AppState.getInstance().isBusy) {
            // The dialog is shown before the request call, so it is already up whatever the
            // request does.
            ModifySuperPasswordConfirmEmailActivity.getProgressDialog(this.activity).show();
            ModifySuperPasswordConfirmEmailActivity.requestConfirmEmail(this.activity);
        } else {
            ModifySuperPasswordConfirmEmailActivity.showTipFrom(this.activity, 2);
        }
    }
}
