/*
 * Timer task that ends the call screen: it cancels the activity's pop delay timer, runs its
 * post-call navigation, broadcasts the chat end-call action, and then finishes the activity.
 */
package app.telvivex.ui;

import java.util.TimerTask;

import app.broadcast.BroadcastActions;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;

public class CallCleanupTask extends TimerTask {

	public final PrivateCallActivity activity;

	public CallCleanupTask(PrivateCallActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		PrivateCallActivity.getPopDelayTimer(activity).cancel();

		activity.navigateAfterCall();

		BroadcastActions.sendBroadcast(BroadcastActions.actionBriveToChatEndCall, activity);
		activity.finish();
	}
}
