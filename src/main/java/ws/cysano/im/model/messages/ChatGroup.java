package ws.cysano.im.model.messages;

import android.database.Cursor;

import java.io.Serializable;

import app.core.callback.LocalCrypto;

/**
 * A chat session: with one friend, a private number or a group (a "circle"). groupId and
 * groupOwnerId are the ids the messages are addressed with, as text.
 */
public class ChatGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Row id of the session. */
	public int id;
	public int rowId;
	/** 0 one-to-one, other values groups and private-number sessions. */
	public int groupType;
	public int sessionType;
	public String groupId;
	public String groupOwnerId;
	public String groupName;
	/** The group's name as its members see it. */
	public String title;
	public long circleId;
	public long creatorId;
	public int authorityId;
	public int lastLockLevel;
	public int lastLockTime;
	/** 1 deletes a sent message at the peer too. */
	public int synchronizedDelete;
	public int isReadAlertReceivedShow;
	public int sendOriginalPhoto;
	public String backgroudPhoto;
	/** Walkie-talkie send times and counts, as JSON text (column data5). */
	public String vnSendTimeAndCount;
	/** The draft left in the input (column data3, stored encrypted with the account id). */
	public String unsendMsg;

	public ChatGroup() {
	}

	public ChatGroup(int id, int groupType, String groupId, String groupOwnerId, int authorityId) {
		this.id = id;
		this.rowId = id;
		this.groupType = groupType;
		this.groupId = groupId;
		this.groupOwnerId = groupOwnerId;
		this.authorityId = authorityId;
	}

	/**
	 * Reads the session's columns present in the cursor. In a cursor joined with messages the
	 * session's id is in chatGroupId, as _id is the message's.
	 */
	public ChatGroup(Cursor cursor) {
		if (cursor.getColumnIndex("chatGroupId") >= 0) {
			id = getInt(cursor, "chatGroupId");
		} else if (cursor.getColumnIndex("_id") >= 0) {
			id = getInt(cursor, "_id");
		} else {
			id = getInt(cursor, "id");
		}
		rowId = id;
		groupType = getInt(cursor, "groupType");
		sessionType = getInt(cursor, "sessionType");
		groupId = getString(cursor, "groupId");
		groupOwnerId = getString(cursor, "groupOwnerId");
		groupName = getString(cursor, "groupName");
		title = getString(cursor, "title");
		circleId = getLong(cursor, "circleId");
		creatorId = getLong(cursor, "creatorId");
		authorityId = getInt(cursor, "authorityId");
		lastLockLevel = getInt(cursor, "lastLockLevel");
		lastLockTime = getInt(cursor, "lastLockTime");
		synchronizedDelete = getInt(cursor, "synchronizedDelete");
		isReadAlertReceivedShow = getInt(cursor, "isReadAlertReceivedShow");
		sendOriginalPhoto = getInt(cursor, "sendOriginalPhoto");
		backgroudPhoto = getString(cursor, "backgroudPhoto");
		vnSendTimeAndCount = getString(cursor, "data5");
		String draft = getString(cursor, "unsendMsg");
		if (draft != null && draft.length() > 0) {
			unsendMsg = new LocalCrypto().decryptTextWithId(draft, authorityId);
		}
	}

	private static int getInt(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index >= 0 ? cursor.getInt(index) : 0;
	}

	private static long getLong(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index >= 0 ? cursor.getLong(index) : 0;
	}

	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index >= 0 ? cursor.getString(index) : null;
	}
}
