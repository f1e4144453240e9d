/*
 * Opens SetSuperPasswordAlertActivity for a result using request code 1, which keeps its reply
 * apart from the reset flow's code 2 in MyAccountActivity.
 */
package app.account.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.my_account.MyAccountActivity;
import ws.cysano.im.ui.my_account.SetSuperPasswordAlertActivity;

public class SetSuperPasswordAlertClick implements View.OnClickListener {
    public final MyAccountActivity activity;

    public SetSuperPasswordAlertClick(MyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity,
                SetSuperPasswordAlertActivity.class);
        this.activity.startActivityForResult(intent, 1);
    }
}
