/*
 * Click listener that delegates to ReSetSuperPasswordSecondActivity.accessPingAndConnect for the
 * activity it holds whenever its button is pressed; it keeps no state of its own.
 */
package app.account.listeners;

import android.view.View;

import ws.cysano.im.ui.my_account.ReSetSuperPasswordSecondActivity;

public class ResetSecondClickListener implements View.OnClickListener {
    public final ReSetSuperPasswordSecondActivity activity;

    public ResetSecondClickListener(ReSetSuperPasswordSecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ReSetSuperPasswordSecondActivity.accessPingAndConnect(activity);
    }
}
