/*
 * Stores and queries member rows in the "circlemember" table, whose id columns cId, kId and data1
 * are written as decimal strings and read back as longs, with a display name in data2 and a type
 * in data3. Lookups build ContactInfo objects or lists of data1 values. The single-row lookups use
 * the first matching row and give null when none matches. Most methods call DatabaseUtil.getHelper
 * and release the database and cursor in finally. getMemberByKId, getMemberByPublicId and
 * findMember read DatabaseUtil.helper directly, so the helper must already have been set by an
 * earlier call. Exceptions are printed and swallowed, so a true result shows only that context was
 * non-null.
 */
package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.group.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class CircleMemberDao {
	/**
	 * 存储通信录信息
	 * **/
	public static boolean insertMember(long userId, long circleId,
			long publicUserId, String nao, Context context) {
		if (context == null) {
			return false;
		}

		DatabaseUtil.getHelper(context);
		SQLiteDatabase dbwrite = DatabaseUtil.helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		try {
			values.put("cId", userId + "");
			values.put("kId", circleId + "");
			values.put("data1", publicUserId + "");
			values.put("data2", nao);

			dbwrite.insert("circlemember", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.release(dbwrite, null);
		}

		return true;
	}

	/**
	 * 获取通信录信息,根据kId检索
	 * **/
	public static ContactInfo getMemberByKId(long circleId, Context context) {

		// uses the already initialised helper; context is not consulted
		SQLiteDatabase dbwrite = DatabaseUtil.helper.getWritableDatabase();

		// Fills circleId, publicUserId and displayName from the first row whose kId matches, and
		// leaves userId at its default. No matching row gives null.
		Cursor cursor = null;
		ContactInfo member = null;
		try {
			cursor = dbwrite.query("circlemember", null, "kId = ?",
					new String[] { circleId + "" }, null, null, null);
			if (cursor == null)
				return null;
			if (cursor.getCount() == 0) {
				// 没有这个圈和圈成员
				DatabaseUtil.release(dbwrite, cursor);
				return null;
			}
			if (cursor.moveToFirst()) {
				member = new ContactInfo();

				member.circleId = cursor.getLong(cursor
						.getColumnIndex("kId"));
				member.publicUserId = cursor.getLong(cursor
						.getColumnIndex("data1"));
				member.displayName = cursor.getString(cursor
						.getColumnIndex("data2"));

				return member;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.release(dbwrite, cursor);
		}

		return member;
	}

	/**
	 * Counts the rows whose cId equals the argument. moveToNext succeeds only when at least one
	 * row exists, so an empty result or a failed query gives 0. For example, three rows with cId
	 * "5" give 3.
	 */
	public static final int countMembers(long circleId, Context context) {
		DatabaseUtil.getHelper(context);
		SQLiteDatabase dbwrite = DatabaseUtil.helper.getWritableDatabase();

		StringBuffer sb = new StringBuffer();
		sb.append("cId");
		sb.append("  = ?");

		Cursor cursor = null;

		int circleNum = 0;

		try {
			cursor = dbwrite.query("circlemember", null, sb.toString(),
					new String[] { String.valueOf(circleId) }, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				circleNum = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.release(dbwrite, cursor);
		}

		return circleNum;
	}

	/**
	 * 列出某一个通用圈的成员
	 */
	public static ArrayList<ContactInfo> listMembers(long circleId,
			Context context) {
		// A null context gives null rather than a list. Otherwise the list is empty when nothing
		// matches, and after an exception it holds the rows read before the failure.
		if (context == null) {
			return null;
		}
		ArrayList<ContactInfo> members = new ArrayList<ContactInfo>();
		DatabaseUtil.getHelper(context);
		SQLiteDatabase dbwrite = DatabaseUtil.helper.getWritableDatabase();

		StringBuffer sb = new StringBuffer();
		sb.append("cId");
		sb.append("  = ?");

		Cursor cursor = null;

		try {
			cursor = dbwrite.query("circlemember", null,
					sb.toString(), new String[] { String.valueOf(circleId) },
					null, null, null);
			if (cursor != null) {

				// member.type is read from the "id" column.
				int idIndex = cursor.getColumnIndex("id");
				int cIdIndex = cursor.getColumnIndex("cId");
				int kIdIndex = cursor.getColumnIndex("kId");
				int data1Index = cursor.getColumnIndex("data1");
				int data2Index = cursor.getColumnIndex("data2");

				// Runs from the first row until past the last. On an empty cursor moveToFirst
				// fails and isAfterLast is already true, so nothing is added.
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					ContactInfo member = new ContactInfo();
					member.type = cursor.getInt(idIndex);
					member.userId = cursor.getLong(cIdIndex);
					member.circleId = cursor
							.getLong(kIdIndex);
					member.publicUserId = cursor.getLong(data1Index);
					member.displayName = cursor.getString(data2Index);

					members.add(member);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.release(dbwrite, cursor);
		}

		return members;
	}

	/**
	 * Returns the data1 value of each row with a matching cId, in cursor order. It never returns
	 * null: no match or an exception gives an empty array. For example, rows with data1 "11" and
	 * "12" give {11, 12}.
	 */
	public static long[] getMemberDataIds(long circleId, Context context) {
		DatabaseUtil.getHelper(context);
		SQLiteDatabase dbwrite = DatabaseUtil.helper.getWritableDatabase();

		StringBuffer sb = new StringBuffer();
		sb.append("cId");
		sb.append("  = ?");

		long circleMembers[];
		Cursor cursor = null;

		try {
			cursor = dbwrite.query("circlemember", null,
					sb.toString(), new String[] { String.valueOf(circleId) },
					null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				circleMembers = new long[cursor.getCount()];
				int dataIndex = cursor.getColumnIndex("data1");
				for (int i = 0; i < cursor.getCount(); i++) {
					// Positioning by index keeps array slot i paired with row i.
					cursor.moveToPosition(i);
					circleMembers[i] = cursor.getLong(dataIndex);
				}
			} else {
				circleMembers = new long[0];
			}
		} catch (Exception e) {
			circleMembers = new long[0];
			e.printStackTrace();
		} finally {
			DatabaseUtil.release(dbwrite, cursor);
		}

		return circleMembers;
	}

	/**
	 * Uses the same selection as getMemberDataIds but returns a List. The result is null if the
	 * cursor is null or the query throws before the list is created.
	 */
	public static List<Long> getMemberDataList(long circleId, Context context) {
		DatabaseUtil.getHelper(context);
		SQLiteDatabase dbwrite = DatabaseUtil.helper.getWritableDatabase();

		StringBuffer sb = new StringBuffer();
		sb.append("cId");
		sb.append("  = ?");

		Cursor cursor = null;

		List<Long> dataList = null;

		try {
			cursor = dbwrite.query("circlemember", null,
					sb.toString(), new String[] { String.valueOf(circleId) },
					null, null, null);
			if (cursor != null) {
				dataList = new ArrayList<Long>();
				int dataIndex = cursor.getColumnIndex("data1");
				// A fresh cursor sits before the first row, so calling moveToNext first visits
				// every row, and the loop ends when the rows run out.
				while (cursor.moveToNext()) {
					dataList.add(cursor.getLong(dataIndex));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.release(dbwrite, cursor);
		}

		return dataList;
	}

	/**
	 * 据数据ID获得里面的nao所有的成员信息
	 * **/
	public static ContactInfo getMemberByPublicId(long publicUserId,
			Context context) {
		// uses the already initialised helper; context is not consulted
		SQLiteDatabase dbwrite = DatabaseUtil.helper.getWritableDatabase();

		// Matches on data1 and copies publicUserId from the argument instead of reading it back.
		// userId is not filled.
		Cursor cursor = null;
		ContactInfo member = null;
		try {
			cursor = dbwrite.query("circlemember", null, "data1 = ?",
					new String[] { publicUserId + "" }, null, null, null);
			if (cursor == null)
				return null;
			if (cursor.getCount() == 0) {
				// 没有这个圈和圈成员
				DatabaseUtil.release(dbwrite, cursor);
				return null;
			}
			if (cursor.moveToFirst()) {
				member = new ContactInfo();

				member.circleId = cursor.getLong(cursor
						.getColumnIndex("kId"));
				member.publicUserId = publicUserId;
				member.displayName = cursor.getString(cursor
						.getColumnIndex("data2"));

				return member;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.release(dbwrite, cursor);
		}

		return member;
	}

	public static ContactInfo findMember(long userId, long publicUserId,
			Context context) {

		// uses the already initialised helper; context is not consulted
		SQLiteDatabase dbwrite = DatabaseUtil.helper.getWritableDatabase();

		// Both cId and data1 must match, which narrows the lookup to one member under one cId.
		// Both arguments are copied into the result, and only circleId and displayName come from
		// the row.
		Cursor cursor = null;
		ContactInfo member = null;

		try {
			cursor = dbwrite.query("circlemember", null, "cId = ? and data1 = ?",
					new String[] { userId + "", publicUserId + "" }, null, null,
					null);
			if (cursor == null)
				return null;
			if (cursor.getCount() == 0) {
				DatabaseUtil.release(dbwrite, cursor);
				return null;
			}
			if (cursor.moveToFirst()) {
				member = new ContactInfo();
				member.userId = userId;
				member.circleId = cursor.getLong(cursor
						.getColumnIndex("kId"));
				member.publicUserId = publicUserId;
				member.displayName = cursor.getString(cursor
						.getColumnIndex("data2"));

				return member;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.release(dbwrite, cursor);
		}

		return member;
	}

	/**
	 * 更新通用圈成员的备注
	 */
	public static boolean updateMemberNote(long circleId,
			long publicUserId, String memberName, Context context) {

		// The first argument binds to cId and the second to kId, in that order. If update throws,
		// setTransactionSuccessful is skipped, so endTransaction rolls the change back, and true
		// is still returned.
		if (context == null) {
			return false;
		}

		ContentValues values = new ContentValues();
		values.put("data2", memberName);

		StringBuffer sb = new StringBuffer();
		sb.append("cId");
		sb.append("  = ?");
		sb.append(" and kId");
		sb.append("  = ? ");

		DatabaseUtil.getHelper(context);
		SQLiteDatabase dbwrite = DatabaseUtil.helper.getWritableDatabase();

		try {
			dbwrite.beginTransaction();
			dbwrite.update("circlemember", values, sb.toString(),
					new String[] { circleId + "", publicUserId + "" });
			dbwrite.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbwrite.endTransaction();
			DatabaseUtil.release(dbwrite, null); // 解锁数据库
		}

		return true;

	}

	/**
	 * 更新群成员中的类型
	 */
	public static boolean updateMemberFlag(int type, long circleId,
			Context context) {

		// Writes type into data3 of every row whose kId equals circleId, inside its own
		// transaction.
		if (context == null) {
			return false;
		}

		ContentValues values = new ContentValues();
		values.put("data3", type);

		StringBuffer sb = new StringBuffer();
		sb.append("kId");
		sb.append(" = ?");

		DatabaseUtil.getHelper(context);
		SQLiteDatabase dbwrite = DatabaseUtil.helper.getWritableDatabase();

		try {
			dbwrite.beginTransaction();
			dbwrite.update("circlemember", values, sb.toString(),
					new String[] { String.valueOf(circleId) });
			dbwrite.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbwrite.endTransaction();
			DatabaseUtil.release(dbwrite, null); // 解锁数据库
		}

		return true;

	}

	/**
	 * 删除通用圈中的一个成员联系人
	 */
	public static boolean deleteMember(long circleId, long publicUserId,
			Context context) {

		// Deletes rows matching both cId and data1. The selection is built inside try, so any
		// failure is printed and true is still returned.
		if (context == null) {
			return false;
		}

		DatabaseUtil.getHelper(context);
		SQLiteDatabase dbwrite = DatabaseUtil.helper.getWritableDatabase();

		StringBuffer sb = new StringBuffer();
		try {
			sb.append("cId");
			sb.append("  = ?");
			sb.append(" and ");
			sb.append("data1");
			sb.append(" =?");
			dbwrite.delete("circlemember", sb.toString(), new String[] {
					String.valueOf(circleId), String.valueOf(publicUserId) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.release(dbwrite, null); // 解锁数据库
		}

		return true;
	}

	/**
	 * 删除通用圈中的一些成员联系人
	 */
	public static boolean deleteMembers(List<Long> cpetList, Context context) {

		// Deletes every row whose cId is one of the list values. For example, [4, 9] builds "cId
		// in(?,?)" with parameters "4" and "9". A null list throws on size() inside try, and that
		// exception is caught.
		if (context == null) {
			return false;
		}

		DatabaseUtil.getHelper(context);
		SQLiteDatabase dbwrite = DatabaseUtil.helper.getWritableDatabase();
		StringBuffer sb = new StringBuffer();
		try {
			String[] params = new String[cpetList.size()];
			sb.append("cId");
			sb.append(" in(");
			for (int i = 0; i < cpetList.size(); i++) {
				// Every placeholder but the last is followed by a comma, so the list closes
				// cleanly before the ")".
				if (i < cpetList.size() - 1) {
					sb.append("?,");
				} else {
					sb.append("?");
				}
				params[i] = "" + String.valueOf(cpetList.get(i));
			}
			sb.append(")");
			dbwrite.delete("circlemember", sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.release(dbwrite, null); // 解锁数据库
		}

		return true;

	}

	/**
	 * Clears the whole table through a delete with no selection.
	 */
	public static boolean deleteAllMembers(Context context) {
		if (context == null) {
			return false;
		}

		DatabaseUtil.getHelper(context);
		SQLiteDatabase dbwrite = DatabaseUtil.helper.getWritableDatabase();

		try {
			dbwrite.delete("circlemember", null, null);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.release(dbwrite, null); // 解锁数据库
		}

		return true;
	}

	public static List<Long> getMemberIds(long circleId, Context context) {
		// Returns getMemberDataList unchanged, so the same null and empty cases apply.
		return getMemberDataList(circleId, context);
	}
}
