/*
 * Click listener for the location-verification screen that starts its server ping on any click;
 * the clicked view is not used.
 */
package app.account.listeners;

import android.view.View;

import ws.cysano.im.ui.my_account.ReSetSuperPasswordVeryifyLocationActivity;

public class VerifyLocationClickListener implements View.OnClickListener {
    public final ReSetSuperPasswordVeryifyLocationActivity activity;

    public VerifyLocationClickListener(final ReSetSuperPasswordVeryifyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ReSetSuperPasswordVeryifyLocationActivity.pingServerOf(activity);
    }
}
