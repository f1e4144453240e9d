package app.messenger.client.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.core.AppState;
import app.telvivex.db.DatabaseUtil;
import app.util.Logger;

import msg.cache.CachedMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;

/**
 * The messages waiting for the server's acknowledgement (MsgCache), one row each in the
 * messagecache table (schema in app.aeskey.db.Schema), for the signed-in account.
 */
public class MessageCacheTable {

	public static final String TABLE = "messagecache";
	private static final String TAG = "MessageCacheTable";

	private static SQLiteDatabase db() {
		return DatabaseUtil.getHelper(null).getWritableDatabase();
	}

	public static long insert(long cachedAt, long msgId, int sessionId, CachedMessage cached, byte[] extra) {
		ContentValues v = new ContentValues();
		v.put("authorityId", AppState.getInstance().getUserId());
		v.put("cachedAt", cachedAt);
		v.put("msgId", msgId);
		v.put("sessionId", sessionId);
		v.put("chatType", cached.chatType);
		v.put("targetId", cached.targetId);
		v.put("groupId", cached.groupId);
		v.put("sendFlags", cached.sendFlags);
		v.put("retryCount", cached.retryCount);
		if (cached.message != null) {
			v.put("msgType", cached.message.enumMsgType);
			v.put("msgSubType", cached.message.msgSubType);
			v.put("content", cached.message.pUTF8_Content);
			v.put("meta", cached.message.pUTF8_Meta);
		}
		v.put("extra", extra);
		try {
			return db().insert(TABLE, null, v);
		} catch (Exception e) {
			Logger.error(TAG, "insert: " + e.getMessage());
			return -1;
		}
	}

	/** The signed-in account's waiting messages, oldest first. */
	public static ArrayList<CachedMessage> loadAll() {
		ArrayList<CachedMessage> list = new ArrayList<CachedMessage>();
		Cursor c = null;
		try {
			c = db().query(TABLE, null, "authorityId = ?", new String[]{String.valueOf(AppState.getInstance().getUserId())},
					null, null, "cachedAt ASC");
			while (c.moveToNext()) {
				CachedMessage cached = new CachedMessage();
				cached.cachedAt = c.getLong(c.getColumnIndex("cachedAt"));
				cached.chatType = c.getInt(c.getColumnIndex("chatType"));
				cached.targetId = c.getLong(c.getColumnIndex("targetId"));
				cached.groupId = c.getInt(c.getColumnIndex("groupId"));
				cached.sendFlags = c.getInt(c.getColumnIndex("sendFlags"));
				cached.retryCount = c.getInt(c.getColumnIndex("retryCount"));
				DtMessage message = new DtMessage();
				message.msgId = c.getLong(c.getColumnIndex("msgId"));
				message.enumMsgType = c.getInt(c.getColumnIndex("msgType"));
				message.msgSubType = c.getInt(c.getColumnIndex("msgSubType"));
				message.pUTF8_Content = c.getBlob(c.getColumnIndex("content"));
				message.msgContentLen = message.pUTF8_Content == null ? 0 : message.pUTF8_Content.length;
				message.pUTF8_Meta = c.getBlob(c.getColumnIndex("meta"));
				message.msgMetaLen = message.pUTF8_Meta == null ? 0 : message.pUTF8_Meta.length;
				cached.message = message;
				list.add(cached);
			}
		} catch (Exception e) {
			Logger.error(TAG, "loadAll: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** The message was sent again at the time. */
	public static void updateCachedAt(long cachedAt, long msgId) {
		ContentValues v = new ContentValues();
		v.put("cachedAt", cachedAt);
		try {
			db().update(TABLE, v, "msgId = ?", new String[]{String.valueOf(msgId)});
		} catch (Exception e) {
			Logger.error(TAG, "updateCachedAt: " + e.getMessage());
		}
	}

	public static void deleteByMsgId(long msgId) {
		delete("msgId = ?", msgId);
	}

	/** Deletes the account's waiting messages. */
	public static void deleteByUserId(long userId) {
		delete("authorityId = ?", userId);
	}

	private static void delete(String where, long arg) {
		try {
			db().delete(TABLE, where, new String[]{String.valueOf(arg)});
		} catch (Exception e) {
			Logger.error(TAG, "delete: " + e.getMessage());
		}
	}
}
