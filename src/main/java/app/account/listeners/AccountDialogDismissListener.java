/*
 * Click handler that only dismisses the account dialog it was built with. The activity reference
 * is held, but onClick never reads it.
 */
package app.account.listeners;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.my_account.MyAccountActivity;

/**
 * The dismiss listener for the My Account dialog.
 */
public class AccountDialogDismissListener implements View.OnClickListener {

    private final MyAccountActivity activity;
    private final CustomDialog dialog;

    public AccountDialogDismissListener(MyAccountActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
