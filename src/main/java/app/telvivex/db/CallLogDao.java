/*
 * Reads and writes rows of the calllog SQLite table, mapping each row to and from a CallRecord.
 * Every method gets the database through DatabaseUtil.getHelper, runs one insert, update, delete
 * or query, and passes the database and any cursor to DatabaseUtil.closeResources in a finally
 * block, so no handle is kept between calls. Exceptions are printed and swallowed, so callers get
 * a default result instead of an error: 0, false, null or a list that may be partial. Rows are
 * split by authorityId and by isVoipCall, and getCallLogs resolves names from the phone contact
 * list for isVoipCall 0 and from FriendManager for isVoipCall 1.
 */
package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.core.AppState;
import app.core.call.CallRecord;
import app.contact.data.Contact;
import app.contact.data.ContactList;
import app.group.session.FriendManager;
import app.core.AlertHelper;
import ws.cysano.im.model.friends.Friend;

/**
 * Holds only static methods and no fields, so each call opens and closes its own database handle.
 */
public class CallLogDao {
	/**
	 * Writes one row from record and returns what SQLiteDatabase.insert returns: the new row id,
	 * or -1 on failure. It returns 0 when record or context is null, or when building the values
	 * throws. Column names differ from field names: contactId takes sessionId, callTime takes
	 * status, kId takes friendId, isMissedCall takes direction, authorityId takes chargeMode,
	 * isVoipCall takes state and hasRead takes unreadFlag. The readers below apply the same
	 * mapping in reverse.
	 */
	public static long insertCallLog(CallRecord record, Context context) {
		if (record == null || context == null)
			return 0;
		AlertHelper.prepare();
		// getHelper is called before the static helper field is read. Every method here that reads
		// DatabaseUtil.helper directly keeps this order.
		DatabaseUtil.getHelper(context);
		SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
		long count = 0;
		ContentValues values = new ContentValues();
		try {
			values.put("contactId", record.sessionId);
			values.put("callDate", record.timestamp);
			values.put("callTime", record.status);
			values.put("kId", record.friendId);
			values.put("callType", record.callType);
			values.put("isMissedCall", record.direction);
			values.put("phoneNumber", record.phoneNumber);
			values.put("authorityId", record.chargeMode);
			values.put("isVoipCall", record.state);
			values.put("hasRead", record.unreadFlag);
			count = db.insert("calllog", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(db, null);
		}
		return count;
	}

	/**
	 * Rewrites only callTime, isMissedCall and authorityId, from status, direction and chargeMode,
	 * on the row whose id equals record.recordId; all other columns keep their stored values.
	 * Example: recordId 12 builds the condition id=12, and the method returns true only if that
	 * row exists. Unlike insertCallLog there is no null guard, so record and context must be
	 * non-null.
	 */
	public static boolean updateCallLog(CallRecord record, Context context) {
		DatabaseUtil.getHelper(context);
		SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		int result = 0;
		try {
			values.put("callTime", record.status);
			values.put("isMissedCall", record.direction);
			values.put("authorityId", record.chargeMode);
			// The transaction is opened inside try, and endTransaction in finally commits only if
			// setTransactionSuccessful was reached. If update throws, the change is rolled back.
			db.beginTransaction();
			result = db.update("calllog", values, "id=" + record.recordId, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			DatabaseUtil.closeResources(db, null);
		}
		// Returns false when no row matched or the update threw.
		return result > 0;
	}

	/**
	 * Returns every row whose authorityId equals chargeMode, in whatever order SQLite yields
	 * (there is no ORDER BY), each with displayName resolved where possible. A failure part way
	 * stops the loop, and the catch returns the records already added, so the list may be partial
	 * but is never null.
	 */
	public static LinkedList<CallRecord> getCallLogs(Context context, int chargeMode) {
		AppState appState = AppState.getInstance(context);
		ContactList contactList = appState.getPhoneNumbers();
		FriendManager friendManager = appState.getFriends();
		LinkedList<CallRecord> list = new LinkedList<CallRecord>();
		Cursor cursor = null;
		SQLiteDatabase writableDatabase = null;
		try {
			DatabaseUtil.getHelper(context);
			writableDatabase = DatabaseUtil.helper.getWritableDatabase();
			// chargeMode + "" turns the int into bind-argument text; for example 2 becomes "2".
			cursor = writableDatabase.rawQuery("select * from calllog where authorityId = ? ", new String[] { chargeMode + "" });
			if (cursor != null) {
				// Column indexes are looked up once, before the loop, and reused for every row.
				int id_id = cursor.getColumnIndex("id");
				int contactId_id = cursor.getColumnIndex("contactId");
				int callDate_id = cursor.getColumnIndex("callDate");
				int callTime_id = cursor.getColumnIndex("callTime");
				int callType_id = cursor.getColumnIndex("callType");
				int phoneNumber_id = cursor.getColumnIndex("phoneNumber");
				int isMissedCall_id = cursor.getColumnIndex("isMissedCall");
				int isVoipCall_id = cursor.getColumnIndex("isVoipCall");
				int kId_id = cursor.getColumnIndex("kId");
				int authorityId_id = cursor.getColumnIndex("authorityId");
				while (cursor.moveToNext()) {
					CallRecord record = new CallRecord();
					record.recordId = cursor.getInt(id_id);
					record.sessionId = cursor.getInt(contactId_id);
					record.timestamp = cursor.getString(callDate_id);
					record.status = cursor.getString(callTime_id);
					record.callType = cursor.getInt(callType_id);
					record.phoneNumber = cursor.getString(phoneNumber_id);
					record.direction = cursor.getInt(isMissedCall_id);
					record.state = cursor.getInt(isVoipCall_id);
					record.friendId = cursor.getInt(kId_id);
					record.chargeMode = cursor.getInt(authorityId_id);
					// isVoipCall decides where the name comes from. 0 looks up the phone contact
					// by contactId; 1 looks up the friend by kId and also copies its phoId into
					// connectTime. Any other value, or a lookup that returns null, leaves
					// displayName unset. Only the 0 branch sets syncState to 1.
					if (record.state == 0) {
						record.syncState = 1;
						// The id goes through its decimal text to an int, so a sessionId outside
						// int range throws NumberFormatException; that exception ends the loop
						// through the outer catch.
						Contact contact = contactList.getById(Integer.valueOf(record.sessionId + "").intValue());
						if (contact != null) {
							record.displayName = contact.displayName;
						}
					} else if (record.state == 1) {
						Friend friend = friendManager.findFriend(record.friendId);
						if (friend != null) {
							record.displayName = friend.getName();
							record.connectTime = friend.phoId;
						}
					}
					list.add(record);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(writableDatabase, cursor);
		}
		return list;
	}

	/**
	 * Returns the first isVoipCall 1 row for the given kId and authorityId, ordered by callDate
	 * descending, or null when none match or the query throws. Only id, callDate, callTime,
	 * callType and isMissedCall are copied; no other field of the returned record is set here.
	 */
	public static CallRecord getLatestVoipCall(long kId, int authorityId, Context context) {
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getReadableDatabase();
		Cursor cursor = null;
		CallRecord record = null;
		try {
			// The sort is on the stored callDate values, so the first row is the one with the
			// largest callDate under SQLite's comparison for that column.
			cursor = db.query("calllog", null, "kId = ? and authorityId = ? and isVoipCall = ? ", new String[] { kId + "", authorityId + "", "1" }, null, null, "callDate desc");
			if (cursor != null) {
				int id_id = cursor.getColumnIndex("id");
				int callDate_id = cursor.getColumnIndex("callDate");
				int callTime_id = cursor.getColumnIndex("callTime");
				int callType_id = cursor.getColumnIndex("callType");
				int isMissedCall_id = cursor.getColumnIndex("isMissedCall");

				if (cursor.moveToFirst()) {
					record = new CallRecord();
					record.recordId = cursor.getInt(id_id);
					record.timestamp = cursor.getString(callDate_id);
					record.status = cursor.getString(callTime_id);
					record.callType = cursor.getInt(callType_id);
					record.direction = cursor.getInt(isMissedCall_id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(db, cursor);
		}
		return record;
	}

	/**
	 * Lists one row per kId among isVoipCall 1 rows for authorityId, filling displayName and
	 * connectTime from FriendManager when the friend is found. Example: rows with kId 5, 5 and 9
	 * give two records, one for 5 and one for 9.
	 */
	public static LinkedList<CallRecord> getRecentVoipCalls(Context context, int authorityId) {
		AppState appState = AppState.getInstance(context);
		LinkedList<CallRecord> list = new LinkedList<CallRecord>();
		FriendManager friendManager = appState.getFriends();
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getReadableDatabase();
		Cursor cursor = null;
		try {
			// GROUP BY and ORDER BY are written inside the selection string because query places
			// the selection after WHERE. The groupBy and orderBy parameters are passed as null so
			// those clauses are not added a second time.
			cursor = db.query("calllog", null, "authorityId = ? and isVoipCall = ?  group by kId order by id desc ", new String[] { authorityId + "", "1" }, null, null, null);
			int id_id = cursor.getColumnIndex("id");
			int kId_id = cursor.getColumnIndex("kId");
			int callDate_id = cursor.getColumnIndex("callDate");
			int callTime_id = cursor.getColumnIndex("callTime");
			int callType_id = cursor.getColumnIndex("callType");
			int isMissedCall_id = cursor.getColumnIndex("isMissedCall");
			int phoneNumber_id = cursor.getColumnIndex("phoneNumber");
			int isVoipCall_id = cursor.getColumnIndex("isVoipCall");
			int contactId_id = cursor.getColumnIndex("contactId");
			int authorityId_id = cursor.getColumnIndex("authorityId");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					CallRecord record = new CallRecord();
					record.recordId = cursor.getInt(id_id);
					record.friendId = cursor.getInt(kId_id);
					record.timestamp = cursor.getString(callDate_id);
					record.status = cursor.getString(callTime_id);
					record.callType = cursor.getInt(callType_id);
					record.direction = cursor.getInt(isMissedCall_id);
					record.phoneNumber = cursor.getString(phoneNumber_id);
					record.state = cursor.getInt(isVoipCall_id);
					record.sessionId = cursor.getInt(contactId_id);
					record.chargeMode = cursor.getInt(authorityId_id);

					Friend friend = friendManager.findFriend(record.friendId);
					if (friend != null) {
						record.displayName = friend.getName();
						record.connectTime = friend.phoId;
					}

					list.add(record);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(db, cursor);
		}
		return list;
	}

	/**
	 * Returns unread missed rows with isVoipCall 0 for the given authorityId, in no set order. The
	 * condition hasRead != 1 matches 0 or any value other than 1, but not NULL, because a
	 * comparison with NULL is never true in SQL.
	 */
	public static List<CallRecord> getUnreadMissedCalls(Context context, int authorityId) {
		List<CallRecord> list = new ArrayList<CallRecord>();
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("calllog", null, "isMissedCall = ? and authorityId = ? and isVoipCall = ? and hasRead != ?", new String[] { "1", authorityId + "", "0", "1" }, null, null, null);
			if (cursor != null) {
				int id_id = cursor.getColumnIndex("id");
				int contactId_id = cursor.getColumnIndex("contactId");
				int callDate_id = cursor.getColumnIndex("callDate");
				int callTime_id = cursor.getColumnIndex("callTime");
				int callType_id = cursor.getColumnIndex("callType");
				int phoneNumber_id = cursor.getColumnIndex("phoneNumber");
				int isMissedCall_id = cursor.getColumnIndex("isMissedCall");
				int isVoipCall_id = cursor.getColumnIndex("isVoipCall");
				int kId_id = cursor.getColumnIndex("kId");
				while (cursor.moveToNext()) {
					CallRecord record = new CallRecord();
					record.recordId = cursor.getInt(id_id);
					record.friendId = cursor.getInt(kId_id);
					record.timestamp = cursor.getString(callDate_id);
					record.status = cursor.getString(callTime_id);
					record.callType = cursor.getInt(callType_id);
					record.direction = cursor.getInt(isMissedCall_id);
					record.phoneNumber = cursor.getString(phoneNumber_id);
					record.state = cursor.getInt(isVoipCall_id);
					// contactId is read with getLong here, while the other readers use getInt.
					record.sessionId = cursor.getLong(contactId_id);
					list.add(record);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(db, cursor);
		}
		return list;
	}

	/**
	 * Works like getUnreadMissedCalls but for isVoipCall 1 rows, and leaves out rows whose kId is
	 * 0. contactId and authorityId are not read, so sessionId and chargeMode are not set on these
	 * records.
	 */
	public static List<CallRecord> getUnreadMissedVoipCalls(Context context, int authorityId) {
		List<CallRecord> list = new ArrayList<CallRecord>();
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("calllog", null, "isMissedCall = ? and authorityId = ? and isVoipCall = ? and hasRead != ? and kId != ? ", new String[] { "1", authorityId + "", "1", "1", "0" }, null, null, null);
			if (cursor != null) {
				int id_id = cursor.getColumnIndex("id");
				int callDate_id = cursor.getColumnIndex("callDate");
				int callTime_id = cursor.getColumnIndex("callTime");
				int callType_id = cursor.getColumnIndex("callType");
				int phoneNumber_id = cursor.getColumnIndex("phoneNumber");
				int isMissedCall_id = cursor.getColumnIndex("isMissedCall");
				int isVoipCall_id = cursor.getColumnIndex("isVoipCall");
				int kId_id = cursor.getColumnIndex("kId");
				while (cursor.moveToNext()) {
					CallRecord record = new CallRecord();
					record.recordId = cursor.getInt(id_id);
					record.friendId = cursor.getInt(kId_id);
					record.timestamp = cursor.getString(callDate_id);
					record.status = cursor.getString(callTime_id);
					record.callType = cursor.getInt(callType_id);
					record.direction = cursor.getInt(isMissedCall_id);
					record.phoneNumber = cursor.getString(phoneNumber_id);
					record.state = cursor.getInt(isVoipCall_id);
					list.add(record);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(db, cursor);
		}
		return list;
	}

	/**
	 * Counts the rows getUnreadMissedVoipCalls would return, using the same selection, through
	 * Cursor.getCount instead of building records. It returns 0 on failure.
	 */
	public static int getUnreadMissedCount(Context context, int authorityId) {
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getReadableDatabase();
		Cursor cursor = null;
		int result = 0;
		try {
			cursor = db.query("calllog", null, "isMissedCall = ? and authorityId = ? and isVoipCall = ? and hasRead != ? and kId != ? ", new String[] { "1", authorityId + "", "1", "1", "0" }, null, null, null);
			if (cursor != null)
				result = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(db, cursor);
		}
		return result;
	}

	/**
	 * Reports whether at least one unread missed isVoipCall 1 row exists for authorityId. Its
	 * selection has no kId != 0 condition, so a row with kId 0 makes this true even when
	 * getUnreadMissedCount returns 0.
	 */
	public static boolean hasUnreadMissedCalls(Context context, int authorityId) {
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getReadableDatabase();
		Cursor cursor = null;
		boolean hasMissedCalls = false;

		try {
			// The trailing limit 1 inside the selection caps the result at one row, which is all
			// the moveToFirst check needs.
			cursor = db.query("calllog", null, "isMissedCall = ? and authorityId = ? and isVoipCall = ? and hasRead != ? limit 1 ", new String[] { "1", authorityId + "", "1", "1" }, null, null, null);

			// The early return still runs the finally block, so the database is closed on this
			// path as well.
			if (cursor == null) {
				return false;
			}

			if (cursor.moveToFirst()) {
				hasMissedCalls = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(db, cursor);
		}
		return hasMissedCalls;
	}

	/**
	 * Deletes every isVoipCall 0 row for authorityId. true means at least one row was removed;
	 * false covers both no match and a thrown exception.
	 */
	public static boolean deleteNonVoipCalls(Context context, int authorityId) {
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
		int result = 0;
		try {
			result = db.delete("calllog", "authorityId = ? and isVoipCall = ? ", new String[] { authorityId + "", "0" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(db, null);
		}
		return result > 0;
	}

	/**
	 * Lists one row per kId among isVoipCall 1 rows for authorityId whose callType is 1 or 4 and
	 * whose callTime is exactly Declined or missed. SQLite's default comparison is case-sensitive,
	 * and missed is the same lower-case text that convertDeclinedToMissed writes. Example: a row
	 * with callType 4 and callTime missed is included; a row with callType 2 is not.
	 */
	public static LinkedList<CallRecord> getDeclinedOrMissedCalls(Context context, int authorityId) {
		AppState appState = AppState.getInstance(context);
		LinkedList<CallRecord> list = new LinkedList<CallRecord>();
		FriendManager friendManager = appState.getFriends();
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db
					.query("calllog", null, "authorityId = ? and isVoipCall = ? and ( callType = ? or callType = ? ) and ( callTime = ? or callTime = ? )  group by kId order by id desc ",
							new String[] { authorityId + "", "1", "1", "4", "Declined", "missed" }, null, null, null);

			int id_id = cursor.getColumnIndex("id");
			int kId_id = cursor.getColumnIndex("kId");
			int callDate_id = cursor.getColumnIndex("callDate");
			int callTime_id = cursor.getColumnIndex("callTime");
			int callType_id = cursor.getColumnIndex("callType");
			int isMissedCall_id = cursor.getColumnIndex("isMissedCall");
			int phoneNumber_id = cursor.getColumnIndex("phoneNumber");
			int isVoipCall_id = cursor.getColumnIndex("isVoipCall");
			int contactId_id = cursor.getColumnIndex("contactId");
			int authorityId_id = cursor.getColumnIndex("authorityId");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					CallRecord record = new CallRecord();
					record.recordId = cursor.getInt(id_id);
					record.friendId = cursor.getInt(kId_id);
					record.timestamp = cursor.getString(callDate_id);
					record.status = cursor.getString(callTime_id);
					record.callType = cursor.getInt(callType_id);
					record.direction = cursor.getInt(isMissedCall_id);
					record.phoneNumber = cursor.getString(phoneNumber_id);
					record.state = cursor.getInt(isVoipCall_id);
					record.sessionId = cursor.getInt(contactId_id);
					record.chargeMode = cursor.getInt(authorityId_id);

					Friend friend = friendManager.findFriend(record.friendId);
					if (friend != null) {
						record.displayName = friend.getName();
						record.connectTime = friend.phoId;
					}

					list.add(record);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(db, cursor);
		}
		return list;
	}

	/**
	 * Removes every row with the given kId and authorityId, whatever its isVoipCall value.
	 */
	public static boolean deleteCallsByKId(long kId, int authorityId, Context context) {
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
		int result = 0;
		try {
			result = db.delete("calllog", "kId = ? and authorityId = ? ", new String[] { kId + "", authorityId + "" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(db, null);
		}
		return result > 0;
	}

	/**
	 * Removes all rows of one authorityId; deleteAllCalls, by contrast, removes rows of every
	 * authorityId.
	 */
	public static boolean deleteCallsByAuthority(Context context, int authorityId) {
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
		int result = 0;
		try {
			result = db.delete("calllog", "authorityId = ?", new String[] { authorityId + "" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(db, null);
		}
		return result > 0;
	}

	/**
	 * Sets hasRead to 1 on every missed row for contactId, across all authorityId and isVoipCall
	 * values, so those rows drop out of the hasRead != 1 queries above. Returns true when at least
	 * one row changed.
	 */
	public static boolean markMissedCallsReadByContact(Context context, long contactId) {
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getReadableDatabase();
		int result = 0;
		try {
			String whereClause = "isMissedCall = ? and contactId = ? ", whereArgs[] = new String[] { "1", contactId + "" };
			ContentValues values = new ContentValues();
			values.put("hasRead", 1);
			db.beginTransaction();
			result = db.update("calllog", values, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			DatabaseUtil.closeResources(db, null);
		}
		return result > 0;
	}

	/**
	 * Deletes isVoipCall 0 rows for one contactId within authorityId; VoIP rows for the same
	 * contact are kept.
	 */
	public static boolean deleteNonVoipCallsByContact(long sessionId, int authorityId, Context context) {
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
		int result = 0;
		try {
			result = db.delete("calllog", "contactId = ? and authorityId = ? and isVoipCall = ? ", new String[] { sessionId + "", authorityId + "", "0" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(db, null);
		}
		return result > 0;
	}

	/**
	 * Deletes rows that match contactId, phoneNumber and authorityId together. phoneNumber is
	 * compared with the stored text exactly, so a number formatted differently matches nothing.
	 */
	public static boolean deleteCallsByContactAndPhone(long sessionId, String text, int authorityId, Context context) {
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
		int result = 0;
		try {
			result = db.delete("calllog", "contactId = ? and phoneNumber = ? and authorityId = ? ", new String[] { sessionId + "", text, authorityId + "" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(db, null);
		}
		return result > 0;
	}

	/**
	 * Returns the row with the greatest callDate for contactId within authorityId, of either
	 * isVoipCall value, or null when none exists. Only id, contactId, callDate, callTime,
	 * callType, isMissedCall and phoneNumber are copied.
	 */
	public static CallRecord getLatestCallByContact(long sessionId, int authorityId, Context context) {
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getReadableDatabase();
		Cursor cursor = null;
		CallRecord record = null;
		try {
			cursor = db.query("calllog", null, "contactId = ? and authorityId = ? ", new String[] { sessionId + "", authorityId + "" }, null, null, "callDate desc");
			if (cursor != null) {
				int id_id = cursor.getColumnIndex("id");
				int contactId_id = cursor.getColumnIndex("contactId");
				int callDate_id = cursor.getColumnIndex("callDate");
				int callTime_id = cursor.getColumnIndex("callTime");
				int callType_id = cursor.getColumnIndex("callType");
				int phoneNumber_id = cursor.getColumnIndex("phoneNumber");
				int isMissedCall_id = cursor.getColumnIndex("isMissedCall");
				if (cursor.moveToFirst()) {
					record = new CallRecord();
					record.recordId = cursor.getInt(id_id);
					record.sessionId = cursor.getInt(contactId_id);
					record.timestamp = cursor.getString(callDate_id);
					record.status = cursor.getString(callTime_id);
					record.callType = cursor.getInt(callType_id);
					record.direction = cursor.getInt(isMissedCall_id);
					record.phoneNumber = cursor.getString(phoneNumber_id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(db, cursor);
		}
		return record;
	}

	/**
	 * Lists isVoipCall 0 rows for one contactId with no authorityId filter, so rows from every
	 * authorityId come back together. The list is created at the start of the try, so an empty
	 * list rather than null is returned when nothing matches.
	 */
	public static LinkedList<CallRecord> getNonVoipCallsByContact(long sessionId, Context context) {
		DatabaseUtil.getHelper(context);
		SQLiteDatabase db = DatabaseUtil.helper.getWritableDatabase();
		LinkedList<CallRecord> list = null;
		Cursor cursor = null;
		try {
			list = new LinkedList<CallRecord>();
			// sessionId is placed in the SQL text as its decimal digits; for example 42 gives
			// contactId = 42 and isVoipCall = 0.
			cursor = db.rawQuery("select * from calllog where contactId = " + sessionId + " and isVoipCall = " + "0", null);
			if (cursor != null) {
				int id_id = cursor.getColumnIndex("id");
				int contactId_id = cursor.getColumnIndex("contactId");
				int callDate_id = cursor.getColumnIndex("callDate");
				int callTime_id = cursor.getColumnIndex("callTime");
				int callType_id = cursor.getColumnIndex("callType");
				int phoneNumber_id = cursor.getColumnIndex("phoneNumber");

				while (cursor.moveToNext()) {
					CallRecord record = new CallRecord();
					record.recordId = cursor.getInt(id_id);
					record.sessionId = cursor.getInt(contactId_id);
					record.timestamp = cursor.getString(callDate_id);
					record.status = cursor.getString(callTime_id);
					record.callType = cursor.getInt(callType_id);
					record.phoneNumber = cursor.getString(phoneNumber_id);

					list.add(record);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(db, cursor);
		}
		return list;
	}

	/**
	 * Unlike the other delete methods, this returns the number of rows removed itself, or 0 when
	 * none matched or the delete threw.
	 */
	public static int deleteCallById(long callId, Context context) {
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getWritableDatabase();
		int result = 0;
		try {
			result = db.delete("calllog", "id = ?", new String[] { callId + "" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(db, null);
		}
		return result;
	}

	/**
	 * Lists missed isVoipCall 0 rows for authorityId whose kId is not 0, newest callDate first. It
	 * tests hasRead = 0 rather than hasRead != 1, so a row with hasRead 2 appears in
	 * getUnreadMissedCalls but not here.
	 */
	public static List<CallRecord> getMissedNonVoipCalls(int authorityId, Context context) {
		List<CallRecord> list = new ArrayList<CallRecord>();
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db
					.query("calllog", null, "authorityId = ? and isMissedCall = ? and isVoipCall = ? and hasRead = ? and kId != ? ", new String[] { authorityId + "", "1", "0", "0", "0" },
							null, null, "callDate desc");
			if (cursor != null) {
				int id_id = cursor.getColumnIndex("id");
				int contactId_id = cursor.getColumnIndex("contactId");
				int callDate_id = cursor.getColumnIndex("callDate");
				int callTime_id = cursor.getColumnIndex("callTime");
				int callType_id = cursor.getColumnIndex("callType");
				int phoneNumber_id = cursor.getColumnIndex("phoneNumber");
				int isMissedCall_id = cursor.getColumnIndex("isMissedCall");
				while (cursor.moveToNext()) {
					CallRecord record = new CallRecord();
					record.recordId = cursor.getInt(id_id);
					record.sessionId = cursor.getInt(contactId_id);
					record.timestamp = cursor.getString(callDate_id);
					record.status = cursor.getString(callTime_id);
					record.callType = cursor.getInt(callType_id);
					record.direction = cursor.getInt(isMissedCall_id);
					record.phoneNumber = cursor.getString(phoneNumber_id);
					list.add(record);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(db, cursor);
		}
		return list;
	}

	/**
	 * Across every authorityId, turns rows whose callTime is Declined and whose isMissedCall is 0
	 * into rows with callTime missed and isMissedCall 1. They then count as missed in the unread
	 * queries, as long as hasRead is not 1. Example: a row (Declined, 0) becomes (missed, 1),
	 * while a row (Declined, 1) is left alone. The number of changed rows is not returned.
	 */
	public static void convertDeclinedToMissed(Context context) {
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getReadableDatabase();
		// beginTransaction is called before try here, so the endTransaction in finally always
		// pairs with a transaction that was actually opened.
		db.beginTransaction();
		try {
			String whereClause = "callTime = ? and isMissedCall = ? ", whereArgs[] = new String[] { "Declined", "0" };
			ContentValues values = new ContentValues();
			values.put("callTime", "missed");
			values.put("isMissedCall", 1);
			db.update("calllog", values, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			DatabaseUtil.closeResources(db, null);
		}
	}

	/**
	 * Works like markMissedCallsReadByContact but selects missed rows by kId, again across all
	 * authorityId and isVoipCall values.
	 */
	public static boolean markMissedCallsReadByKId(Context context, long kId) {
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getReadableDatabase();
		int result = 0;
		try {
			String whereClause = "isMissedCall = ? and kId = ? ", whereArgs[] = new String[] { "1", kId + "" };
			ContentValues values = new ContentValues();
			values.put("hasRead", 1);
			db.beginTransaction();
			result = db.update("calllog", values, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			DatabaseUtil.closeResources(db, null);
		}
		return result > 0;
	}

	/**
	 * Returns the id of the missed VoIP row with the highest id for friendId; the order by id desc
	 * limit 1 is part of the selection string. When no row matches, moveToFirst leaves no current
	 * row, getLong throws, and the catch leaves the result at 0. So 0 means either no match or a
	 * failure.
	 */
	public static long getLatestMissedVoipCallId(Context context, long friendId) {
		SQLiteDatabase db = DatabaseUtil.getHelper(context).getReadableDatabase();
		Cursor cursor = null;
		long latestId = 0;
		try {
			String whereClause = "isMissedCall = ? and isVoipCall = ? and kId = ? order by id desc limit 1 ", whereArgs[] = new String[] { "1", "1", friendId + "" };
			cursor = db.query("calllog", new String[] { "id" }, whereClause, whereArgs, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				int id_id = cursor.getColumnIndex("id");
				latestId = cursor.getLong(id_id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(db, cursor);
		}
		return latestId;
	}

	/**
	 * Empties the whole table inside one transaction. It returns false only when context is null;
	 * with a context present it returns true whether or not the delete succeeded.
	 */
	public static boolean deleteAllCalls(Context context) {
		// Delete all call logs
		if (context == null)
			return false;
		DatabaseUtil.getHelper(context);
		SQLiteDatabase writableDatabase = DatabaseUtil.helper.getWritableDatabase();
		try {
			writableDatabase.beginTransaction();
			writableDatabase.delete("calllog", null, null);
			writableDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writableDatabase.endTransaction();
			DatabaseUtil.closeResources(writableDatabase, null);
		}
		return true;
	}

	/**
	 * Alias for getCallLogs: the authorityId is passed on as its chargeMode argument, and the
	 * LinkedList is returned as a List.
	 */
	public static List<CallRecord> getCallRecords(Context context, int authorityId) {
		return getCallLogs(context, authorityId);
	}

	/**
	 * Alias for deleteCallsByAuthority, with the same result: true only when at least one row was
	 * removed.
	 */
	public static boolean clearCallLogByUserId(Context context, int authorityId) {
		return deleteCallsByAuthority(context, authorityId);
	}

	/**
	 * Alias for getLatestVoipCall, so only isVoipCall 1 rows are searched even though the name
	 * does not say so.
	 */
	public static CallRecord findLatestCall(long kId, int authorityId, Context context) {
		return getLatestVoipCall(kId, authorityId, context);
	}
}
