/*
 * Timer task run after a hangup. It does the same teardown as the other end-call tasks, but it
 * also calls the activity's usage recording between cancelling the pop delay timer and navigating
 * away.
 */
package app.telvivex.ui;

import java.util.TimerTask;

import app.broadcast.BroadcastActions;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;

public class CallHangupTask extends TimerTask {

	public final PrivateCallActivity activity;

	public CallHangupTask(PrivateCallActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		PrivateCallActivity.getPopDelayTimer(activity).cancel();
		PrivateCallActivity.invokeRecordUsage(activity);
		activity.navigateAfterCall();
		
		BroadcastActions.sendBroadcast(BroadcastActions.actionBriveToChatEndCall, activity);
		activity.finish();
	}
}
