/*
 * Click handler that checks the shared AppState busy flag. When it is true, it shows the progress
 * dialog and asks the activity's client to unregister the saved email, tagging the command with a
 * cookie and tag from CmdCookieAndTag. Otherwise it shows tip 4.
 */
package app.account.listeners;

import android.view.View;

import app.core.AppState;

import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.ui.my_account.SetupEmailActivity;

public class SetupEmailClickListener implements View.OnClickListener {
    public final SetupEmailActivity activity;

    public SetupEmailClickListener(SetupEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AppState.getInstance().isBusy) {
            SetupEmailActivity.getProgressDialog(this.activity).show();
            SetupEmailActivity.getClientInstance(this.activity).UnregisterEmail(
                    CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(),
                    SetupEmailActivity.getSavedEmail(this.activity));
        } else {
            SetupEmailActivity.showTipFrom(this.activity, 4);
        }
    }
}
