package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.util.Logger;

import ws.cysano.im.ui.passwordmanager.bean.PasswordItem;
import ws.cysano.sentry.R;

/**
 * The password manager of each account, in the passworditem table (schema in
 * app.aeskey.db.Schema): its categories (stored with parentId 0; categoryId 1 for the built-in ones,
 * listed in R.array.password_manager), the entries of each category (parentId the category's id)
 * and the fields of each entry (parentId the entry's id). The names are stored encrypted with the
 * account's id.
 */
public class RecordDao {

	public static final String TABLE = "passworditem";
	private static final String TAG = "RecordDao";

	private static SQLiteDatabase db(Context context) {
		return DatabaseUtil.getHelper(context).getWritableDatabase();
	}

	private static int id(String userId) {
		try {
			return Integer.parseInt(userId);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static ArrayList<PasswordItem> query(Context context, String userId, String where, String... args) {
		ArrayList<PasswordItem> list = new ArrayList<PasswordItem>();
		Cursor c = null;
		LocalCrypto crypto = new LocalCrypto();
		try {
			c = db(context).rawQuery("SELECT p.*, (SELECT COUNT(*) FROM " + TABLE + " e WHERE e.parentId = p._id) AS"
					+ " itemCount FROM " + TABLE + " p WHERE p.userId = ? AND " + where + " ORDER BY p.orderId, p._id",
					concat(userId, args));
			while (c.moveToNext()) {
				PasswordItem item = new PasswordItem();
				item.id = c.getInt(c.getColumnIndex("_id"));
				item.parentId = c.getInt(c.getColumnIndex("parentId"));
				item.categoryId = c.getInt(c.getColumnIndex("categoryId"));
				item.name = crypto.decryptTextWithId(c.getString(c.getColumnIndex("name")), id(userId));
				item.iconName = c.getString(c.getColumnIndex("iconName"));
				item.itemCount = c.getInt(c.getColumnIndex("itemCount"));
				list.add(item);
			}
		} catch (Exception e) {
			Logger.error(TAG, "query: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	private static String[] concat(String first, String[] rest) {
		String[] all = new String[rest.length + 1];
		all[0] = first;
		System.arraycopy(rest, 0, all, 1, rest.length);
		return all;
	}

	/** Adds the built-in categories when the account has no category yet. */
	public static void prepareItems(String userId, Context context) {
		if (!query(context, userId, "p.parentId = 0").isEmpty()) {
			return;
		}
		String[] names = context.getResources().getStringArray(R.array.password_manager);
		for (int i = 0; i < names.length; i++) {
			PasswordItem item = new PasswordItem();
			item.name = names[i];
			item.categoryId = 1;
			item.parentId = 0;
			insert(item, userId, i, context);
		}
	}

	/**
	 * The account's categories, each with its number of entries. The screens read a category's
	 * parentId as its place from 1: R.array.password_manager's order, then the custom ones; and a
	 * custom category's title as its name. The first (Recent) counts the account's entries.
	 */
	public static ArrayList<PasswordItem> loadItems(String userId, Context context) {
		ArrayList<PasswordItem> list = query(context, userId, "p.parentId = 0");
		for (int i = 0; i < list.size(); i++) {
			list.get(i).parentId = i + 1;
			list.get(i).title = list.get(i).name;
		}
		if (!list.isEmpty()) {
			list.get(0).itemCount = countRecords(userId, context);
		}
		return list;
	}

	/**
	 * The entries of the category (or the fields of an entry); for parentId 1 (Recent) the account's
	 * entries of every category, the latest first. An entry's line in the list is its first filled
	 * field: content its value, labelIndex its label's place in the entry's column array (the one the
	 * detail screen uses), -1 for a label not there.
	 */
	public static ArrayList<PasswordItem> queryRecords(String userId, int parentId, int categoryId, Context context) {
		ArrayList<PasswordItem> list;
		if (parentId == 1) {
			list = queryRecords(userId, context);
			Collections.reverse(list);
		} else {
			list = query(context, userId, "p.parentId = ?", String.valueOf(categoryId));
		}
		for (PasswordItem item : list) {
			item.title = item.name;
			item.columnsArrayId = "password_icon_qitacustom".equals(item.iconName) ? R.array.password_account_common_default
					: R.array.password_idcard_other_default;
			for (PasswordItem field : query(context, userId, "p.parentId = ?", String.valueOf(item.id))) {
				String[] stored = String.valueOf(field.name).split("\n", 2);
				if (stored.length > 1 && stored[1].length() > 0) {
					item.labelIndex = Arrays.asList(item.getFieldLabels(context)).indexOf(stored[0]);
					item.content = stored[1];
					break;
				}
			}
		}
		return list;
	}

	/** The account's entries, of every category (not their fields). */
	public static ArrayList<PasswordItem> queryRecords(String userId, Context context) {
		return query(context, userId, "p.parentId IN (SELECT _id FROM " + TABLE + " WHERE parentId = 0)");
	}

	public static ArrayList<PasswordItem> queryByUser(String userId, Context context) {
		return queryRecords(userId, context);
	}

	/** How many entries the account has. */
	public static int countRecords(String userId, Context context) {
		return queryRecords(userId, context).size();
	}

	/**
	 * Its one caller (MyAccountActivity) checks whether the account holds data, so the entries are
	 * counted, not deleted.
	 */
	public static int clearRecords(String userId, Context context) {
		return countRecords(userId, context);
	}

	/** The account has entries the list can show again after reloading them. */
	public static boolean canSync(Context context) {
		return countRecords(String.valueOf(AppState.getInstance().getUserId()), context) > 0;
	}

	/** Reads the signed-in account's categories and entries again (the list then reloads). */
	public static List<PasswordItem> loadRecords(Context context) {
		String userId = String.valueOf(AppState.getInstance().getUserId());
		List<PasswordItem> all = loadItems(userId, context);
		all.addAll(queryRecords(userId, context));
		return all;
	}

	private static long insert(PasswordItem item, String userId, int order, Context context) {
		ContentValues v = values(item, userId);
		v.put("orderId", order);
		try {
			return db(context).insert(TABLE, null, v);
		} catch (Exception e) {
			Logger.error(TAG, "insert: " + e.getMessage());
			return -1;
		}
	}

	private static ContentValues values(PasswordItem item, String userId) {
		ContentValues v = new ContentValues();
		v.put("userId", userId);
		v.put("parentId", item.parentId);
		v.put("categoryId", item.categoryId);
		v.put("name", new LocalCrypto().encryptTextWithId(item.name, id(userId)));
		v.put("iconName", item.iconName);
		return v;
	}

	/** Writes the item (adding it when new); returns its id, 0 on failure. */
	public static int saveItem(PasswordItem item, String userId, Context context) {
		try {
			if (item.id > 0 && db(context).update(TABLE, values(item, userId), "_id = ?",
					new String[]{String.valueOf(item.id)}) > 0) {
				return item.id;
			}
		} catch (Exception e) {
			Logger.error(TAG, "saveItem: " + e.getMessage());
		}
		long id = insert(item, userId, Integer.MAX_VALUE, context);
		return id > 0 ? (int) id : 0;
	}

	/**
	 * Writes the categories in their order. The list (its caller's tail, from the last built-in
	 * category on) keeps its first item's place, so the built-in ones before it stay where they are.
	 * Each item then holds its place and title as loadItems gives them.
	 */
	public static void saveItems(List<PasswordItem> items, String userId, Context context) {
		long first = items.isEmpty() ? 0 : DatabaseUtils.longForQuery(db(context), "SELECT orderId FROM " + TABLE
				+ " WHERE _id = ?", new String[]{String.valueOf(items.get(0).id)});
		for (int i = 0; i < items.size(); i++) {
			PasswordItem item = items.get(i);
			item.id = saveItem(item, userId, context);
			ContentValues v = new ContentValues();
			v.put("orderId", first + i);
			v.put("parentId", 0);
			item.parentId = (int) first + i + 1;
			item.title = item.name;
			try {
				db(context).update(TABLE, v, "_id = ?", new String[]{String.valueOf(item.id)});
			} catch (Exception e) {
				Logger.error(TAG, "saveItems: " + e.getMessage());
			}
		}
	}

	/** Deletes the item and, for a category, its entries. */
	public static boolean deleteItem(PasswordItem item, String userId, Context context) {
		try {
			SQLiteDatabase db = db(context);
			db.delete(TABLE, "parentId IN (SELECT _id FROM " + TABLE + " WHERE parentId = ? AND userId = ?) AND userId = ?",
					new String[]{String.valueOf(item.id), userId, userId});
			db.delete(TABLE, "parentId = ? AND userId = ?", new String[]{String.valueOf(item.id), userId});
			return db.delete(TABLE, "_id = ? AND userId = ?", new String[]{String.valueOf(item.id), userId}) > 0;
		} catch (Exception e) {
			Logger.error(TAG, "deleteItem: " + e.getMessage());
			return false;
		}
	}

	/** Moves the entry into the category. */
	public static boolean moveItem(int entryId, Context context, int categoryId) {
		ContentValues v = new ContentValues();
		v.put("parentId", categoryId);
		try {
			return db(context).update(TABLE, v, "_id = ?", new String[]{String.valueOf(entryId)}) > 0;
		} catch (Exception e) {
			Logger.error(TAG, "moveItem: " + e.getMessage());
			return false;
		}
	}
}
