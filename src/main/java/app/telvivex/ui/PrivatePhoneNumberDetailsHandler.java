/*
 * Handler bound to the phone number details screen that passes every message on to the base
 * Handler's default handling.
 */
package app.telvivex.ui;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.telvivex.PrivatePhoneNumberDetailsActivity;

public class PrivatePhoneNumberDetailsHandler extends Handler {

	public final PrivatePhoneNumberDetailsActivity activity;

	public PrivatePhoneNumberDetailsHandler(PrivatePhoneNumberDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
