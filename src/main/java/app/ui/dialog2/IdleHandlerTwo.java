/*
 * Receives messages and does nothing with them; every what value reaches the empty default.
 */
package app.ui.dialog2;

import android.os.Handler;
import android.os.Message;

public final class IdleHandlerTwo extends Handler {
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			default:
				break;
		}
	}
}
