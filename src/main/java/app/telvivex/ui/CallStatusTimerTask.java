/*
 * Timer task that, on each firing, asks the held activity to send its call duration; it runs on
 * the Timer's thread, not the UI thread.
 */
package app.telvivex.ui;

import java.util.TimerTask;

import ws.cysano.im.ui.telvivex.PrivateCallActivity;

public class CallStatusTimerTask extends TimerTask {
	public final PrivateCallActivity activity;

	public CallStatusTimerTask(PrivateCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		PrivateCallActivity.invokeSendDuration(activity);
	}
}
