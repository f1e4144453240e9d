/*
 * Reacts to two broadcasts for a BaseFragmentActivity. SENSOR_START refreshes the activity's lock
 * timeout. RESET_SCREEN_LOCK_TIMER restarts the delayed message 3 on the activity's handler.
 */
package app.ui.dialog2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ws.cysano.im.ui.view.BaseFragmentActivity;

public class ScreenLockReceiver extends BroadcastReceiver {
	public final BaseFragmentActivity activity;

	public ScreenLockReceiver(BaseFragmentActivity baseFragmentActivity) {
		activity = baseFragmentActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("android.intent.action.SENSOR_START")) {
			activity.refreshLockTimeout();
		} else if (action.equals("android.intent.action.RESET_SCREEN_LOCK_TIMER")) {
			// Removing before sending leaves only one pending message. A timeout of 0 or less
			// leaves the handler untouched.
			if (BaseFragmentActivity.getLockTimeout() > 0) {
				BaseFragmentActivity.getHandler(activity).removeMessages(3);
				BaseFragmentActivity.getHandler(activity).sendEmptyMessageDelayed(3,
						BaseFragmentActivity.getLockTimeout());
			}
		}
	}
}
