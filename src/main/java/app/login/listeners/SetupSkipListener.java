/*
 * A click asks SetupActivity to show its setup dialog number 6, the same call SetupCancelListener
 * makes.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.SetupActivity;

public class SetupSkipListener implements View.OnClickListener {
    public final SetupActivity activity;

    public SetupSkipListener(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SetupActivity.callShowSetupDialog(activity, 6);
    }
}
