/*
 * Handler bound to the private dial screen whose handleMessage ignores every message it receives.
 */
package app.telvivex.ui;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.telvivex.PrivateDialActivity;

public class PrivateDialHandler extends Handler {

	public final PrivateDialActivity activity;

	public PrivateDialHandler(PrivateDialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
	}
}
