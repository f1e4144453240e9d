/*
 * Logs each broadcast it receives under the map activity's tag. For the SENSOR_START action, it
 * asks that activity to schedule its lock.
 */
package app.ui.dialog2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.Logger;

import ws.cysano.im.ui.view.BaseGoogleMapActivity;

public class MapSensorReceiver extends BroadcastReceiver {
	public final BaseGoogleMapActivity activity;

	public MapSensorReceiver(BaseGoogleMapActivity baseGoogleMapActivity) {
		activity = baseGoogleMapActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.info(BaseGoogleMapActivity.getTag(), intent.toString());
		// A broadcast with no action makes this equals call throw.
		if (action.equals("android.intent.action.SENSOR_START")) {
			this.activity.scheduleLock();
		}
	}
}
