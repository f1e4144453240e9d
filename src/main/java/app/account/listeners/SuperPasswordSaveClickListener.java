/*
 * Click handler on the super-password location screen that hands the click to the activity's
 * callCheckConnection and does nothing else itself.
 */
package app.account.listeners;

import android.view.View;

import ws.cysano.im.ui.my_account.SuperPasswordSecurityLocationActivity;

/**
 * Click listener for the super password location screen.
 */
public class SuperPasswordSaveClickListener implements View.OnClickListener {

    private final SuperPasswordSecurityLocationActivity activity;

    public SuperPasswordSaveClickListener(SuperPasswordSecurityLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SuperPasswordSecurityLocationActivity.callCheckConnection(activity);
    }
}
