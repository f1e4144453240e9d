package lib.app.core.service.vnumber.call;

import android.os.Handler;
import android.os.Message;

import app.pstn.call.PstnMessageHandler;

/**
 * Tells the private call screen (through PstnMessageHandler's handler, what 21010) that the call
 * could not be placed: arg1 6 for a failure, 5 when the number is blocked.
 */
public class CallFailureNotifier {

	public void notifyCallFailed() {
		post(6);
	}

	/** The account has not enough credit: the call fails. */
	public void notifyNeedRecharge() {
		post(6);
	}

	public void notifyNumberBlocked() {
		post(5);
	}

	private static void post(int event) {
		Handler handler = PstnMessageHandler.handler;
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = 21010;
			msg.arg1 = event;
			handler.sendMessage(msg);
		}
	}
}
