/*
 * Click handler that starts ReSetSuperPasswordFirstActivity with from=resetpwd and request code 2.
 * It is the same launch AccountDialogResetListener makes, without a dialog to close.
 */
package app.account.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.my_account.MyAccountActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;

/**
 * Open the activity for resetting the super password.
 */
public class OpenResetSuperPasswordListener implements View.OnClickListener {
    private final MyAccountActivity activity;

    public OpenResetSuperPasswordListener(MyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        Intent intent = new Intent(activity, ReSetSuperPasswordFirstActivity.class);
        intent.putExtra("from", "resetpwd");
        activity.startActivityForResult(intent, 2);
    }
}
