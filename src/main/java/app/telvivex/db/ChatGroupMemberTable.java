package app.telvivex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.chat.ChatGroupMember;
import app.util.Logger;

/** The senders seen in each group chat, one row each in the chatgroupmember table. */
public class ChatGroupMemberTable {

	public static final String TABLE = "chatgroupmember";
	private static final String TAG = "ChatGroupMemberTable";

	private static SQLiteDatabase db() {
		return DatabaseUtil.getHelper(null).getWritableDatabase();
	}

	public static ChatGroupMember getMember(long userId, int chatGroupId) {
		Cursor c = null;
		try {
			c = db().query(TABLE, null, "userId = ? AND chatGroupId = ?",
					new String[]{String.valueOf(userId), String.valueOf(chatGroupId)}, null, null, null);
			return c.moveToFirst() ? new ChatGroupMember(c) : null;
		} catch (Exception e) {
			Logger.error(TAG, "getMember: " + e.getMessage());
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** Stores the member; sets its id. */
	public static long saveMember(ChatGroupMember member) {
		ContentValues v = new ContentValues();
		v.put("chatGroupId", member.chatGroupId);
		v.put("userId", member.userId);
		v.put("kexinId", member.kexinId);
		try {
			member.id = db().insert(TABLE, null, v);
		} catch (Exception e) {
			Logger.error(TAG, "saveMember: " + e.getMessage());
		}
		return member.id;
	}
}
