package app.telvivex.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

import app.chat.secretary.ui.SecretaryItem;
import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.util.DateFormats;
import app.util.Logger;

/**
 * The messages of the app's secretary (its assistant in the chat list), one row each in the
 * secretary table (schema in app.aeskey.db.Schema): messageId (the time it was added, in ms),
 * the shown time, the text (encrypted with the account's id), its type and number, readFlag (0
 * unread) and pre2 (-1 once the user deleted it). Also clears the account's chats.
 */
public class ChatStore {

	public static final String TABLE = "secretary";
	private static final String TAG = "ChatStore";
	private static final String SHOWN = "authorityId = ? AND (pre2 IS NULL OR pre2 != -1)";

	private static SQLiteDatabase db(Context context) {
		return DatabaseUtil.getHelper(context).getWritableDatabase();
	}

	private static String account() {
		return String.valueOf(AppState.getInstance().getUserId());
	}

	/** Adds a secretary message for the account; returns its messageId. */
	public static long insertSecretaryMessage(Context context, String content, int level, int readFlag, int type,
			String number) {
		int authority = AppState.getInstance().getUserId();
		long messageId = System.currentTimeMillis();
		ContentValues v = new ContentValues();
		v.put("messageId", messageId);
		v.put("authorityId", authority);
		v.put("time", DateFormats.nowDateTime());
		v.put("content", new LocalCrypto().encryptTextWithId(content, authority));
		v.put("level", level);
		v.put("readFlag", readFlag);
		v.put("type", type);
		v.put("number", number);
		try {
			return db(context).insert(TABLE, null, v) > 0 ? messageId : 0;
		} catch (Exception e) {
			Logger.error(TAG, "insertSecretaryMessage: " + e.getMessage());
			return 0;
		}
	}

	public static long insertMessage(Context context, String content, int level, int readFlag, int type,
			String number) {
		return insertSecretaryMessage(context, content, level, readFlag, type, number);
	}

	/** The account's secretary messages, oldest first. */
	public static ArrayList<SecretaryItem> loadSecretaryItems(Context context) {
		ArrayList<SecretaryItem> list = new ArrayList<SecretaryItem>();
		Cursor c = null;
		LocalCrypto crypto = new LocalCrypto();
		try {
			c = db(context).query(TABLE, null, SHOWN, new String[]{account()}, null, null, "messageId ASC");
			while (c.moveToNext()) {
				SecretaryItem item = new SecretaryItem(c.getString(c.getColumnIndex("time")),
						crypto.decryptTextWithId(c.getString(c.getColumnIndex("content")),
								c.getInt(c.getColumnIndex("authorityId"))));
				item.messageId = c.getLong(c.getColumnIndex("messageId"));
				item.bubbleWidth = c.getInt(c.getColumnIndex("bubbleWidth"));
				item.bubbleHeight = c.getInt(c.getColumnIndex("bubbleHeight"));
				item.hint = c.getString(c.getColumnIndex("number"));
				item.extra = c.getInt(c.getColumnIndex("type"));
				list.add(item);
			}
		} catch (Exception e) {
			Logger.error(TAG, "loadSecretaryItems: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	public static ArrayList<SecretaryItem> loadSecretaries(Context context) {
		return loadSecretaryItems(context);
	}

	/** The account's newest secretary message, or null. */
	public static SecretaryItem getSecretaryItem(Context context) {
		ArrayList<SecretaryItem> list = loadSecretaryItems(context);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	public static int getSecretaryCount(Context context) {
		return count(context, "");
	}

	public static int getUnreadSecretaryCount(Context context) {
		return count(context, " AND readFlag = 0");
	}

	public static int getUnreadCount(Context context) {
		return getUnreadSecretaryCount(context);
	}

	private static int count(Context context, String condition) {
		Cursor c = null;
		try {
			c = db(context).rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE " + SHOWN + condition,
					new String[]{account()});
			return c.moveToFirst() ? c.getInt(0) : 0;
		} catch (Exception e) {
			Logger.error(TAG, "count: " + e.getMessage());
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** The account's secretary messages were read. */
	public static void markSecretaryRead(Context context) {
		ContentValues v = new ContentValues();
		v.put("readFlag", 1);
		update(context, v, "authorityId = ?", account());
	}

	/** Sets a column (pre2 -1: deleted) of the message. */
	public static void deleteSecretaryItem(Context context, long messageId, int value, String column) {
		ContentValues v = new ContentValues();
		v.put(column, value);
		update(context, v, "messageId = ?", String.valueOf(messageId));
	}

	/** Writes the shown size of the message's bubble. */
	public static void updateSecretaryItem(Context context, SecretaryItem item) {
		ContentValues v = new ContentValues();
		v.put("bubbleWidth", item.bubbleWidth);
		v.put("bubbleHeight", item.bubbleHeight);
		update(context, v, "messageId = ?", String.valueOf(item.messageId));
	}

	private static void update(Context context, ContentValues v, String where, String... args) {
		try {
			db(context).update(TABLE, v, where, args);
		} catch (Exception e) {
			Logger.error(TAG, "update: " + e.getMessage());
		}
	}

	private static void delete(Context context, String table, String where, String... args) {
		try {
			db(context).delete(table, where, args);
		} catch (Exception e) {
			Logger.error(TAG, "delete: " + e.getMessage());
		}
	}

	/** Deletes the account's secretary messages. */
	public static void deleteSecretaryMessages(Context context) {
		delete(context, TABLE, "authorityId = ?", account());
	}

	public static void clear(Context context) {
		deleteSecretaryMessages(context);
	}

	/** Deletes the account's chat messages and secretary messages; the sessions stay. */
	public static void clearChatHistory(Context context) {
		delete(context, ChatGroupMessageTable.TABLE, "authorityId = ?", account());
		deleteSecretaryMessages(context);
	}

	/** Deletes the account's sessions with their messages, and its secretary messages. */
	public static void clearAll(Context context) {
		ChatGroupDao.deleteChatGroups(context, AppState.getInstance().getUserId());
		deleteSecretaryMessages(context);
	}

	/** Hides the keyboard of the activity's focused view. */
	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (focus != null && manager != null) {
			manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
