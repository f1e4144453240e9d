/*
 * On a click, when the shared isBusy flag is set, it shows the progress dialog and sends an
 * UnregisterEmail request through the activity's client. The request is tagged with values from
 * CmdCookieAndTag's getIncCmdCookie and getIncCmdTag. Otherwise it opens result dialog 4 and sends
 * nothing.
 */
package app.account.listeners.bindemail;

import android.view.View;

import app.core.AppState;

import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.ui.my_account.bindEmail.NewSetupEmailActivity;

public class NewSetupEmailUnregisterListener implements View.OnClickListener{
    public final NewSetupEmailActivity activity;

    public NewSetupEmailUnregisterListener(NewSetupEmailActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if (AppState.getInstance().isBusy) {
            NewSetupEmailActivity.getProgressDialog(activity).show();
            // The address unregistered is the activity's saved email, not the current text field.
            NewSetupEmailActivity.getClientInstance(activity)
                    .UnregisterEmail(CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(),
                    NewSetupEmailActivity.getSavedEmail(activity));
        } else {
            NewSetupEmailActivity.showResultDialog(activity, 4);
        }
    }
}
