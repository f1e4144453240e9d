/*
 * A click forwards to SetupActivity.callConnectToServer for the activity given at construction;
 * nothing else happens here.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.SetupActivity;

public class SetupNextListener implements View.OnClickListener {
    public final SetupActivity activity;

    public SetupNextListener(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SetupActivity.callConnectToServer(activity);
    }
}
