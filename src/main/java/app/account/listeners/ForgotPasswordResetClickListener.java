/*
 * On click, asks the forgot-main-password screen to ping and connect to the server again through
 * its second connect path, with no input checks or debounce.
 */
package app.account.listeners;

import android.view.View;

import ws.cysano.im.ui.my_account.ForgotMainPasswordActivity;

/**
 * Click listener that connects to the server again
 */
public class ForgotPasswordResetClickListener implements View.OnClickListener {
    public final ForgotMainPasswordActivity activity;

    public ForgotPasswordResetClickListener(ForgotMainPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ForgotMainPasswordActivity.accessPingAndConnectSecond(activity);
    }
}
