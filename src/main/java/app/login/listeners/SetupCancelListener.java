/*
 * A click asks SetupActivity to show its setup dialog number 6 for the activity given at
 * construction, as SetupSkipListener also does.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.SetupActivity;

public class SetupCancelListener implements View.OnClickListener {
    public final SetupActivity activity;

    public SetupCancelListener(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SetupActivity.callShowSetupDialog(activity, 6);
    }
}
