/*
 * Clears the private dial screen's number, both the stored value and the text field, when a chat
 * call ends or an incoming call is hung up.
 */
package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;
import ws.cysano.im.ui.telvivex.PrivateDialActivity;

public class PrivateDialReceiver extends BroadcastReceiver {
	public final PrivateDialActivity activity;

	public PrivateDialReceiver(PrivateDialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// The null check keeps the reset from running before the edit text exists; all other
		// actions are ignored.
		if((BroadcastActions.actionBriveToChatEndCall.equals(action) || BroadcastActions.actionBriveToReceiveCallHangup.equals(action))
				&& PrivateDialActivity.getNumberEditText(activity) != null){
			PrivateDialActivity.setPhoneNumber(activity,"");
			PrivateDialActivity.getNumberEditText(activity).setText("");
		}
	}
}
