package core.app.common.db;

import android.content.Context;

import app.telvivex.db.FriendDbHelper;

import ws.cysano.im.model.friends.Friend;

/** Friend lookups on the friend table (FriendDbHelper). */
public class FriendDb {

	public static Friend getFriendByUserId(long userId, Context context) {
		return FriendDbHelper.getFriendByUserId(userId, context);
	}
}
