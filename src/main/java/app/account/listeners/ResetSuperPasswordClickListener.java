/*
 * On click, opens the super password reset screen with request code 1 and the extra "from" set to
 * "resetpwd". ForgotPasswordClickListener opens the same screen with the same code but without
 * that extra.
 */
package app.account.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.my_account.ForgotMainPasswordActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;

/**
 * Click listener for reset password navigation
 * Starts the super password reset screen
 */
public class ResetSuperPasswordClickListener implements View.OnClickListener {
    public final ForgotMainPasswordActivity activity;

    public ResetSuperPasswordClickListener(ForgotMainPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ReSetSuperPasswordFirstActivity.class);
        intent.putExtra("from", "resetpwd");
        activity.startActivityForResult(intent, 1);
    }
}
