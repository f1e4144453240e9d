/*
 * On click, posts a message with what code 9 to the password settings screen's handler, which does
 * the actual work.
 */
package app.lock.listeners;

import android.os.Message;
import android.view.View;

import ws.cysano.im.ui.others.SetPasswordsActivity;

public class SendMessageClickListener implements View.OnClickListener {

	public final SetPasswordsActivity activity;

	public SendMessageClickListener(SetPasswordsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A fresh Message is built with only the what code set.
		Message msg = new Message();
        msg.what = 9;
        SetPasswordsActivity.getHandler(activity).sendMessage(msg);
	}

}
