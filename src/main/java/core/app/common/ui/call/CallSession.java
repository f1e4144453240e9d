package core.app.common.ui.call;

import app.call.listeners.CallPlusManager;
import ws.cysano.im.model.friends.Friend;

/**
 * The call being set up (CallPlusManager): the friend being called.
 */
public class CallSession extends CallPlusManager {

	/** Forgets the previous call's tag and friend. */
	public static void reset() {
		getInstance();
		callTag = null;
		currentFriend = null;
	}

	public static void setFriend(Friend friend) {
		setCurrentFriend(friend);
	}
}
