package app.group.session;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

import app.util.Logger;
import core.app.common.data.sync.FriendSync;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.service.IJucoreServiceCallback;

/**
 * The friend commands that reach the device as messages (type 10): an invite (65, sent by
 * AutoInviteSender), and the answer to one this device sent: accepted (66) or refused (67). The
 * sender's profile comes from the meta; the service callback does the rest, and the friend
 * screens read their lists again once a friend is added.
 */
public class CommandMessageHandler {

	private static final String TAG = "CommandMessageHandler";

	public static void handle(Context context, IncomingMessage incoming, IJucoreServiceCallback callback) {
		DtMessage message = incoming.msg;
		if (message == null || message.enumMsgType != AutoInviteSender.MSG_TYPE || callback == null) {
			return;
		}
		Friend friend = readFriend(incoming);
		String from = String.valueOf(friend.userId);
		switch (message.msgSubType) {
			case AutoInviteSender.SUBTYPE_INVITE:
				friend.isInviteFriend = true;
				friend.additionalMsg = text(message.pUTF8_Content);
				callback.newFriendInviteIn(from, friend);
				break;
			case 66:
				callback.newFriendInviteResponse(from, true, friend);
				FriendSync.onFriendAdded(friend.userId);
				break;
			case 67:
				callback.newFriendInviteResponse(from, false, friend);
				break;
			default:
				Logger.info(TAG, "friend command not handled: " + message.msgSubType);
				break;
		}
	}

	/** The sender as a friend: ids from the message, name, number and key from its meta. */
	private static Friend readFriend(IncomingMessage incoming) {
		Friend friend = new Friend();
		if (incoming.fromUser != null) {
			friend.userId = incoming.fromUser.userID;
			friend.kID = incoming.fromUser.publicUserId;
			friend.nickName = incoming.fromUser.displayName == null ? "" : incoming.fromUser.displayName;
		}
		String meta = text(incoming.msg.pUTF8_Meta);
		if (meta.length() == 0) {
			return friend;
		}
		try {
			JSONObject json = new JSONObject(meta);
			friend.userId = json.optLong("userId", friend.userId);
			friend.kID = json.optLong("publicUserId", friend.kID);
			friend.publicUserID = friend.kID;
			friend.nickName = json.optString("fullName", friend.nickName);
			friend.number = json.optString("phone", friend.number);
			String key = json.optString("value", "");
			if (key.length() > 0) {
				friend.publicKey = key;
			}
		} catch (JSONException e) {
			Logger.error(TAG, "bad friend command meta: " + e.getMessage());
		}
		return friend;
	}

	/** UTF-8 text of a NUL-terminated byte field ("" for none). */
	private static String text(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		int len = 0;
		while (len < bytes.length && bytes[len] != 0) {
			len++;
		}
		try {
			return new String(bytes, 0, len, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes, 0, len);
		}
	}
}
