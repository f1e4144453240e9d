/*
 * Timer task that does nothing until the shared app state reports busy. Then it answers the call
 * through a new PSTN call sender and cancels the activity's answer timer.
 */
package app.telvivex.ui;

import java.util.TimerTask;

import app.core.AppState;
import app.pstn.call.PstnCallSender;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;

public class CallKeepAliveTask extends TimerTask {

	public final PrivateCallActivity activity;

	public CallKeepAliveTask(PrivateCallActivity activity){
		this.activity = activity;
	}

	public void run() {
		if(AppState.getInstance().isBusy){
			PstnCallSender call = new PstnCallSender();
			call.answerCall();
			activity.answerTimer.cancel();
		}
	}
}
