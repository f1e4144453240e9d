/*
 * Receiver tied to a block-call activity that saves that activity's phone bean as the current
 * user's voicemail settings when a set-private-number-param broadcast reports success.
 */
package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;
import ws.cysano.im.ui.telvivex.PrivateBlockCallActivity;

/**
 * Saves the phone settings once the private number parameters were set
 */
public class BlockCallReceiver extends BroadcastReceiver{

	public final PrivateBlockCallActivity activity;

	public BlockCallReceiver(PrivateBlockCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Nothing is saved unless the app state is busy and the activity's dialog is showing; a
		// broadcast arriving in any other state is dropped.
		if (!AppState.getInstance().isBusy)
			return;
		else if (!activity.isDialogStateShown()) {
			return;
		}else if ("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM".equals(intent.getAction()) && intent.getBooleanExtra("param_staus", false)) {
			TelviVexTableOperation.updateVoicemailSettings(String.valueOf(AppState.getInstance().getUserId()), PrivateBlockCallActivity.getPhoneBean(activity));
		}
	}
}
