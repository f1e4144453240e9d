package core.app.common.data.sync;

import android.content.Context;

import app.broadcast.BroadcastActions;
import app.core.AppState;

/**
 * Tells the friend screens that a friend was added on this device, so their lists are read again.
 */
public class FriendSync {

	public static void onFriendAdded(long userId) {
		Context context = AppState.getInstance().getContext();
		if (context != null) {
			BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateFriendsData, context);
		}
	}
}
