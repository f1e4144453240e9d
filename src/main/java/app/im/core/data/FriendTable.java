package app.im.core.data;

import android.content.Context;

import java.util.ArrayList;

import app.telvivex.db.FriendDbHelper;

import ws.cysano.im.model.friends.Friend;

/** The stored friends of an account, as FriendDbHelper keeps them. */
public class FriendTable {

	public static ArrayList<Friend> getFriendsByAuthorityId(int authorityId, Context context) {
		return FriendDbHelper.getFriendsOf(authorityId, context);
	}
}
