package app.common.base.ui.friends;

import ws.cysano.im.ui.friends.AddFriendActivity;

/**
 * Prepares an invite off the main thread: the invite id is made and handed to the screen's
 * handler as message 1, where the invite text is shared through the installed messaging channel (WhatsApp).
 */
public class WhatsAppCheckRunnable implements Runnable {

	public final AddFriendActivity activity;

	public WhatsAppCheckRunnable(AddFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.sendDeviceIdMessage(1);
	}
}
