/*
 * Timer task that hops to the UI thread to run a ShowCallViewTask, which reads the activity back
 * through this task's field.
 */
package app.telvivex.ui;

import java.util.TimerTask;

import ws.cysano.im.ui.telvivex.PrivateReceiveCallActivity;

public class CallTimerTask extends TimerTask {
	public final PrivateReceiveCallActivity activity;

	public CallTimerTask(PrivateReceiveCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new ShowCallViewTask(this));
	}
}
