/*
 * Reacts to a click on the email toggle by reading its current on/off state and sending the
 * matching switch-on or switch-off request. Before each request it shows the progress dialog and
 * sets the activity's matching in-progress flag.
 */
package app.account.listeners;

import android.view.View;

import ws.cysano.im.ui.my_account.ModifySuperPasswordConfirmEmailActivity;

public class ModifySuperPasswordToggleClick implements View.OnClickListener {
    public final ModifySuperPasswordConfirmEmailActivity activity;

    public ModifySuperPasswordToggleClick(ModifySuperPasswordConfirmEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The toggle's state is read when the handler runs, so the branch follows whatever state
        // the toggle shows at that moment.
        if (ModifySuperPasswordConfirmEmailActivity.getEmailToggle(this.activity).isOn()) {
            ModifySuperPasswordConfirmEmailActivity.setSwitchingOn(this.activity, true);
            ModifySuperPasswordConfirmEmailActivity.getProgressDialog(this.activity).show();
            ModifySuperPasswordConfirmEmailActivity.sendSwitchOnRequest(this.activity);
        } else {
            ModifySuperPasswordConfirmEmailActivity.getProgressDialog(this.activity).show();
            ModifySuperPasswordConfirmEmailActivity.setSwitchingOff(this.activity, true);
            ModifySuperPasswordConfirmEmailActivity.sendSwitchOffRequest(this.activity);
        }
    }
}
