/*
 * Click handler that ignores which view was clicked and makes its SetupPasswordActivity run the
 * ping-and-connect step.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.SetupPasswordActivity;

/**
 * Click listener that starts SetupPasswordActivity's ping-and-connect step.
 */
public class PasswordSubmitClickListener implements View.OnClickListener {

    public final SetupPasswordActivity activity;

    public PasswordSubmitClickListener(SetupPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SetupPasswordActivity.callPingAndConnect(activity);
    }
}
