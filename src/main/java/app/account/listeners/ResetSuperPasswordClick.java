/*
 * Opens ReSetSuperPasswordFirstActivity for a result, marking the launch with the extra
 * from=resetpwd, and then closes the dialog the click came from.
 */
package app.account.listeners;

import android.content.Intent;
import android.view.View;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.my_account.MyAccountActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;

public class ResetSuperPasswordClick implements View.OnClickListener {
    public final MyAccountActivity activity;
    public final CustomDialog dialog;

    public ResetSuperPasswordClick(MyAccountActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity,
                ReSetSuperPasswordFirstActivity.class);
        intent.putExtra("from", "resetpwd");
        // Request code 2 comes back to MyAccountActivity with this screen's result, which lets it
        // tell this flow apart.
        this.activity.startActivityForResult(intent, 2);
        this.dialog.dismiss();
    }
}
