/*
 * Broadcast receiver that closes the manager activity when a PIN result broadcast reports a wrong
 * input. Correct input leaves the activity open.
 */
package app.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ws.cysano.im.ui.applockmanager.AppLockManagerActivity;

public class PinReceiver extends BroadcastReceiver{
	public final AppLockManagerActivity activity;

	public PinReceiver(AppLockManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("ws.cysano.im.model.constant.ACTION_PIN".equals(intent.getAction())) {
			// A broadcast without the "input_correct" extra counts as wrong input and also closes
			// the activity.
			boolean correctInput = intent.getBooleanExtra("input_correct", false);
			if (!correctInput) {
				activity.finish();
			}
		}
	}
}
