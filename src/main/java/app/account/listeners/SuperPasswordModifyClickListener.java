/*
 * Click handler that opens SuperPasswordInputAlertContentActivity for a result with request code
 * 1. The launch carries from=modifypwd when the activity came from "modifypwd" and no extra
 * otherwise.
 */
package app.account.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.my_account.SuperPasswordInputAlertContentActivity;
import ws.cysano.im.ui.my_account.SuperPasswordSecurityLocationActivity;

/**
 * Click listener for the super password.
 */
public class SuperPasswordModifyClickListener implements View.OnClickListener {

    private final SuperPasswordSecurityLocationActivity activity;

    public SuperPasswordModifyClickListener(SuperPasswordSecurityLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The constant is on the left, so a null "from" value takes the else branch instead of
        // throwing.
        if ("modifypwd".equals(SuperPasswordSecurityLocationActivity.getFrom(activity))) {
            Intent intent = new Intent(activity, SuperPasswordInputAlertContentActivity.class);
            intent.putExtra("from", "modifypwd");
            activity.startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(activity, SuperPasswordInputAlertContentActivity.class);
            activity.startActivityForResult(intent, 1);
        }
    }
}
