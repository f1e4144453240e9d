/*
 * On tap, opens ReSetSuperPasswordFirstActivity with the extra from=resetpwd for a result under
 * request code 2, then dismisses the dialog.
 */
package app.cloud.listeners;

import android.content.Intent;
import android.view.View;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.cloud.CloudRestoreOperationActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;

public class CloudRestoreResetPasswordClickListener implements View.OnClickListener {

    public final CloudRestoreOperationActivity activity;
    public final CustomDialog dialog;

    public CloudRestoreResetPasswordClickListener(
            final CloudRestoreOperationActivity activity,
            final CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ReSetSuperPasswordFirstActivity.class);
        intent.putExtra("from", "resetpwd");
        // Request code 2 lets the activity's onActivityResult tell this return apart from other
        // launches.
        activity.startActivityForResult(intent, 2);
        dialog.dismiss();
    }

}
