/*
 * Click handler for a button on the account dialog that does not close the dialog and instead
 * hands it to DialogShowingUtils.forceShow.
 */
package app.account.listeners;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import app.util.device.DialogShowingUtils;
import ws.cysano.im.ui.my_account.MyAccountActivity;

/**
 * Cancellation listener for the My Account dialog.
 */
public class AccountDialogCancelListener implements View.OnClickListener {

    private final MyAccountActivity activity;
    private final CustomDialog dialog;

    public AccountDialogCancelListener(MyAccountActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The activity field is stored but onClick only acts on the dialog.
        DialogShowingUtils.forceShow(dialog);
    }
}
