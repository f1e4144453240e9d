/*
 * Starts ReSetSuperPasswordFirstActivity for a result with the extra from=resetpwd and request
 * code 2. This is the same launch as ResetSuperPasswordClick, but with no dialog to close.
 */
package app.account.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.my_account.MyAccountActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;

public class ResetSuperPasswordFirstClick implements View.OnClickListener {
    public final MyAccountActivity activity;

    public ResetSuperPasswordFirstClick(MyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity,
                ReSetSuperPasswordFirstActivity.class);
        intent.putExtra("from", "resetpwd");
        this.activity.startActivityForResult(intent, 2);
    }
}
