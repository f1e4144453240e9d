/*
 * Click handler that moves from the account dialog into the super-password reset flow and then
 * closes the dialog.
 */
package app.account.listeners;

import android.content.Intent;
import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.my_account.MyAccountActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;

/**
 * Reset password listener for an account.
 */
public class AccountDialogResetListener implements View.OnClickListener {

    private final MyAccountActivity activity;
    private final CustomDialog dialog;

    public AccountDialogResetListener(MyAccountActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intentReset = new Intent(activity, ReSetSuperPasswordFirstActivity.class);
        // The extra "from" = "resetpwd" tells ReSetSuperPasswordFirstActivity which flow it was
        // opened for.
        intentReset.putExtra("from", "resetpwd");
        // Request code 2 is the value the activity's onActivityResult receives when the reset
        // screen returns; the dialog is dismissed only after the launch.
        activity.startActivityForResult(intentReset, 2);
        dialog.dismiss();
    }
}
