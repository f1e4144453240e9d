/*
 * Reacts to broadcasts while the email confirmation activity waits on the server, driving the
 * activity through its static helpers. A registration-failed notice and a connection-state change
 * both cancel and clear the pending timeout task and dismiss the progress dialog. The first then
 * shows the activity's success dialog; the second resubmits the email if one was submitted.
 */
package app.vault.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.util.Logger;

import ws.cysano.im.ui.others.vault.VaultEmailSetConfirmActivity;

public class EmailSetConfirmReceiver extends BroadcastReceiver {
    public final VaultEmailSetConfirmActivity activity;
    
    public EmailSetConfirmReceiver(VaultEmailSetConfirmActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("notifyActivityRegisterFailed")) {
            // Exceptions from cancel are only logged, so the dialog steps after it still run.
            if (VaultEmailSetConfirmActivity.getTimeoutTask(activity) != null)
                try {
                    VaultEmailSetConfirmActivity.getTimeoutTask(activity).cancel();
                    VaultEmailSetConfirmActivity.setTimeoutTask(activity, null);
                } catch (Exception e) {
                    Logger.info(VaultEmailSetConfirmActivity.getTag(), "task cancell:" + e.toString());
                }
            VaultEmailSetConfirmActivity.callDismissProgressDialog(activity);
            VaultEmailSetConfirmActivity.callShowSuccessDialog(activity);
        } else if (intent.getAction().equals(BroadcastActions.actionConnectState)) {
            AppState appState = AppState.getInstance();
            // Connection changes are ignored unless AppState marks the app busy, so they leave the
            // dialogs alone and nothing is resent.
            if (!appState.isBusy)
                return;
            if (VaultEmailSetConfirmActivity.getTimeoutTask(activity) != null)
                try {
                    VaultEmailSetConfirmActivity.getTimeoutTask(activity).cancel();
                    VaultEmailSetConfirmActivity.setTimeoutTask(activity, null);
                } catch (Exception e) {
                    Logger.info(VaultEmailSetConfirmActivity.getTag(), "task cancell:" + e.toString());
                }
            VaultEmailSetConfirmActivity.callDismissProgressDialog(activity);

            if (VaultEmailSetConfirmActivity.isEmailSubmitted(activity))
                VaultEmailSetConfirmActivity.callSubmitEmail(activity);

        }
    }
}
