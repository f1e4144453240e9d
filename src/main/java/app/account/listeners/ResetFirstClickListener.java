/*
 * Click listener that hands the first reset step over to
 * ReSetSuperPasswordFirstActivity.runPingAndConnect for the activity it was created with, and
 * keeps no state of its own.
 */
package app.account.listeners;

import android.view.View;

import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;

public class ResetFirstClickListener implements View.OnClickListener {
    public final ReSetSuperPasswordFirstActivity activity;

    public ResetFirstClickListener(ReSetSuperPasswordFirstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ReSetSuperPasswordFirstActivity.runPingAndConnect(activity);
    }
}
