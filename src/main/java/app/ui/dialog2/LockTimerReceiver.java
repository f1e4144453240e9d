package app.ui.dialog2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.Logger;
import ws.cysano.im.ui.view.BaseMapActivity;

/**
 * On SENSOR_START the map screen schedules its auto lock again, as MapSensorReceiver does for the
 * Google map screen.
 */
public class LockTimerReceiver extends BroadcastReceiver {

	public final BaseMapActivity activity;

	public LockTimerReceiver(BaseMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info("BaseMapActivity", String.valueOf(intent));
		if ("android.intent.action.SENSOR_START".equals(intent.getAction())) {
			activity.scheduleLock();
		}
	}
}
