/*
 * Timer task that, when fired, asks the call screen to show the keyboard for its password field,
 * getting both through static accessors on the activity.
 */
package app.telvivex.ui;

import java.util.TimerTask;

import ws.cysano.im.ui.telvivex.PrivateReceiveCallActivity;

public class CallDurationTask extends TimerTask {
	public final PrivateReceiveCallActivity activity;

	public CallDurationTask(PrivateReceiveCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
        PrivateReceiveCallActivity.triggerShowKeyboard(activity, PrivateReceiveCallActivity.getPasswordEdit(activity));
	}
}
