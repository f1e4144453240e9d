/*
 * Click handler whose only effect is to show the progress dialog held by
 * ModifySuperPasswordConfirmEmailActivity; it sends no request itself.
 */
package app.account.listeners;

import android.view.View;

import ws.cysano.im.ui.my_account.ModifySuperPasswordConfirmEmailActivity;

public class ModifySuperPasswordDialogClick implements View.OnClickListener {
    public final ModifySuperPasswordConfirmEmailActivity activity;

    public ModifySuperPasswordDialogClick(ModifySuperPasswordConfirmEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ModifySuperPasswordConfirmEmailActivity.getProgressDialog(this.activity).show();
    }
}
