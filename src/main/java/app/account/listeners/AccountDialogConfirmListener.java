/*
 * Confirm handler for the account dialog: it tells the activity to show its logout progress and
 * then dismisses the dialog.
 */
package app.account.listeners;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.my_account.MyAccountActivity;

/**
 * Listener to confirm the My Account dialog.
 */
public class AccountDialogConfirmListener implements View.OnClickListener {

    private final MyAccountActivity activity;
    private final CustomDialog dialog;

    public AccountDialogConfirmListener(MyAccountActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Progress is started before the dismiss, so the logout feedback begins while the dialog
        // is still up.
        activity.showLogoutProgress();
        dialog.dismiss();
    }
}
