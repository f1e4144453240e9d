/*
 * Refreshes SetPasswordsActivity when the be-deactivated broadcast arrives: it re-reads the user's
 * deactivated flag and resets the deactivate text. Broadcasts with other actions are ignored.
 */
package app.lock.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;
import app.util.Logger;
import ws.cysano.im.ui.others.SetPasswordsActivity;

public class DeactivateReceiver extends BroadcastReceiver {

    public final SetPasswordsActivity activity;

    public DeactivateReceiver(SetPasswordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BroadcastActions.actionBeDeactivated.equals(intent.getAction())) {
            Logger.info("SetPasswordsActivity", "---------------------be deactivate---------------");
            // The flag is read from the user object each time rather than toggled, so repeated
            // broadcasts leave the same state.
            SetPasswordsActivity.setDeactivated(activity, SetPasswordsActivity.getUser(activity).isDeactivated(activity));
            SetPasswordsActivity.callSetDeactivateText(activity, 0L);
        }
    }
}
