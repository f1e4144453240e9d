/*
 * Timer task that closes the call activity. It cancels the pop delay timer, navigates onward after
 * the call, broadcasts the end-call action to chat, and finishes the activity.
 */
package app.telvivex.ui;

import java.util.TimerTask;

import app.broadcast.BroadcastActions;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;

public class CallExitTask extends TimerTask {

	public final PrivateCallActivity activity;

	public CallExitTask(PrivateCallActivity activity){
		this.activity = activity;
	}

	public void run() {
		PrivateCallActivity.getPopDelayTimer(activity).cancel();

		activity.navigateAfterCall();
		
		BroadcastActions.sendBroadcast(BroadcastActions.actionBriveToChatEndCall, activity);
		activity.finish();
	}
}
