/*
 * Reacts to broadcasts for the advanced version activity's payment flow through its static
 * helpers. A wait-premium broadcast shows the pending-transaction status. A registration-failed
 * notice cancels and clears the timeout task, dismisses the progress dialog and shows the
 * transaction-failed dialog. A connection change does the same cancel and dismiss only while
 * AppState is busy, then reopens the payment-method choice if a payment is in progress.
 */
package app.vault.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.util.Logger;

import ws.cysano.im.ui.others.vault.VaultAdvancedVersionActivity;

public class VaultActivityReceiver extends BroadcastReceiver {
	public final VaultAdvancedVersionActivity activity;
	
	public VaultActivityReceiver(VaultAdvancedVersionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("ws.cysano.im.model.constant.WAIT_PREMIUM")) {
			VaultAdvancedVersionActivity.callShowPendingTransactionStatus(activity);
		} else if (intent.getAction().equals("notifyActivityRegisterFailed")) {
			// Exceptions from cancel are only logged, so the dialog steps still run.
			if (VaultAdvancedVersionActivity.getTimeoutTask(activity) != null)
				try {
					VaultAdvancedVersionActivity.getTimeoutTask(activity).cancel();
					VaultAdvancedVersionActivity.setTimeoutTask(activity, null);
				} catch (Exception e) {
					Logger.info(VaultAdvancedVersionActivity.TAG, "task cancell:" + e.toString());
				}
			VaultAdvancedVersionActivity.callDismissProgressDialog(activity);
			VaultAdvancedVersionActivity.callShowTransactionFailedDialog(activity);
		} else if (intent.getAction().equals(BroadcastActions.actionConnectState)) {
			AppState appState = AppState.getInstance();
			// Connection changes while the app is not busy are ignored entirely.
			if (!appState.isBusy)
				return;
			if (VaultAdvancedVersionActivity.getTimeoutTask(activity) != null)
				try {
					VaultAdvancedVersionActivity.getTimeoutTask(activity).cancel();
					VaultAdvancedVersionActivity.setTimeoutTask(activity, null);
				} catch (Exception e) {
					Logger.info(VaultAdvancedVersionActivity.TAG, "task cancell:" + e.toString());
				}
			VaultAdvancedVersionActivity.callDismissProgressDialog(activity);

			// Reopening the choice lets the user pick a payment method again after the connection
			// changed mid-payment.
			if (VaultAdvancedVersionActivity.isPayInProgress(activity))
				VaultAdvancedVersionActivity.callChoosePaymentMethod(activity);

		} else if (intent.getAction().equals("ws.cysano.im.model.constant.QUERY_MM_BROADCAST")) {
			intent.getIntExtra("errCode", 0);
		}
	}
}
