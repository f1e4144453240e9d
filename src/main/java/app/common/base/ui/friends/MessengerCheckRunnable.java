package app.common.base.ui.friends;

import ws.cysano.im.ui.friends.AddFriendActivity;

/**
 * Prepares an invite off the main thread: the invite id is made and handed to the screen's
 * handler as message 2, where the invite text is sent to Messenger.
 */
public class MessengerCheckRunnable implements Runnable {

	public final AddFriendActivity activity;

	public MessengerCheckRunnable(AddFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.sendDeviceIdMessage(2);
	}
}
