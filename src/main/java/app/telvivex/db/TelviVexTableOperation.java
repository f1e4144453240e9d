/*
 * Keeps the local SQLite copy of a user's private numbers, calling plans, purchase trade numbers
 * and keyed notification settings in step with server data, and turns it back into sorted
 * PhoneBean lists. The two sync writers, savePhones and insertCallPlans, first mark the user's
 * stored rows (status 4, endTime -0.6) and then upsert each incoming entry, so entries the server
 * stops sending keep the mark. Readers join tb_private_number to tb_private_trialcall on the phone
 * number, widen endTime to the digit count of the current millisecond clock and derive expireTime
 * from it. Many PhoneBean fields carry columns of other names, so readers and writers must agree
 * on that mapping.
 */
package app.telvivex.db;

import app.aeskey.db.DatabaseHelper;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import app.alipay.codec.ProductCatalog;
import app.core.AppState;
import app.telvivex.parcel.DefaultValueHolder;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TelviVexUtils;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;
import ws.cysano.im.telvivex.bean.HistoryBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.sentry.R;

// Queries and saves for private phone numbers, trial call plans and trade numbers.
/**
 * 私密电话表操作管理类
 * 副号码表相关操作
 * These are static helpers over the private number, call plan, trade number and history tables.
 * Each call opens its own writable database and closes it before returning. Exceptions are printed
 * and then shown only through the boolean result.
 * Reads a user's private numbers from the trial call table and the private number table and merges
 * them into one ordered list.
 */
public class TelviVexTableOperation {

	public static final String TAG = "TelviVexTableOperation";
	/**
	 * The private number table. Many methods below spell "tb_private_number" literally instead of
	 * using this constant, so renaming the table means changing both forms.
	 */
	public static final String T_PRIVATE_NUMBER = "tb_private_number";
	/**
	 * Links a purchase (tradeno, productId, paymentId) to phone_number. Rows are soft-deleted by
	 * setting is_delete to 1; some readers skip such rows and others still see them.
	 */
	private static final String T_PRIVATE_TRADENO = "tb_private_tradeno";
	/**
	 * Calling plan rows joined to the number table by phoneNumber. endTime holds either a
	 * timestamp or one of the special values -0.6 and 0 that every reader tests for before
	 * treating it as a time.
	 */
	public static final String T_PRIVATE_TRIALCALL = "tb_private_trialcall";

	/**
	 * 保存号码列表，gotIt为true时status与readFlag置为0
	 */
	public static final boolean savePhoneItems(String userId,
			Collection<PrivatePhoneItemOfMine> phoneItems, boolean hasPrimary,
			boolean gotIt) {
		// A null collection or empty userId writes nothing and returns false. An empty collection
		// still reaches savePhones and returns true, since zero written rows equals zero beans;
		// with gotIt true that call still moves the user's status-0 rows to status 4.
		if (StringUtil.isEmpty(userId) || phoneItems == null) {
			return false;
		} else {
			List<PhoneBean> phoneList = new ArrayList<PhoneBean>();
			for (PrivatePhoneItemOfMine phoneItem : phoneItems) {
				// Each item is wrapped in a new PhoneBean. gotIt is also passed on as savePhones'
				// isAll, so gotIt true turns this into a full sync in which numbers held by other
				// users are skipped.
				PhoneBean bean = new PhoneBean(phoneItem);
				if(gotIt){//status与readFlag置为0
					bean.status = 0;
					bean.readFlag = 0;
				}
				phoneList.add(bean);
			}
			// hasPrimary becomes isDeletePrimary: when true, every stored primary flag of the user
			// is cleared before the beans are written, leaving the beans as the only source of a
			// primary flag.
			return savePhones(userId, phoneList, hasPrimary,gotIt);
		}
	}


	/**
	 * savePhones phoneBean
	 */
	public static final boolean savePhoneBean(String userId, PhoneBean phoneBean) {
		// A single bean is saved in partial mode (isAll false), so its reused fields such as
		// label, status, type and planCode are also written to their columns; a primary bean
		// clears the user's other primary flags first.
		List<PhoneBean> phoneList = new ArrayList<PhoneBean>();
		phoneList.add(phoneBean);
		return savePhones(userId, phoneList, phoneBean.primaryFlag,false);
	}


	/**
	 * Stores one purchase record linking a trade number to a phone number, product and payment id
	 * for the user, replacing any earlier row with the same trade number.
	 */
	public static final boolean insertTradeNo2(String userId, PhoneBean phoneBean) {

		if (StringUtil.isEmpty(userId) || phoneBean == null) {
			return false;
		}
		SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
		long count = 0;

		db.beginTransaction();
		try {
			Logger.info(TAG, "insertTradeNo(String userId, PhoneBean phoneBean),useId:" + userId +", phoneBean.tradeNo:"
					+ phoneBean.tradeNo+", phoneBean.phoneNumber:"+phoneBean.phoneNumber);
			// Deleting any row with the same userId and tradeno first makes this an upsert: one
			// row per user and trade number, and a previously soft-deleted row comes back with
			// is_delete 0.
			db.delete(T_PRIVATE_TRADENO, "userId=? and tradeno=?", new String[] {userId,String.valueOf(phoneBean.tradeNo)});
			ContentValues values = new ContentValues();
			values.put("userId", userId);
			values.put("is_delete", 0);
			values.put("tradeno", phoneBean.tradeNo);
			values.put("phone_number", phoneBean.phoneNumber);
			values.put("productId", phoneBean.productId);
			values.put("paymentId", phoneBean.paymentId);
			// insert returns the new row id or -1, so a positive count means the row was written;
			// the delete and insert commit together or not at all.
			count += db.insert(T_PRIVATE_TRADENO, null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.info(TAG, "insertTradeNo1,e." + e.getMessage());
		} finally {
			db.endTransaction();
			DatabaseUtil.close(db, null);
		}

		Logger.info(TAG, "insertTradeNo1,count:" + count);
		// false on empty input, on an exception (the transaction is then rolled back) or when the
		// insert reported -1.
		return count > 0 ? true : false;
	}

	/**
	 * update phone's status
	 */
	public static final PhoneBean updatePhoneNumber(String userId,
			PhoneBean phone) {
		if(phone == null) {
			Logger.info(TAG, "updatePhoneNumber==null");
			return null;
		}
		
		Logger.info(TAG, "updatePhoneNumber==" + phone.status + ", phone == null:"+(phone == null));
		// For status 0 the SMS gateway of the number is requested through Jucore before the row is
		// written; the request is sent even if the update below fails or matches nothing.
		if(phone.status == 0){
			Vector<String> tmpVector = new Vector<String>();
			tmpVector.add(phone.getNumber());
			Jucore.getInstance()
			.getBriveToInst()
			.GetSMSGateway(0, 100, tmpVector);
		}
		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		try {
			ContentValues values = new ContentValues();
			values.put("status", phone.status);
			values.put("couponId", phone.couponId);

			// getNumberTime is refreshed to the current time only when the bean already carries a
			// positive getNumberTime; a zero value leaves the stored column untouched.
			if (phone.getNumberTime > 0L) {
				values.put("getNumberTime", System.currentTimeMillis());
			}
			// planId is written only when positive, so 0 keeps the stored plan. A bean whose
			// expireTime is 0 or negative, such as the -0.5 and -0.6 values the readers produce,
			// has suspendFlag cleared.
			if (phone.planId > 0) {
				values.put("planId", phone.planId);
			}
			if (phone.expireTime <= 0) {
				values.put("suspendFlag", 0);
			}
			db.beginTransaction();
			// Only the row with this userId and phoneNumber changes; when none matches, the table
			// is left as it was.
			db.update(T_PRIVATE_NUMBER, values,
					"userId=? and phoneNumber=?", new String[] { userId,
							phone.phoneNumber });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			DatabaseUtil.close(db, null);
		}
		// The bean passed in is returned whether or not a row was updated, so a caller cannot
		// detect a failed write from this value.
		return phone;
	}

	/**
	 * update phone's voicemail settings
	 */
	public static final void updateVoicemailSettings(String userId,
			PhoneBean phone) {

		// A null bean is logged and nothing is written; there is no check on userId or on the
		// bean's phoneNumber.
		if(phone == null) {
			Logger.info(TAG, "updatePhoneNumber==null");
			return;
		}
		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		try {
			ContentValues values = new ContentValues();
			
			values.put("defaultGreetings", phone.defaultGreetings);
			values.put("voicemailStatus", phone.voicemailStatus);
			values.put("useVoicemail", phone.useVoicemail); 
			// The voicemail id is written to data4, which is the column every list reader takes
			// voicemailId from.
			values.put("data4", phone.voicemailId);
			values.put("callForwardFlag", phone.callForwardFlag?1:0);
			values.put("forwardNumber", phone.forwardNumber);
			values.put("forwardCountryCode", phone.forwardCountryCode);
			values.put("forwardDestCode", phone.forwardDestCode);
			// data3 and data2 are copied as given. Readers call Integer.parseInt on data2 as the
			// priority and use 1 when it is empty, so data2 must be empty or digits.
			values.put("data3", phone.data3);
			values.put("data2", phone.data2);
			db.beginTransaction();
			db.update(T_PRIVATE_NUMBER, values,
					"userId=? and phoneNumber=?", new String[] { userId,
							phone.phoneNumber });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			DatabaseUtil.close(db, null);
		}
	}

  	/**
  	 * 根据电话号码查询试用电话计划等信息
  	 */
	public static final Callplan queryCallplan(String phoneNum) {
		// An empty number returns null without opening the database.
		if (StringUtil.isEmpty(phoneNum)) {
			return null;
		}
		Callplan item = null;
		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		Cursor cursor = null;
		try {

			// The match is on phoneNumber alone, so a trial row of any user with this number can
			// be returned.
			cursor = db.query(T_PRIVATE_TRIALCALL, null, "phoneNumber=?",
					new String[] { phoneNum }, null, null, null);
			if (cursor == null) {

				return null;
			}

			int planIdIndex = cursor.getColumnIndex("planId");
			int planTypeIndex = cursor.getColumnIndex("planType");
			int productIdIndex = cursor.getColumnIndex("productId");
			int planNameIndex = cursor.getColumnIndex("planName");

			int usedMinutesInIndex = cursor.getColumnIndex("usedMinutesIn");
			int usedMinutesOutIndex = cursor.getColumnIndex("usedMinutesOut");
			int maxTotalMinutesIndex = cursor.getColumnIndex("maxTotalMinutes");

			int usedTextsInIndex = cursor.getColumnIndex("usedTextsIn");
			int usedTextsOutIndex = cursor.getColumnIndex("usedTextsOut");
			int maxTotalTextsIndex = cursor.getColumnIndex("maxTotalTexts");
			int expirationIndex = cursor.getColumnIndex("expiration");
			int startTimeIndex = cursor.getColumnIndex("startTime");
			int endTimeIndex = cursor.getColumnIndex("endTime");

			// only the first row is read
			if (cursor.moveToNext()) {
				// Gift flag, gift sender and the two scope columns are not read here; getCallplan
				// is the reader that fills the gift fields.
				item = new Callplan();
				item.planId = cursor.getInt(planIdIndex);
				item.planType = cursor.getInt(planTypeIndex);
				item.productId = cursor.getString(productIdIndex);
				item.planName = cursor.getString(planNameIndex);

				item.usedMinutesIn = cursor.getInt(usedMinutesInIndex);
				item.usedMinutesOut = cursor.getInt(usedMinutesOutIndex);
				item.maxTotalMinutes = cursor.getInt(maxTotalMinutesIndex);

				item.usedTextsIn = cursor.getInt(usedTextsInIndex);
				item.usedTextsOut = cursor.getInt(usedTextsOutIndex);
				item.maxTotalTexts = cursor.getInt(maxTotalTextsIndex);

				item.expiration = cursor.getInt(expirationIndex);
				item.startTime = cursor.getLong(startTimeIndex);
				item.endTime = cursor.getLong(endTimeIndex);
				// phoneNum is copied from the argument rather than read from the row.
				item.phoneNum = phoneNum;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.close(db, cursor);
		}
		// null when no row matched, the cursor was null or reading threw.
		return item;
	}

	/**
	 * 是否有首属电话
	 */
	public static final boolean queryHasPrimaryFlag2() {
		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		// The user is the current session user from AppState rather than a parameter; its id is
		// turned into a string for the selection.
		String userId = String.valueOf(AppState.getInstance().getUserId());
		Cursor cursor = null;
		try {

			// primaryFlag is compared with the string "1", the value savePhones stores as 1 for a
			// primary bean.
			cursor = db.query(T_PRIVATE_NUMBER, null,
					"userId=? and primaryFlag=?",
					new String[] { userId, String.valueOf(1) }, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				Logger.info(TAG, "queryHasPrimaryFlag(): true, userid:" + userId);
				// Returning inside try still runs the finally block, so the database and cursor
				// are closed on this path too.
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "queryHasPrimaryFlag(), e:" + e.getMessage());
		} finally {
			DatabaseUtil.close(db, cursor);
		}
		Logger.info(TAG, "queryHasPrimaryFlag(): false, userid:" + userId);
		return false;
	}

	/**
	 * 查询该号码所属联系人的所有电话，与该号码相同的排在前面
	 */
	public static final List<HistoryBean> queryContactHistory(String number) {

		// Starts empty and is returned as is when no contact matches or the lookups fail; the
		// caller always gets a list, never null.
		List<HistoryBean> phones = new ArrayList<HistoryBean>();

		ContentResolver cr = AppState.getInstance().getContext()
				.getContentResolver();
		String[] projection = new String[] { ContactsContract.Contacts._ID };
		Cursor pCur = null;
		try {

			// PhoneLookup finds contacts whose numbers match the given one; only the contact _ID
			// column is requested.
			pCur = cr.query(Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(number)), projection, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// If the PhoneLookup query throws, the older Contacts.Phones filter URL is tried
				// with the same projection; if that throws as well, pCur stays null and the empty
				// list is returned.
				pCur = cr.query(Uri.withAppendedPath(
						Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(number)),
						projection, null, null, null);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}

		if (pCur == null) {
			return phones;
		}

		if (!pCur.moveToFirst()) {

			// When the number matches no contact, the lookup cursor is closed here.
			DatabaseUtil.close(null, pCur);

			return phones;
		}
		try {
			// Only the first matching contact is used. Its cursor is closed before the variable is
			// reused for the phones query, and the finally block closes that second cursor.
			long id = pCur.getLong(0);
			DatabaseUtil.close(null, pCur);
			// Every phone row of that contact is read from Contacts.Phones, ordered by the
			// person's name, which is the same on every row of one contact.
			pCur = cr.query(Contacts.Phones.CONTENT_URI, null, "person=?",
					new String[] { String.valueOf(id) }, Contacts.People.NAME
							+ " ASC");

			if (pCur == null) {
				return phones;
			}
			int typeColIndex = pCur
					.getColumnIndexOrThrow(Contacts.Phones.TYPE);
			int phoneColIndex = pCur.getColumnIndexOrThrow(Contacts.Phones.NUMBER);
			int labelColIndex = pCur
					.getColumnIndexOrThrow(Contacts.Phones.LABEL);

			// phone_type is indexed directly by the Contacts.Phones type value, so the array needs
			// an entry at every type number the provider can return.
			String names[] = AppState.getInstance().getContext()
					.getResources().getStringArray(R.array.phone_type);
			Set<HistoryBean> geenralSet = new HashSet<HistoryBean>();

			while (pCur.moveToNext()) {
				HistoryBean bean = new HistoryBean();
				// Every entry carries the contact id and the fixed remark "ME".
				bean.contactId = id;
				// 备注
				bean.remark = "ME";
				// 类型
				int type = pCur.getInt(typeColIndex);
				if (type == Contacts.Phones.TYPE_CUSTOM) {
					bean.label = pCur.getString(labelColIndex);
				} else {
					bean.label = names[type];
				}
				// 号码
				bean.number = pCur.getString(phoneColIndex);
				// Exact string equality decides the match, so a stored number that differs only in
				// formatting is placed with the other numbers, not at the front.
				if (bean.number.equals(number)) {
					geenralSet.add(bean);
				} else {
					phones.add(bean);
				}
			}
			// Matching numbers come from a HashSet, so their order at the front is not defined;
			// the others keep cursor order after them.
			phones.addAll(0, geenralSet);
			geenralSet.clear();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Only IllegalArgumentException, which getColumnIndexOrThrow raises for an absent
			// column, is caught here; the list built so far is returned.
			Logger.error(TAG, e.getMessage());
		} finally {
			// The phones cursor is closed in this method.
			DatabaseUtil.close(null, pCur);
		}
		return phones;
	}

	/**
	 * 统计状态为0的号码数量
	 */
	public static final int countPendingNumbers() {
		// Stays 0 when no row matches, the cursor is null or the query throws.
		int count = 0;
		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		Cursor cursor = null;
		try {
			// No userId filter: status-0 rows of every user stored on the device are counted.
			cursor = db.query(T_PRIVATE_NUMBER, null, "status=?",
					new String[] { String.valueOf(0) }, null, null,
					null);
			if (cursor == null) {
				return 0;
			}
			// moveToNext only checks that a row exists; getCount then gives the full number of
			// matches, e.g. three status-0 rows return 3 and none return 0.
			if (cursor.moveToNext()) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.close(db, cursor);
		}

		return count;
	}

	/**
	 * 是否有试用电话
	 */
	public static final boolean hasTrialCall(String userId) {
		// An empty userId returns false without a query.
		if (StringUtil.isEmpty(userId)) {
			return false;
		}
		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = db.query(T_PRIVATE_TRIALCALL, null, "userId=?",
					new String[] { userId }, null, null, null);
			if (cursor == null) {
				return false;
			}
			// A row existing makes getCount positive, so the result is true exactly when the user
			// has at least one trial row.
			if (cursor.moveToNext()) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.close(db, cursor);
		}
		return count > 0 ? true : false;
	}

	/**
	 * 该计划是否有试用电话
	 */
	public static final boolean hasTrialCallOfPlan(String planId) {
		// An empty planId returns false without a query.
		if (StringUtil.isEmpty(planId)) {
			return false;
		}
		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		int count = 0;
		Cursor cursor = null;
		try {
			// planId is matched as text against rows of every user; insertCallPlans uses this to
			// decide whether a gift plan without a number is already stored.
			cursor = db.query(T_PRIVATE_TRIALCALL, null, "planId = ? ",
					new String[] { planId }, null, null, null);
			if (cursor == null) {
				return false;
			}
			if (cursor.moveToNext()) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.close(db, cursor);
		}
		return count > 0 ? true : false;

	}

	/**
	 * 清除getNumberTime
	 */
	public static final boolean clearGetNumberTime(String userId,
			String phoneNumber) {
		// Both values are required; an empty one returns false before the database is opened.
		if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(phoneNumber)) {
			return false;
		}
		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		int count = 0;
		try {
			ContentValues values = new ContentValues();
			// Setting getNumberTime to 0 keeps updatePhoneNumberStatus from stamping a new time
			// later, since it only writes one when the stored value is positive.
			values.put("getNumberTime", 0);
			db.beginTransaction();
			count += db.update(T_PRIVATE_NUMBER, values,
					"userId=? and phoneNumber=?", new String[] { userId,
							phoneNumber });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			DatabaseUtil.close(db, null);
		}
		// True when at least one row of this user and number changed.
		return count > 0 ? true : false;
	}

	/**
	 * 标记为已读
	 */
	public static final boolean markAsRead(String userId,
			String phoneNumber) {
		if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(phoneNumber)) {
			return false;
		}
		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		int count = 0;
		try {
			ContentValues values = new ContentValues();
			// readFlag 1 is the value written here; savePhoneItems with gotIt and both
			// trade-number resets put 0 back.
			values.put("readFlag", 1);
			db.beginTransaction();
			count += db.update(T_PRIVATE_NUMBER, values,
					"userId=? and phoneNumber=?", new String[] { userId,
							phoneNumber });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			DatabaseUtil.close(db, null);
		}
		return count > 0 ? true : false;
	}

	/**
	 * 将号码状态更新为pending（status=6）
	 */
	public static final boolean updatePhoneNumberToPending(String userId,
			String phoneNumber) {

		// Only phoneNumber is checked for emptiness; userId is used in the selection as given.
		if(StringUtil.isEmpty(phoneNumber)) {
			Logger.info(TAG, "updatePhoneNumberToPending==null");
			return false;
		}
		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		int count = 0;
		try {
			ContentValues values = new ContentValues();
			// Status becomes 6 and nothing else changes; countActiveNumbers, which counts statuses
			// 0, 1 and 2, no longer includes the number afterwards.
			values.put("status", 6);
			db.beginTransaction();
			count += db.update(T_PRIVATE_NUMBER, values,
					"userId=? and phoneNumber=?", new String[] { userId,
							phoneNumber });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			DatabaseUtil.close(db, null);
		}
		// The log shows whether any row changed; the same test decides the result.
		Logger.info(TAG, userId + ", updatePhoneNumberToPending==result:"+(count > 0)+", phoneNumber:"+phoneNumber);
		
		return count > 0 ? true : false;
	}

	/**
	 * 统计当前号码数量（status为0、1、2）
	 */
	public static final int countActiveNumbers(String userId) {

		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		int count = 0;
		Cursor cursor = null;
		try {
			// Counts the user's rows whose status is 0, 1 or 2; isPhoneBeanUsable requires this to
			// be positive.
			cursor = db.query(
					T_PRIVATE_NUMBER,
					null,
					"userId=? and status in (?, ?, ?)",
					new String[] { userId, String.valueOf(0),
							String.valueOf(1),
							String.valueOf(2) }, null, null,
					null);
			if (cursor == null) {
				return 0;
			}
			// moveToNext only proves a row exists before getCount; e.g. rows with statuses 0, 2, 4
			// and 6 for one user give 2.
			if (cursor.moveToNext()) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.close(db, cursor);
		}

		return count;
	}

	/**
	 * Builds a lookup of the user's stored numbers that carries only number, status, readFlag,
	 * display name and primary flag; savePhones and insertCallPlans use it to tell the user's own
	 * numbers from others'.
	 */
	public static final HashMap<String, PhoneBean> queryPhoneNumberMap(String userId) {
		HashMap<String, PhoneBean> phones = new HashMap<String, PhoneBean>();
		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		Cursor cursor = null;
		try {
			cursor = db.query(T_PRIVATE_NUMBER, null, "userId=?",
					new String[] { userId }, null, null, null);
			if(cursor != null) {
				PhoneBean phone = null;

				int phoneNumberIndex = cursor.getColumnIndex("phoneNumber");
				int statusIndex = cursor.getColumnIndex("status");
				int readFlagIndex = cursor.getColumnIndex("readFlag");
				int displayNameIndex = cursor.getColumnIndex("displayName");
				int primaryFlagIndex = cursor.getColumnIndex("primaryFlag");

				while (cursor.moveToNext()) {
					phone = new PhoneBean();

					phone.phoneNumber = cursor.getString(phoneNumberIndex);
					phone.status = cursor.getInt(statusIndex);
					phone.readFlag = cursor.getInt(readFlagIndex);
					phone.displayName = cursor.getString(displayNameIndex);
					phone.primaryFlag = cursor.getInt(primaryFlagIndex) == 1;

					// Keyed by phone number, so a second row with the same number replaces the
					// first bean.
					phones.put(phone.phoneNumber, phone);
				}
			} else {
				Logger.error(TAG, "queryPhoneNumberMap, cursor == null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "queryPhoneNumberMap, "+e.getMessage());
		} finally {
			DatabaseUtil.close(db, cursor);
		}
		// Empty on a null cursor or an exception, never null.
		return phones;
	}

	/**
	 * Collects the trial-plan numbers of every other user on the device.
	 */
	public static final Set<String> queryPhoneNumberSetFromCallPlan(String userId) {
		Set<String> phones = new HashSet<String>();

		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		Cursor cursor = null;
		try {
			// userId<>? selects rows whose owner differs from this user; insertCallPlans skips
			// these numbers during a full sync.
			cursor = db.query(T_PRIVATE_TRIALCALL, null, "userId<>?",
					new String[] { userId }, null, null, null);
			if(cursor != null) {
				int phoneNumberIndex = cursor.getColumnIndex("phoneNumber");
				while (cursor.moveToNext()) {
					phones.add(cursor.getString(phoneNumberIndex));
				}
			} else {
				Logger.error(TAG, "queryPhoneNumberMapFromCallPlan, cursor == null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "queryPhoneNumberMapFromCallPlan, "+e.getMessage());
		} finally {
			DatabaseUtil.close(db, cursor);
		}
		// The set has no order and no duplicates.
		return phones;
	}
	public static final List<PhoneBean> queryPhoneBeans(String userId) {
		// A null phone number makes queryPhoneNumbers(String, String, int) hand over to
		// queryPhoneNumbers(userId, 0), the merged list of trial and stored numbers in mode 0.
		return queryPhoneNumbers(userId, null, 0);
	}

	public static final List<String> queryDisplayNames(String userId) {
		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		List<String> displayNames = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// DISTINCT removes repeated names, so the list size is the count of different names,
			// which generateDisplayName uses as its first index; a NULL displayName counts as one
			// entry and comes back as null.
			cursor = db.rawQuery("select DISTINCT displayName from tb_private_number where userId=?", new String[]{userId});
			if (cursor != null) {
				int displayNameIndex = cursor
						.getColumnIndex("displayName");
				while (cursor.moveToNext()) {
					displayNames.add(cursor.getString(displayNameIndex));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.close(db, cursor);
		}

		return displayNames;
	}

	public static final List<PhoneBean> queryPhoneBeansByUser(String userId) {
		// Same call chain and result as queryPhoneBeans: mode 0 of the merged trial and stored
		// list.
		return queryPhoneNumbers(userId, 0);
	}

	/**
	 * get primary phone bean
	 */
	public static final PhoneBean getPrimaryPhoneBean(String userId) {
		PhoneBean bean = null;
		// Reads the user's primary row joined to its trial end time and returns it as a bean, or
		// null when the user has no primary row.
		SQLiteDatabase database = openWritableDatabase(AppState.getInstance().getContext());
		Cursor cursor = null;
		try {
			// The trial subquery exposes only startTime, endTime and phoneNum, so the outer userId
			// can only mean pn.userId; adding a userId column to the subquery would make that name
			// ambiguous.
			String sql = "select * from tb_private_number pn LEFT JOIN (select startTime, endTime, phoneNumber phoneNum from tb_private_trialcall where userId=?) pt ON pn.phoneNumber=pt.phoneNum where pn.primaryFlag=? and userId=?";

			// Bind order follows the placeholders: the subquery's userId, then the primary flag
			// value "1", then the outer userId.
			cursor = database.rawQuery(sql, new String[] {userId, "1", userId});
			if (cursor != null) {
				int countryCodeIndex        = cursor.getColumnIndex("countryCode");
				int areaCodeIndex           = cursor.getColumnIndex("areaCode");
				int phoneNumberIndex        = cursor.getColumnIndex("phoneNumber");
				int payTypeIndex            = cursor.getColumnIndex("payType");
				int gainTimeIndex           = cursor.getColumnIndex("gainTime");
				int payTimeIndex            = cursor.getColumnIndex("payTime");
				// The lookup result is discarded; expireTime is derived from the joined endTime
				// below instead of this column.
				cursor.getColumnIndex("expireTime");
				int rewardTimeIndex         = cursor.getColumnIndex("rewardTime");
				int displayNameIndex        = cursor.getColumnIndex("displayName");
				int primaryFlagIndex        = cursor.getColumnIndex("primaryFlag");
				int silentFlagIndex         = cursor.getColumnIndex("silentFlag");
				int suspendFlagIndex        = cursor.getColumnIndex("suspendFlag");
				int callForwardFlagIndex    = cursor.getColumnIndex("callForwardFlag");
				int forwardNumberIndex      = cursor.getColumnIndex("forwardNumber");
				int forwardCountryCodeIndex = cursor.getColumnIndex("forwardCountryCode");
				int forwardDestCodeIndex    = cursor.getColumnIndex("forwardDestCode");
				int defaultGreetingsIndex   = cursor.getColumnIndex("defaultGreetings");
				int voicemailStatusIndex    = cursor.getColumnIndex("voicemailStatus");
				int voicemailExpireTimeIndex= cursor.getColumnIndex("voicemailExpireTime");
				int useVoicemailIndex       = cursor.getColumnIndex("useVoicemail");
				// Discarded as well; the voicemail id is read from data4 through voicemailIdIndex.
				cursor.getColumnIndex("voicemailId");
				int autoSMSReplyIndex       = cursor.getColumnIndex("autoSMSReply");
				int autoSMSContentIndex     = cursor.getColumnIndex("autoSMSContent");
				int provisionIndex          = cursor.getColumnIndex("provision");
				int productIdIndex          = cursor.getColumnIndex("productId");
				int paymentIdIndex          = cursor.getColumnIndex("paymentId");
				int payWayIndex             = cursor.getColumnIndex("payWay");
				int getNumberTimeIndex      = cursor.getColumnIndex("getNumberTime");
				int gainTimeIndex2          = cursor.getColumnIndex("gainTime");
				int endTimeIndex            = cursor.getColumnIndex("endTime");
				int planIdIndex             = cursor.getColumnIndex("planId");
				// The dataN columns carry named values: data1 hidden flag, data2 priority text,
				// data3 extra, data4 voicemail id, data5 provider id and data6 package service id,
				// as savePhones and updateVoicemailSettings write them.
				int hiddenIndex             = cursor.getColumnIndex("data1");
				int priorityIndex           = cursor.getColumnIndex("data2");
				int extraIndex              = cursor.getColumnIndex("data3");
				int voicemailIdIndex        = cursor.getColumnIndex("data4");
				int providerIdIndex		  	= cursor.getColumnIndex("data5");
				int packageServiceIdIndex   = cursor.getColumnIndex("data6");
				
				// compute phone number expired time and update time
				long currentTime1 = System.currentTimeMillis();
				// The digit count of the current millisecond time is the width that shorter stored
				// times are widened to.
				int len = (String.valueOf(currentTime1)).length();

				// get one data from database
				while (cursor.moveToNext()) {
					bean = new PhoneBean();
					bean.countryCode            = cursor.getInt(countryCodeIndex);
					bean.areaCode               = cursor.getInt(areaCodeIndex);
					bean.phoneNumber            = cursor.getString(phoneNumberIndex);
					bean.payType                = cursor.getInt(payTypeIndex);
					bean.gainTime               = cursor.getLong(gainTimeIndex);
					bean.payTime                = cursor.getLong(payTimeIndex);

					// -0.6 is kept as is and 0 becomes -0.5; any other end time is padded
					// to the digit count of the current time and made relative to now
					double expire_time1 = cursor.getDouble(endTimeIndex);
					// This branch only keeps -0.6 unchanged so it is not treated as a timestamp
					// further down.
					if ( expire_time1 == -0.6 ) {
						expire_time1 = -0.6;
					} else if ( expire_time1 == 0 ) {
						expire_time1 = -0.5;
					} else {
						// With a 13-digit clock a 10-digit end time gains three zeros; a 13-digit
						// one is used as is. A negative stored value counts its minus sign, so -5
						// has two characters and is multiplied by 10^11.
						long expire_time2 =  (long)expire_time1;
						int len_expire_time = (String.valueOf(expire_time2)).length();
						if ( len_expire_time < len ) {
							expire_time2 = (long)(expire_time2 * Math.pow(10, len - len_expire_time));
						}
						expire_time1 = expire_time2 - currentTime1;
					}
					bean.expireTime =  expire_time1;

					// lastUpdateTime is gainTime widened the same way but kept absolute, not made
					// relative to now; gainTimeIndex2 points at the same column as gainTimeIndex.
					long lastUpdateTime1 = cursor.getLong(gainTimeIndex2);
					int len1 = (String.valueOf(lastUpdateTime1)).length();
					if ( len1 < len ) {
						lastUpdateTime1 = (long) (lastUpdateTime1 * Math.pow(10, len - len1));
					}
					bean.lastUpdateTime         = lastUpdateTime1;

					bean.rewardTime             = cursor.getLong(rewardTimeIndex);
					bean.displayName            = cursor.getString(displayNameIndex);
					boolean primaryFlag         = cursor.getInt(primaryFlagIndex) == 1;
					bean.primaryFlag            = primaryFlag;
					boolean silentFlag          = cursor.getInt(silentFlagIndex) == 1;
					bean.silentFlag             = silentFlag;
					boolean suspendFlag         = cursor.getInt(suspendFlagIndex) == 1;
					bean.suspendFlag            = suspendFlag;
					boolean callForwardFlag     = cursor.getInt(callForwardFlagIndex) == 1;
					bean.callForwardFlag        = callForwardFlag;
					bean.forwardNumber          = cursor.getString(forwardNumberIndex);
					bean.forwardCountryCode   = cursor.getInt(forwardCountryCodeIndex);
					bean.forwardDestCode       = cursor.getInt(forwardDestCodeIndex);
					bean.defaultGreetings       = cursor.getInt(defaultGreetingsIndex);
					bean.voicemailStatus        = cursor.getInt(voicemailStatusIndex);
					bean.voicemailExpireTime    = cursor.getLong(voicemailExpireTimeIndex);
					bean.useVoicemail           = cursor.getInt(useVoicemailIndex);
					bean.voicemailId            = cursor.getString(voicemailIdIndex);
					bean.autoSMSReply           = cursor.getInt(autoSMSReplyIndex);
					bean.autoSMSContent         = cursor.getString(autoSMSContentIndex);
					bean.provision              = cursor.getInt(provisionIndex);
					// providerId and packageServiceId come from data5 and data6.
					bean.providerId             = cursor.getInt(providerIdIndex);
					bean.packageServiceId       = cursor.getString(packageServiceIdIndex);
					// Purchase columns land in reused fields: productId in planCode, paymentId in
					// planName, payWay in sortIndex and getNumberTime in createTime; code reading
					// this bean must look there.
					bean.planCode               = cursor.getString(productIdIndex);
					bean.planName               = cursor.getString(paymentIdIndex);
					bean.sortIndex              = cursor.getInt(payWayIndex);
					bean.createTime             = cursor.getLong(getNumberTimeIndex);
					bean.hidden                 = cursor.getInt(hiddenIndex) == 1;

					String priorityStr = cursor.getString(priorityIndex);
					if (!StringUtil.isEmpty(priorityStr)) {
						// parseInt throws on non-digit text; the catch then stops reading and the
						// partly filled bean is still returned.
						bean.priority = Integer.parseInt(priorityStr);
					} else {
						bean.priority = 1;
					}

					// status receives the planId column; the status column itself is not read by
					// this method.
					bean.status = cursor.getInt(planIdIndex);

					bean.extra = cursor.getString(extraIndex);

					// The break keeps only the first row; with several primary rows for the user,
					// which one comes first depends on SQLite's row order.
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(database, cursor);
		}
		if (bean != null) {
			// The session event runs after the database is closed and only when a primary bean was
			// built, passing its number and provision value.
			AppState.getInstance().onSessionEvent(bean.phoneNumber, bean.provision);
		}

		return bean;
	}

	/**
	 * get user id by phone number
	 *
	 * @param phoneNumber
	 * @return
	 */
	public static final String getUserIdByPhone(String phoneNumber) {
		String userId = null;
		SQLiteDatabase database = openWritableDatabase(AppState.getInstance().getContext());
		Cursor cursor = null;
		try {
			// Only rows with status 0 count and the owner is not in the selection, so the first
			// status-0 row of this number, of any user, decides; null when none.
			cursor = database.query("tb_private_number", new String[] {"userId"},
			                        "phoneNumber=? and status=?",
			                        new String[] {phoneNumber, String.valueOf(0)}, null, null, null);

			if (cursor == null) {
				return null;
			}
			int contactColumnIndex = cursor.getColumnIndex("userId");
			// moveToFirst inside while with break reads at most one row.
			while (cursor.moveToFirst()) {
				userId = cursor.getString(contactColumnIndex);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(database, cursor);
		}
		return userId;
	}

	/**
	 * get all active phone list
	 * @param userId
	 * @return
	 */
	public static final List<PhoneBean> getActivePhoneList(String userId) {
		// Mode 1 keeps only status-0 numbers, primary included, that have not expired, and drops
		// every trial-only and other-status entry.
		return queryPhoneNumbers(userId, null, 1);
	}

	/**
	 * get all inactive phone list
	 * @param userId
	 * @return
	 */
	public static final List<PhoneBean> getInactivePhoneList(String userId) {
		// Mode 2 keeps the primary number, status-0 numbers with the expired ones after the usable
		// ones, and at the end status-4 numbers and trial-only entries; other statuses are left
		// out.
		return queryPhoneNumbers(userId, null, 2);
	}

	/**
	 * Sets the numbers of the call plan map that have status 4 to status 2,
	 * together with the current coupon id and their plan id.
	 *
	 * @param userId
	 * @return
	 */
	public static final boolean updateAllPhoneStatus(String userId) {
		// Only with a coupon id can the status be updated.
		if (StringUtil.isEmpty(AppState.getInstance().getCouponId())) {
			return false;
		}
		
		// criteria 1: find all the phone number that can be updated.
		HashMap<String, String> phoneMaps = getCallPlanMap(userId);
		Logger.info("TelviVexTableOperation", "updateAllPhoneStatus, callPlanMap.size:" + phoneMaps.size());
		if (phoneMaps.isEmpty()) {
			return false;
		}
		
		StringBuilder phoneNumBuilder = new StringBuilder();
		StringBuilder placeholders = new StringBuilder();
		List<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(userId);
		for (Map.Entry<String, String> entry : phoneMaps.entrySet()) {
			// phoneNumBuilder only feeds the log line; the query binds each number through a "?"
			// placeholder and selectionArgs.
			phoneNumBuilder.append("'"+entry.getKey() + "',");
			placeholders.append("?,");
			selectionArgs.add(entry.getKey());
		}
		// Trailing commas are removed; the map is non-empty here, so each builder has a character
		// to drop. Example: two numbers give "?,?" and the args [userId, n1, n2, "4"].
		phoneNumBuilder.deleteCharAt(phoneNumBuilder.length() - 1);
		placeholders.deleteCharAt(placeholders.length() - 1);
		// The last argument binds the status filter, so only numbers currently in status 4 are
		// changed.
		selectionArgs.add(String.valueOf(4));
		Logger.info("TelviVexTableOperation", "updateAllPhoneStatus, builder:" + phoneNumBuilder.toString());
		
		Set<String> phoneNumSet = new HashSet<String>();
		SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
		Cursor cursor = null;
		try {
			// The IN list has as many placeholders as the map has numbers, keeping the bind count
			// equal to the placeholder count plus the two fixed arguments.
			String sql = "select * from tb_private_number where userId=? and phoneNumber in ("
			              + placeholders.toString() + ") and status=?";
			cursor = db.rawQuery(sql, selectionArgs.toArray(new String[0]));
			if (cursor != null) {
				int phoneNumIndex = cursor.getColumnIndex("phoneNumber");
				while (cursor.moveToNext()) {
					String phoneNum = cursor.getString(phoneNumIndex);
					phoneNumSet.add(phoneNum);
					Logger.info("TelviVexTableOperation", "updateAllPhoneStatus1, phone:" + phoneNum);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("TelviVexTableOperation", "updateAllPhoneStatus1, e.getmessage:" + e.getMessage());
			// A failed read returns before any write, so nothing changes.
			return false;
		} finally {
			
			DatabaseUtil.closeResources(db, cursor);
		}
		
		// A fresh connection is opened for the write phase because the read phase closed its own
		// in the finally block.
		db = openWritableDatabase(AppState.getInstance().getContext());
		db.beginTransaction();
		try {
			for (String phone : phoneNumSet) {
				ContentValues values = new ContentValues();
				values.put("status", 2);
				values.put("couponId", AppState.getInstance().getCouponId());
				// planId comes from the trial map for this number, so the stored plan follows the
				// trial row's plan.
				values.put("planId", phoneMaps.get(phone));

				// All updates run in one transaction: either every found number moves to status 2
				// with the coupon and plan, or after an exception none does and false is returned.
				db.update("tb_private_number",
				          values,
				          "userId=? and phoneNumber=?",
				          new String[] {userId, phone});				
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("TelviVexTableOperation", "updateAllPhoneStatus2, e.getmessage:" + e.getMessage());
			return false;
		} finally {
			db.endTransaction();
			DatabaseUtil.closeResources(db, cursor);
		}

		// Also true when no number was in status 4 and nothing changed.
		return true;
	}
	
	public static final Callplan getCallplan(long planId) {
		// Negative plan ids return null without a query; 0 is looked up.
		if (planId < 0) {
			return null;
		}
		
		Callplan plan = null;
		SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
		Cursor cursor = null;
		try {
			// planId is a long, so concatenating it yields a plain numeric comparison such as
			// planId=42; rows of any user match.
			String selection = "planId=" + planId;
			cursor = db.query("tb_private_trialcall", null, selection, null, null, null, null);
			if (cursor == null) {
				return null;
			}
			int giftFlagIndex     = cursor.getColumnIndex(DatabaseUtil.TrialCallColumns.GIFT_FLAG);
			int giftSenderIndex   = cursor.getColumnIndex(DatabaseUtil.TrialCallColumns.GIFT_SENDER);
			
			int planIdIndex  = cursor.getColumnIndex("planId");
			int planTypeIndex = cursor.getColumnIndex("planType");
			int productIdIndex = cursor.getColumnIndex("productId");
			int planNameIndex = cursor.getColumnIndex("planName");
			int usedMinutesInIndex = cursor.getColumnIndex("usedMinutesIn");
			int usedMinutesOutIndex = cursor.getColumnIndex("usedMinutesOut");
			int maxTotalMinutesIndex = cursor.getColumnIndex("maxTotalMinutes");
			int usedTextsInIndex = cursor.getColumnIndex("usedTextsIn");
			int usedTextsOutIndex = cursor.getColumnIndex("usedTextsOut");
			int maxTotalTextsIndex = cursor.getColumnIndex("maxTotalTexts");
			int expirationIndex = cursor.getColumnIndex("expiration");
			int startTimeIndex = cursor.getColumnIndex("startTime");
			int endTimeIndex = cursor.getColumnIndex("endTime");
			int phoneNumIndex = cursor.getColumnIndex("phoneNumber");
			
			while (cursor.moveToNext()) {
				plan = new Callplan();
				plan.planId  = cursor.getInt(planIdIndex);
				plan.planType = cursor.getInt(planTypeIndex);
				plan.productId = cursor.getString(productIdIndex);
				plan.planName = cursor.getString(planNameIndex);
				plan.usedMinutesIn = cursor.getInt(usedMinutesInIndex);
				plan.usedMinutesOut = cursor.getInt(usedMinutesOutIndex);
				plan.maxTotalMinutes = cursor.getInt(maxTotalMinutesIndex);
				plan.usedTextsIn = cursor.getInt(usedTextsInIndex);
				plan.usedTextsOut = cursor.getInt(usedTextsOutIndex);
				plan.maxTotalTexts = cursor.getInt(maxTotalTextsIndex);
				plan.expiration = cursor.getInt(expirationIndex);				
				plan.startTime = cursor.getLong(startTimeIndex);
				plan.endTime = cursor.getLong(endTimeIndex);
				plan.phoneNum = cursor.getString(phoneNumIndex);
				// Unlike the other plan readers this one fills giftFlag and giftSender, through
				// the column names in DatabaseUtil.TrialCallColumns.
				plan.giftFlag = cursor.getInt(giftFlagIndex);
				plan.giftSender = cursor.getLong(giftSenderIndex);
				Logger.info("TelviVexTableOperation", "phone callplan detail : callplan.productId:"+ plan.productId +
												", callplan.phoneNum:"+ plan.phoneNum +
												", callplan.planName:"+ plan.planName +
												", callplan.usedMinutesIn:"+ plan.usedMinutesIn +
												", callplan.usedMinutesout:"+ plan.usedMinutesOut +
												", callplan.maxTotalMinutes:"+ plan.maxTotalMinutes +
												", callplan.usedTextsIn:"+ plan.usedTextsIn +
												", callplan.usedTextsOut:"+ plan.usedTextsOut +
												", callplan.maxTotalTexts:"+plan.maxTotalTexts+
												", giftFlag:" + plan.giftFlag+
												", sender:"+ plan.giftSender);
				// break keeps the first matching row only.
				break;
			}
		} catch (Exception e) {
			Logger.info("TelviVexTableOperation", "callplan detail: " + e.toString());
			e.printStackTrace();
		}finally {
			DatabaseUtil.closeResources(db, cursor);
		}
		return plan;
	}
    
    /**
	 * @param isAll 是否是全量保存(true表示全部覆盖,false表示只覆盖新分配的号码,保留之前分配的)
	 */
	public static final synchronized boolean savePhones(String userId,
			List<PhoneBean> phones, boolean isDeletePrimary, boolean isAll) {
		// Both savePhones and insertCallPlans are static synchronized, so they share the class
		// lock and never run at the same time.
		if (StringUtil.isEmpty(userId) || phones == null) {
			return false;
		}
		HashMap<String, PhoneBean> phoneMap = null;
		List<String> allPhoneNumbers = null;
		PrivatePhoneItemOfMine primaryPhoneBean = null;
		if (isAll) {// 全量覆盖：即这些号码应该是服务器的所有号码
			// A full save first reads the user's stored map, every stored number of any user and
			// the current primary bean, each through its own connection, before the write
			// transaction begins.
			phoneMap = queryPhoneNumberMap(userId);
			allPhoneNumbers = queryAllPhoneNumbers();
			// getPrimaryPhoneBean also calls AppState.onSessionEvent when a primary row exists, so
			// a full save can trigger that event before any write.
			primaryPhoneBean = getPrimaryPhoneBean(userId);
		}
		List<PhoneBean> filterPhones = new ArrayList<PhoneBean>();
		Set<PhoneBean> changePhones = new HashSet<PhoneBean>();
		SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
		long insertCount = 0;
		boolean hasPrimary = false;
		try {
			db.beginTransaction();
			long getNumberTime = System.currentTimeMillis();
			if (isAll) {				
				ContentValues releaseValues = new ContentValues();
				releaseValues.put("status", 4);
				// Every status-0 number of the user is set to status 4 first. A number in the
				// incoming list gets its status back from sortOrder in the upsert below, so only
				// numbers the server no longer lists stay at 4. Example: stored A and B in status
				// 0, list holds A with sortOrder 0: A ends at 0, B at 4.
				db.update("tb_private_number", releaseValues, "userId=? and status=?", new String[] { userId, String.valueOf(0) });
			}
			if (isDeletePrimary) {
				ContentValues primaryValues = new ContentValues();
				primaryValues.put("primaryFlag", 0);
				// Clearing all primary flags first leaves the incoming beans as the only source of
				// a primary flag after the save.
				db.update("tb_private_number", primaryValues, "userId=? and primaryFlag=?", new String[] { userId, String.valueOf(1) });
			}
			for (PhoneBean phone : phones) {
				if (isAll) {
					Logger.info(TAG, "isAll:" + isAll + ", userId:" + userId + ", phone.phoneNumber : " + phone.phoneNumber
							+ ", !phoneMap.containsKey(phone.phoneNumber):" + !phoneMap.containsKey(phone.phoneNumber)
							+ ", allPhoneNumbers.contains(phone.phoneNumber):" + allPhoneNumbers.contains(phone.phoneNumber));
					// In a full save a number is kept only if the user already has it or no user
					// on the device has it; a number stored under another user is skipped, written
					// nowhere and not counted.
					if (phoneMap.containsKey(phone.phoneNumber) || !allPhoneNumbers.contains(phone.phoneNumber)) {
						if (primaryPhoneBean != null) {// 服务器返回有主号码
							// When the user had a stored primary before the save, that number is
							// forced primary and every other incoming number forced non-primary;
							// each bean whose flag changes is queued for a settings update.
							if (phone.phoneNumber.equals(primaryPhoneBean.phoneNumber)) {
								if (!phone.primaryFlag) {
									phone.primaryFlag = true;
									changePhones.add(phone);
								}
							} else {// 服务器返回有主号码,但是phone不是主号码,那么这时候phone的primaryFlag为0
								if (phone.primaryFlag) {
									phone.primaryFlag = false;
									changePhones.add(phone);
								}
							}
						} else {// 服务器没有返回主号码
							// Without a stored primary, the first incoming bean that claims the
							// flag keeps it and later claimants lose it. Example: beans X and Y
							// both flagged, X first: X stays primary, Y is cleared and queued.
							if (hasPrimary && phone.primaryFlag) {
								phone.primaryFlag = false;
								changePhones.add(phone);
							}
						}
						if (phone.primaryFlag) {// 已有主号码,后面的号码不再作为主号码
							hasPrimary = true;
						}
						// An empty display name is taken from the stored row of the same number
						// when that one is non-empty, otherwise a generated name is used; the bean
						// is queued so the name is also sent through updateTelviVexSetting.
						if (StringUtil.isEmpty(phone.displayName)) {
							if (phoneMap.containsKey(phone.phoneNumber) && !StringUtil.isEmpty(phoneMap.get(phone.phoneNumber).displayName)) {
								phone.displayName = phoneMap.get(phone.phoneNumber).displayName;
							} else {
								phone.displayName = getDisplayName();
							}
							changePhones.add(phone);
						}
						filterPhones.add(phone);
					} else {
						continue;
					}
				}

				// In a partial save (isAll false) every bean reaches this point with no filtering
				// and no primary or name adjustment.
				ContentValues values = new ContentValues();
				values.put("userId", userId);
				values.put("countryCode", phone.countryCode);
				values.put("areaCode", phone.areaCode);
				values.put("phoneNumber", phone.phoneNumber);
				values.put("payType", phone.payType);
				values.put("gainTime", (long) phone.gainTime);
				values.put("payTime", (long) phone.payTime);
				// Time fields are stored as long; the cast drops any fraction toward zero, so an
				// expireTime of -0.5 is stored as 0 and -0.6 as 0.
				values.put("expireTime", (long) phone.expireTime);
				values.put("rewardTime", (long) phone.rewardTime);
				values.put("displayName", phone.displayName);
				values.put("primaryFlag", phone.primaryFlag ? 1 : 0);

				values.put("silentFlag", phone.silentFlag ? 1 : 0);
				values.put("suspendFlag", phone.suspendFlag ? 1 : 0);
				values.put("callForwardFlag", phone.callForwardFlag ? 1 : 0);
				values.put("forwardNumber", phone.forwardNumber);
				values.put("forwardCountryCode", phone.forwardCountryCode);
				values.put("forwardDestCode", phone.forwardDestCode);
				values.put("defaultGreetings", phone.defaultGreetings);
				values.put("voicemailStatus", phone.voicemailStatus);
				values.put("voicemailExpireTime", (long) phone.voicemailExpireTime);
				values.put("useVoicemail", phone.useVoicemail);
				// The voicemail id goes to both voicemailId and data4; the readers take it from
				// data4.
				values.put("voicemailId", phone.voicemailId);
				values.put("data4", phone.voicemailId);
				values.put("autoSMSReply", phone.autoSMSReply);
				values.put("autoSMSContent", phone.autoSMSContent);
				values.put("provision", phone.provision);

				// The status column is written from sortOrder, the field the readers fill from
				// that column; in partial saves phone.status goes to planId instead.
				values.put("status", phone.sortOrder);
				values.put("data5", phone.providerId);
				values.put("data6", phone.packageServiceId);
				if (isAll) {
					// A full save stamps the current time only when the stored entry's status
					// is non-zero. Otherwise getNumberTime is left as stored.
					if (phoneMap.containsKey(phone.phoneNumber) && phoneMap.get(phone.phoneNumber).status != 0) {
						values.put("getNumberTime", getNumberTime);
					}
				} else if (phone.createTime > 0) {
					// In a partial save the bean's own createTime becomes getNumberTime when
					// positive; zero or negative keeps the stored value.
					values.put("getNumberTime", phone.createTime);
				}
				if (!isAll) {
					// Only a partial save writes these columns, each from a reused field: label to
					// couponId, lastSyncTime to tradeNo, planCode to productId, planName to
					// paymentId, sortIndex to payWay, type to readFlag, status to planId, hidden
					// to data1, priority to data2. A full save leaves them as stored.
					values.put("couponId", phone.label);
					values.put("tradeNo", phone.lastSyncTime);
					values.put("productId", phone.planCode);
					values.put("paymentId", phone.planName);
					values.put("payWay", phone.sortIndex);
					values.put("readFlag", phone.type);
					values.put("planId", phone.status);
					values.put("data1", phone.hidden ? 1 : 0);
					values.put("data2", phone.priority);
				}

				// Upsert by userId and phoneNumber: update first, insert only when no row was
				// updated.
				long result = db.update("tb_private_number", values,
						"userId=? and phoneNumber=?", new String[] { userId, phone.phoneNumber });
				if (result <= 0) {
					insertCount += db.insert("tb_private_number", null, values);
				} else {
					insertCount += result;
				}

				Logger.info(TAG, "phoneNumber:" + phone.phoneNumber + ", displayName:" + phone.displayName);

				Vector<String> phoneList = new Vector<String>();
				phoneList.add(phone.getCountryPrefixNumber());
				// The SMS gateway is requested for every written number, in country-prefixed form,
				// inside the loop and before the commit, so the request goes out even if the
				// transaction is later rolled back.
				Jucore.getInstance().getBriveToInst().GetSMSGateway(0, 100, phoneList);
			}
			// An exception anywhere in the loop skips setTransactionSuccessful, so endTransaction
			// rolls back every row of this save, including the status-4 and primary resets.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			DatabaseUtil.closeResources(db, null);
		}
		if (isAll) {
			// Setting updates for changed beans run only in a full save, after the commit, one by
			// one; a failure is logged and the remaining beans are still sent.
			for (PhoneBean phone : changePhones) {
				try {
					TelviVexUtils.updateTelviVexSetting(phone, phone.displayName, 0, 0);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error(TAG, e.getMessage());
				}
			}
		}
		changePhones.clear();
		filterPhones.clear();
		Logger.info(TAG, "phones.size():" + phones.size() + ", count : " + insertCount + ", insertPhone, Success:"
				+ (insertCount == phones.size()));
		// Success means insertCount equals the number of beans passed in; in a full save any
		// skipped number makes the result false.
		if (insertCount != phones.size()) {
			return false;
		}
		return true;
	}

	/**
     * 获取一个可以设置为主号码的非主号码
     */
    public static final PhoneBean getNonPrimaryPhone(String userId) {
        long curTime = 0;
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        Cursor cursor = null;
        PhoneBean phoneBean = null;
        try {
            // Candidates are the user's status-0 rows without primaryFlag 1, each joined to the
            // user's trial row for its endTime; the first one that has not expired is returned.
            cursor = db.rawQuery("select * from tb_private_number pn LEFT JOIN "
            		+ "(select endTime, phoneNumber phoneNum from tb_private_trialcall where userId=?) "
            		+ "pt ON pn.phoneNumber=pt.phoneNum where pn.primaryFlag<>1 and userId=? and status=?",
                    new String[] { userId, userId, String.valueOf(0) });

            if (cursor == null) {
            	return null;
            }
            int countryCodeIndex = cursor.getColumnIndex("countryCode");
            int areaCodeIndex = cursor.getColumnIndex("areaCode");
            int phoneNumberIndex = cursor.getColumnIndex("phoneNumber");
            int payTypeIndex = cursor.getColumnIndex("payType");
            int gainTimeIndex = cursor.getColumnIndex("gainTime");
            int payTimeIndex = cursor.getColumnIndex("payTime");
            int expireTimeIndex = cursor.getColumnIndex("expireTime");
            int rewardTimeIndex = cursor.getColumnIndex("rewardTime");
            int displayNameIndex = cursor.getColumnIndex("displayName");
            int primaryFlagIndex = cursor.getColumnIndex("primaryFlag");
            int silentFlagIndex = cursor.getColumnIndex("silentFlag");
            int suspendFlagIndex = cursor.getColumnIndex("suspendFlag");
            int callForwardFlagIndex = cursor.getColumnIndex("callForwardFlag");
            int forwardNumberIndex = cursor.getColumnIndex("forwardNumber");
            int forwardCountryCodeIndex = cursor.getColumnIndex("forwardCountryCode");
            int forwardDestCodeIndex = cursor.getColumnIndex("forwardDestCode");
            int defaultGreetingsIndex = cursor.getColumnIndex("defaultGreetings");
            int voicemailStatusIndex = cursor.getColumnIndex("voicemailStatus");
            int voicemailExpireTimeIndex = cursor.getColumnIndex("voicemailExpireTime");
            int useVoicemailIndex = cursor.getColumnIndex("useVoicemail");
            int voicemailIdIndex = cursor.getColumnIndex("voicemailId");
            int autoSMSReplyIndex = cursor.getColumnIndex("autoSMSReply");
            int autoSMSContentIndex = cursor.getColumnIndex("autoSMSContent");
            int provisionIndex = cursor.getColumnIndex("provision");
            int statusIndex = cursor.getColumnIndex("status");
            int productIdIndex = cursor.getColumnIndex("productId");
            int paymentIdIndex = cursor.getColumnIndex("paymentId");
            int payWayIndex = cursor.getColumnIndex("payWay");
            int getNumberTimeIndex = cursor.getColumnIndex("getNumberTime");
            int endTimeIndex = cursor.getColumnIndex("endTime");
            int planIdIndex = cursor.getColumnIndex("planId");
            
            int dataIndex1 = cursor.getColumnIndex("data1");

            int dataIndex5 = cursor.getColumnIndex("data5");
            int dataIndex6 = cursor.getColumnIndex("data6");
            
            curTime = System.currentTimeMillis();
            int curLen = String.valueOf(curTime).length();
            while (cursor.moveToNext()) {
            	PhoneBean phone = new PhoneBean();
            	// 读取出错时返回已读取的部分数据
            	phoneBean = phone;
            	phone.payType = cursor.getInt(payTypeIndex);

            	// No -0.6 or 0 check happens here: an endTime of 0 has one digit and stays 0 after
            	// scaling, so expireTime is minus the current time and the row is passed over.
            	long endTime = cursor.getLong(endTimeIndex);
            	int len = String.valueOf(endTime).length();
            	if (len < curLen) {
            		int temp = curLen - len;
            		endTime = (long) (endTime * Math.pow(10, temp));
            	}
                // Example with a 13-digit clock: a 10-digit endTime is multiplied by 1000, then
                // now is subtracted, giving the milliseconds left.
                phone.expireTime = endTime - curTime;
                phone.primaryFlag = cursor.getInt(primaryFlagIndex) == 1;
                phone.sortOrder = cursor.getInt(statusIndex);
                // Only a positive remaining time with no primary flag and status 0 (held in
                // sortOrder) accepts the row; the full field set is read only then.
                if (!phone.primaryFlag 
                		&& phone.expireTime > 0 
                		&& phone.sortOrder == 0) {
                	phone.countryCode = cursor.getInt(countryCodeIndex);
                	phone.areaCode = cursor.getInt(areaCodeIndex);
                	phone.phoneNumber = cursor.getString(phoneNumberIndex);
                	phone.gainTime = cursor.getLong(gainTimeIndex);
                	phone.payTime = cursor.getLong(payTimeIndex);
                	phone.rewardTime = cursor.getLong(rewardTimeIndex);
                	phone.displayName = cursor.getString(displayNameIndex);
                	phone.silentFlag = cursor.getInt(silentFlagIndex) == 1;
                	phone.suspendFlag = cursor.getInt(suspendFlagIndex) == 1;
                	phone.callForwardFlag = cursor.getInt(callForwardFlagIndex) == 1;
                	phone.forwardNumber = cursor.getString(forwardNumberIndex);
                	phone.forwardCountryCode = cursor.getInt(forwardCountryCodeIndex);
                	phone.forwardDestCode = cursor.getInt(forwardDestCodeIndex);
                	phone.defaultGreetings = cursor.getInt(defaultGreetingsIndex);
                	phone.voicemailStatus = cursor.getInt(voicemailStatusIndex);
                	phone.voicemailExpireTime = cursor.getLong(voicemailExpireTimeIndex);
                	phone.useVoicemail = cursor.getInt(useVoicemailIndex);
                	phone.voicemailId = cursor.getString(voicemailIdIndex);
                	phone.autoSMSReply = cursor.getInt(autoSMSReplyIndex);
                	phone.autoSMSContent = cursor.getString(autoSMSContentIndex);
                	phone.provision = cursor.getInt(provisionIndex);
                	phone.planCode = cursor.getString(productIdIndex);
                	phone.planName = cursor.getString(paymentIdIndex);
                	phone.sortIndex = cursor.getInt(payWayIndex);
                	phone.createTime = cursor.getLong(getNumberTimeIndex);
                	// status holds the planId column, as in the other readers that reuse this
                	// field.
                	phone.status = cursor.getInt(planIdIndex);

                	phone.hidden = cursor.getInt(dataIndex1) == 1;
                    
                	phone.providerId = cursor.getInt(dataIndex5);
                	phone.packageServiceId = cursor.getString(dataIndex6);
                	
                	break;
                }
                // A rejected row clears phoneBean, so after the loop only an accepted row, or
                // null, is returned.
                phoneBean = null;
            }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(db, cursor);
		}

        return phoneBean;
    }
    
    public static final PhoneBean getPhoneBean(String userId, String phoneNumber) {
    	// With a number the reader matches that number for any user and uses userId only for the
    	// empty check; with an empty number it returns the user's whole mode-0 list, whose first
    	// entry is taken.
    	List<PhoneBean> list = queryPhoneNumbers2(userId, phoneNumber, 0);
    	if (list.isEmpty()) {
    		return null;
    	}
    	
    	return list.isEmpty() ? null : list.get(0);
    }
    
    /**
     * 是否存在该号码的交易记录
     */
    public static final boolean hasTradeNo(String userId, String phoneNumber) {
    	if (StringUtil.isEmpty(phoneNumber)) {
    		return false;
    	}
    	
    	boolean exist = false;
    	SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
    	Cursor cursor = null;
    	try {
    		Logger.info(TAG, "queryTradeNoByPhoneNumber56, userId:" + userId + ", phoneNumber:" + phoneNumber);
    		// Soft-deleted rows count too, since is_delete is not in the selection;
    		// hasUndeletedTradeNo is the variant that skips them.
    		cursor = db.query("tb_private_tradeno", null, "userId=? and phone_number=?", 
    				new String[]{userId, phoneNumber}, 
    				null, null, null);
    		if (cursor == null) {
    			return exist;
    		}
    		
    		// The loop stops at the first row; any row makes the result true.
    		while (cursor.moveToNext()) {
    			exist = true;
    			break;
    		}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "queryTradeNoByPhoneNumber55, e:" + e.getMessage());
		} finally {
			DatabaseUtil.closeResources(db, cursor);
		}
    	
    	return exist;
    }

    // 判断是否是靓号
    public final static boolean isPrettyNumber(String userId, String phoneNum) {
        // Only userId is checked; phoneNum is bound as given.
        if (StringUtil.isEmpty(userId)) {
            return false;
        }
        boolean isPrettyNum = false;
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance()
                .getContext());
        Cursor cursor = null;
        try {
            // Only the first trial row of this user and number is checked, and its productId must
            // equal one of the listed product codes exactly.
            cursor = db.query("tb_private_trialcall", null,
                    "userId=? and phoneNumber=?", new String[]{userId, phoneNum}, null, null,
                    null);

            if (null != cursor) {
                int productIdColumn = cursor.getColumnIndex("productId");
                if (cursor.moveToNext()) {
                    String productId = cursor.getString(productIdColumn);

                    // 以下这几种productId都属于靓号
                    if ("ST_AND_IAP_CALLINGPLAN_06".equals(productId)
                            || "ST_AND_IAP_NEW_CALLINGPLAN_06".equals(productId)
                            || "ST_AND_IAP_NEW_CALLINGPLAN_06".equals(productId)
                            || "ST_AND_IAP_CALLINGPLAN_11".equals(productId)) {
                        isPrettyNum = true;
                    }
                    Logger.info(TAG, userId + ", queryIsPrettyNumber1 : phone.phoneNumber:"
                            + phoneNum);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "queryIsPrettyNumber, e.getmessage:" + e.getMessage());
        } finally {
            DatabaseHelper.closeDBSource(db, cursor);
        }

        return isPrettyNum;
    }

    // 用户是否有有效的副号码
    public final static boolean hasActivePhoneNumber(String userId) {
        // True on the first bean of the mode-0 list whose sortOrder is not 3 and whose expireTime
        // is above 0; the -0.5 and -0.6 values produced for the endTime markers count as not
        // active.
        List<PhoneBean> phoneBeans = queryPhoneBeans(userId);
        for (PhoneBean phoneBean : phoneBeans) {
            if (phoneBean.sortOrder != 3 && !(phoneBean.expireTime <= 0)) {
                return true;
            }
        }
        return false;
    }

    // 查询该用户副号码表和tradeno表中的tradeNo
    public final static List<Long> queryNotValidTradeNos(String userId) {
        List<Long> tradeNos = new ArrayList<Long>();
        Logger.info(TAG, "queryNotValidPhoneNumbers0, userId:" + userId);
        if (StringUtil.isEmpty(userId)) {
            return tradeNos;
        }
        Set<Long> validTradeNos = new HashSet<Long>();
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance()
                .getContext());
        Cursor cursor = null;
        try {
            // First source: trade numbers stored on the user's number rows whose status and payWay
            // are both 1.
            cursor = db.query("tb_private_number",
                    new String[]{"tradeNo"}, "userId=? and status=? and payWay=?", new String[]{userId, String.valueOf(1), String.valueOf(1)}, null, null, null);
            if (cursor != null) {
                int tradeNoCol = cursor.getColumnIndex("tradeNo");
                long tradeNo;
                while (cursor.moveToNext()) {
                    tradeNo = cursor.getLong(tradeNoCol);
                    Logger.info(TAG, "queryNotValidPhoneNumbers1, tradeNo:" + tradeNos.size());
                    // Zero or negative values are dropped; the Set merges a trade number found in
                    // both tables into one entry.
                    if (tradeNo > 0) {
                        validTradeNos.add(tradeNo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(TAG, "queryNotValidPhoneNumbers1, Exception:" + e.getMessage());
        } finally {
            DatabaseHelper.closeDBSource(db, cursor);
        }

        db = openWritableDatabase(AppState.getInstance()
                .getContext());
        try {
            // Second source: the user's trade rows that are not soft-deleted.
            cursor = db.rawQuery("select * from tb_private_tradeno where userId=? and is_delete = 0 ", new String[]{userId});
            if (cursor != null) {
                int tradeNoCol = cursor.getColumnIndex("tradeno");
                long tradeNo;
                while (cursor.moveToNext()) {
                    tradeNo = cursor.getLong(tradeNoCol);
                    Logger.info(TAG, "queryNotValidPhoneNumbers2, tradeNo:" + tradeNos.size());
                    if (tradeNo > 0) {
                        validTradeNos.add(tradeNo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(TAG, "queryNotValidPhoneNumbers2, Exception:" + e.getMessage());
        } finally {
            DatabaseHelper.closeDBSource(db, cursor);
        }

        // The list order comes from the HashSet and is not defined.
        tradeNos.addAll(validTradeNos);
        Logger.info(TAG, "queryNotValidPhoneNumbers, userId:" + userId + ", tradeNos:" + tradeNos.size());
        return tradeNos;
    }

    // 查询私密提醒设置值
    public final static ArrayList<DefaultValueHolder> queryNotificationSettings(String userId) {
        ArrayList<DefaultValueHolder> valueHolders = new ArrayList<DefaultValueHolder>();
        if (StringUtil.isEmpty(userId)) {
            return valueHolders;
        }

        SQLiteDatabase db = openWritableDatabase(AppState.getInstance()
                .getContext());
        Cursor cursor = null;
        try {
            // Settings are keyed by the string passed as userId, matched in the phoneNumber
            // column, which is how saveNotificationList below stores them.
            cursor = db.query("tb_private_infonotification", null,
                    "phoneNumber=?", new String[]{userId}, null, null, null);

            if (null != cursor) {
                int typeColumn = cursor
                        .getColumnIndex("notification_type");
                int resultColumn = cursor.getColumnIndex("result");
                // Each row becomes a holder with the setting key in value and the stored result in
                // defaultValue.
                while (cursor.moveToNext()) {
                    DefaultValueHolder holder = new DefaultValueHolder();
                    holder.value = cursor.getString(typeColumn);
                    holder.defaultValue = cursor.getString(resultColumn);
                    valueHolders.add(holder);
                }

                // Fewer than 7 stored rows, none included, replaces the list with the ten defaults
                // in this order and saves them; more than 7 rows are returned as read.
                if (valueHolders.size() < 7) {
                    // 设置不全时写入默认值
                    valueHolders.clear();
                    {
                        DefaultValueHolder holder = new DefaultValueHolder();
                        holder.value = "cm:private_sms";
                        holder.defaultValue = "0";
                        valueHolders.add(holder);
                    }
                    {
                        DefaultValueHolder holder = new DefaultValueHolder();
                        holder.value = "cm:private_phone";
                        holder.defaultValue = "0";
                        valueHolders.add(holder);
                    }
                    {
                        DefaultValueHolder holder = new DefaultValueHolder();
                        holder.value = "cm:private_sms_content";
                        holder.defaultValue = null;
                        valueHolders.add(holder);
                    }
                    {
                        DefaultValueHolder holder = new DefaultValueHolder();
                        holder.value = "cm:private_phone_sms_choice";
                        holder.defaultValue = "0";
                        valueHolders.add(holder);
                    }

                    {
                        DefaultValueHolder holder = new DefaultValueHolder();
                        holder.value = "cm:private_sms_voice";
                        holder.defaultValue = "1";
                        valueHolders.add(holder);
                    }

                    {
                        DefaultValueHolder holder = new DefaultValueHolder();
                        holder.value = "cm:private_phone_call";
                        holder.defaultValue = null;
                        valueHolders.add(holder);
                    }

                    {
                        DefaultValueHolder holder = new DefaultValueHolder();
                        holder.value = "cm:private_phone_call_choice";
                        holder.defaultValue = "0";
                        valueHolders.add(holder);
                    }

                    {
                        DefaultValueHolder holder = new DefaultValueHolder();
                        holder.value = "private_phone_missed_call";
                        holder.defaultValue = null;
                        valueHolders.add(holder);
                    }
                    {
                        DefaultValueHolder holder = new DefaultValueHolder();
                        holder.value = "cm:private_phone_missed_call_choice";
                        holder.defaultValue = "0";
                        valueHolders.add(holder);
                    }
                    {
                        DefaultValueHolder holder = new DefaultValueHolder();
                        holder.value = "cm:private_phone_ring";
                        holder.defaultValue = "default";
                        valueHolders.add(holder);
                    }

                    // The save result is ignored, so the caller gets the defaults even if writing
                    // them failed.
                    saveNotificationList(userId, valueHolders);
                } else if (valueHolders.size() == 7) {
                    // The loop walks a shallow clone because it appends to valueHolders, and
                    // appending to the list being iterated would throw
                    // ConcurrentModificationException. The holder objects are shared with the
                    // clone, so clearing holder.defaultValue below also changes the entry that is saved
                    // and returned.
                    ArrayList<DefaultValueHolder> copy = (ArrayList<DefaultValueHolder>) valueHolders.clone();
                    for (DefaultValueHolder holder : copy) {
                        // 旧版7项设置：为铃声项补充对应的choice项
                        if (holder.value.equals("private_phone_missed_call")) {
                            DefaultValueHolder tempHolder = new DefaultValueHolder();
                            tempHolder.value = "cm:private_phone_missed_call_choice";
                            // A stored "default" yields choice "0" and the value itself is cleared
                            // to null; any other stored value is kept and yields choice "1".
                            if (holder.defaultValue.equals("default")) {
                                tempHolder.defaultValue = "0";
                                holder.defaultValue = null;
                            } else {
                                tempHolder.defaultValue = "1";
                            }
                            // One choice entry is appended per matched key, so a 7-row set holding
                            // all three keys grows to ten before it is saved.
                            valueHolders.add(tempHolder);
                        } else if (holder.value.equals("cm:private_phone_call")) {
                            DefaultValueHolder tempHolder = new DefaultValueHolder();
                            tempHolder.value = "cm:private_phone_call_choice";
                            if (holder.defaultValue.equals("default")) {
                                tempHolder.defaultValue = "0";
                                holder.defaultValue = null;
                            } else {
                                tempHolder.defaultValue = "1";
                            }
                            valueHolders.add(tempHolder);
                        } else if (holder.value.equals("cm:private_sms_content")) {
                            DefaultValueHolder tempHolder = new DefaultValueHolder();
                            tempHolder.value = "cm:private_phone_sms_choice";
                            if (holder.defaultValue.equals("default")) {
                                tempHolder.defaultValue = "0";
                                holder.defaultValue = null;
                            } else {
                                tempHolder.defaultValue = "1";
                            }
                            valueHolders.add(tempHolder);
                        }
                    }
                    // The grown list, with the cleared values, is written back so the next read
                    // finds the full set.
                    saveNotificationList(userId, valueHolders);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeDBSource(db, cursor);
        }

        // Empty when userId is empty; after an exception, whatever was collected before it.
        return valueHolders;
    }

    // 查询calling plan
    public final static Callplan queryCallPlan(String userId, String phoneNum) {
        if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(phoneNum)) {
            return null;
        }

        SQLiteDatabase db = openWritableDatabase(AppState.getInstance()
                .getContext());
        Cursor cursor = null;
        Callplan callplan = null;
        try {
            // Matches this user's trial row for the number; the first row is returned from inside
            // the if, and gift and scope fields stay unset.
            cursor = db.query("tb_private_trialcall", null,
                    "userId=? and phoneNumber=?", new String[]{userId, phoneNum}, null, null,
                    null);

            if (null == cursor) {
                return null;
            }
            int planIdColumn = cursor.getColumnIndex("planId");
            int planTypeColumn = cursor.getColumnIndex("planType");
            int productIdColumn = cursor.getColumnIndex("productId");
            int planNameColumn = cursor.getColumnIndex("planName");
            int usedMinutesInColumn = cursor.getColumnIndex("usedMinutesIn");
            int usedMinutesOutColumn = cursor.getColumnIndex("usedMinutesOut");
            int maxTotalMinutesColumn = cursor.getColumnIndex("maxTotalMinutes");
            int usedTextsInColumn = cursor.getColumnIndex("usedTextsIn");
            int usedTextsOutColumn = cursor.getColumnIndex("usedTextsOut");
            int maxTotalTextsColumn = cursor.getColumnIndex("maxTotalTexts");
            int expirationColumn = cursor.getColumnIndex("expiration");
            int startTimeColumn = cursor.getColumnIndex("startTime");
            int endTimeColumn = cursor.getColumnIndex("endTime");
            if (cursor.moveToNext()) {
                callplan = new Callplan();
                callplan.planId = cursor.getInt(planIdColumn);
                callplan.planType = cursor.getInt(planTypeColumn);
                callplan.productId = cursor.getString(productIdColumn);
                callplan.planName = cursor.getString(planNameColumn);
                callplan.usedMinutesIn = cursor.getInt(usedMinutesInColumn);
                callplan.usedMinutesOut = cursor.getInt(usedMinutesOutColumn);
                callplan.maxTotalMinutes = cursor.getInt(maxTotalMinutesColumn);
                callplan.usedTextsIn = cursor.getInt(usedTextsInColumn);
                callplan.usedTextsOut = cursor.getInt(usedTextsOutColumn);
                callplan.maxTotalTexts = cursor.getInt(maxTotalTextsColumn);
                callplan.expiration = cursor.getInt(expirationColumn);
                callplan.startTime = cursor.getLong(startTimeColumn);
                callplan.endTime = cursor.getLong(endTimeColumn);
                callplan.phoneNum = phoneNum;
                Logger.info(TAG, "phone callplan detail : callplan.productId:"
                        + callplan.productId + ", callplan.phoneNum:" + callplan.phoneNum
                        + ", callplan.planName:" + callplan.planName
                        + ", callplan.usedMinutesIn:" + callplan.usedMinutesIn
                        + ", callplan.usedMinutesout:" + callplan.usedMinutesOut
                        + ", callplan.maxTotalMinutes:" + callplan.maxTotalMinutes
                        + ", callplan.usedTextsIn:" + callplan.usedTextsIn
                        + ", callplan.usedTextsOut:" + callplan.usedTextsOut
                        + ", callplan.maxTotalTexts:" + callplan.maxTotalTexts);
                return callplan;
            }
        } catch (Exception e1) {
            Logger.info(TAG, "callplan detail: " + e1.toString());
            e1.printStackTrace();
        } finally {
            DatabaseHelper.closeDBSource(db, cursor);
        }

        return callplan;
    }

    // to update phone number
    public final static boolean updatePhoneNumber(String userId, String oldPhoneNumber,
                                                  String newPhoneNumber) {
        // Both numbers must be non-empty; userId is used as given.
        if (StringUtil.isEmpty(oldPhoneNumber) || StringUtil.isEmpty(newPhoneNumber)) {
            Logger.info(TAG, "updatePhoneNumber=2=null");
            return false;
        }

        int result = 0;

        SQLiteDatabase db = openWritableDatabase(AppState.getInstance()
                .getContext());
        try {

            ContentValues createValues = new ContentValues();
            createValues.put("phoneNumber", newPhoneNumber);

            db.beginTransaction();
            // Only the trial table is renamed; afterwards the trial row joins a number row only if
            // tb_private_number already holds newPhoneNumber.
            result = db.update("tb_private_trialcall", createValues,
                    "userId=? and phoneNumber=?", new String[]{userId, oldPhoneNumber});
            db.setTransactionSuccessful();
        } catch (final Exception e) {
            e.printStackTrace();
            Logger.error(TAG, userId + "updatePhoneNumber== e:" + e.getMessage());
        } finally {
            db.endTransaction();
            DatabaseHelper.closeDBSource(db, null);
        }

        Logger.info(TAG, userId + "updatePhoneNumber== result:" + (result > 0)
                + "updatePhoneNumber==oldPhoneNumber:" + oldPhoneNumber + ", newPhoneNumber:"
                + newPhoneNumber);
        // True when at least one trial row was renamed; an exception rolls the transaction back
        // and gives false.
        return (result > 0);
    }

    // 查询副号码和对应的txplanid
    public final static HashMap<String, String> getCallPlanMap(String userId) {
        Logger.error(TAG, "queryCallPlan1, queryCallPlan,userId:" + userId);

        HashMap<String, String> callPlanMap = new HashMap<String, String>();
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance()
                .getContext());
        Cursor cursor = null;
        try {
            // endTime>0 leaves out rows with endTime 0 and those set to -0.6 by a full plan sync,
            // so only plans with a real end time appear.
            cursor = db.query("tb_private_trialcall", null,
                    "userId=? and endTime>0", new String[]{userId}, null, null, null);

            if (null != cursor) {
                int phoneNumberColumn = cursor.getColumnIndex("phoneNumber");
                int planIdColumn = cursor.getColumnIndex("planId");
                while (cursor.moveToNext()) {
                    String phoneNumber = cursor.getString(phoneNumberColumn);
                    // planId is read as text; a later row with the same number replaces the
                    // earlier plan id.
                    String txPlanId = cursor.getString(planIdColumn);
                    callPlanMap.put(phoneNumber, txPlanId);
                    Logger.info(TAG, "queryCallPlan1= phoneNumber:" + phoneNumber);
                }
                Logger.info(TAG, "queryCallPlan1= callPlanMap:" + callPlanMap.size());
            } else {
                Logger.error(TAG, "queryCallPlan1, cursor == null");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "queryCallPlan1, " + e.getMessage());
            Logger.info(TAG, "queryCallPlan1= callPlanMap:" + callPlanMap.size());
        } finally {
            DatabaseHelper.closeDBSource(db, cursor);
        }

        return callPlanMap;
    }

    // 查询已有的显示名称
    public final static String getDisplayName() {
        List<String> displayNames = queryDisplayNames(String.valueOf(AppState.getInstance()
                .getUserId()));
        // With no stored name the first name uses index 1; otherwise generateDisplayName starts at
        // the count of distinct names. Example: names with index 1 and 2 exist, count 2, index 2
        // is taken, so index 3 is returned.
        int scale = displayNames.size();
        Resources r = AppState.getInstance().getContext().getResources();
        if (scale == 0) {
            return r.getString(R.string.private_displayname, 1);
        } else {
            return generateDisplayName(r, displayNames);
        }
    }

    // 根据购买记录找到号码，并重置该号码的getNumberTime和readFlag
    public final static boolean updatePhoneNumberGetTime(String userId, String productId, String paymentId) {

        // All three values are required; an empty one returns false before any query.
        if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(productId) || StringUtil.isEmpty(paymentId)) {
            return false;
        }
        Logger.info(TAG, "updatePhoneNumberGetTimeByTradeNo, userId:" + userId + ", productId:" + productId + ", paymentId:" + paymentId);
        int result = 0;
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        Cursor cursor = null;
        String phoneNumber = null;
        try {
            // The purchase row is found by productId and paymentId for the user, soft-deleted or
            // not; its phone_number names the number to reset.
            cursor = db.query("tb_private_tradeno", null, "userId=? and productId=? and paymentId=?", new String[]{userId, productId, paymentId}, null, null, null);

            if (null == cursor) {
                return false;
            }
            if (cursor.moveToFirst()) {
                phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            DatabaseHelper.closeDBSource(db, cursor);
        }
        // No trade row or an empty number returns false, since result is still 0.
        if (StringUtil.isEmpty(phoneNumber)) {
            return result > 0;
        }
        Logger.info(TAG, "updatePhoneNumberGetTimeByTradeNo, userId:" + userId + ", productId:" + productId + ", paymentId:" + paymentId);
        db = openWritableDatabase(AppState.getInstance().getContext());
        try {
            ContentValues createValues = new ContentValues();
            // getNumberTime and readFlag both become 0, without a transaction; userId in the
            // selection keeps other users' rows unchanged.
            createValues.put("getNumberTime", 0);
            createValues.put("readFlag", 0);
            result = db.update("tb_private_number", createValues, "userId=? and phoneNumber=?", new String[]{userId, phoneNumber});
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeDBSource(db, cursor);
        }
        return result > 0;
    }

    // 该号码是否有未删除的tradeno记录
    public final static boolean hasUndeletedTradeNo(String userId, String phoneNumber) {
        if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(phoneNumber)) {
            return false;
        }
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        Cursor cursor = null;
        try {
            // Only rows with is_delete 0 count; returning false inside try still closes through
            // finally.
            cursor = db.query("tb_private_tradeno", null, "userId=? and phone_number=? and is_delete=0", new String[]{userId, phoneNumber}, null, null, null);
            if (cursor == null || !cursor.moveToNext()) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            DatabaseHelper.closeDBSource(db, cursor);
        }
        return true;
    }


    /**
     * Builds the user's list in two passes, trial rows first and then stored rows merged onto them
     * by number, then groups and sorts by type: 0 everything, 1 only usable status-0 numbers, 2
     * adds expired and status-4 ones. It differs from queryPhoneNumbers(String, int) by letting
     * the stored productId fill an empty planCode and the stored planId fill an unset status.
     */
    public static final List<PhoneBean> queryPhoneNumbers2(String userId, int type) {
        List<PhoneBean> phones = new ArrayList<PhoneBean>();
        if (StringUtil.isEmpty(userId))
            return phones;

        // expiried holds expired non-primary status-0 numbers, delay numbers of other statuses,
        // and disables trial-only, status-4 and status-7 entries; they follow the main list in
        // that order.
        List<PhoneBean> expiried = new ArrayList<PhoneBean>();
        List<PhoneBean> delay = new ArrayList<PhoneBean>();
        List<PhoneBean> disables = new ArrayList<PhoneBean>();

        Map<String, PhoneBean> map = new HashMap<String, PhoneBean>();

        Cursor cursor = null;
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        try {
            cursor = db.query("tb_private_trialcall", null, "userId=?",
                    new String[] {
                            userId
                    }, null, null, null);
            if (null != cursor) {
                int phoneNumberIndex = cursor.getColumnIndex("phoneNumber");
                int endTimeIndex = cursor.getColumnIndex("endTime");
                int usedMinutesInIndex = cursor.getColumnIndex("usedMinutesIn");
                int usedMinutesOutIndex = cursor.getColumnIndex("usedMinutesOut");
                int maxTotalMinutesIndex = cursor.getColumnIndex("maxTotalMinutes");
                int usedTextsInIndex = cursor.getColumnIndex("usedTextsIn");
                int usedTextsOutIndex = cursor.getColumnIndex("usedTextsOut");
                int usedMaxTotalTextsINdex = cursor.getColumnIndex("maxTotalTexts");
                int productIdIndex = cursor.getColumnIndex("productId");
                int planNameIndex = cursor.getColumnIndex("planName");
                int planIdIndex = cursor.getColumnIndex("planId");
                long curTime = System.currentTimeMillis();
                String temp = String.valueOf(curTime);
                int curTimeLength = temp.length();
                PhoneBean phone;
                int length;
                while (cursor.moveToNext()) {
                    phone = new PhoneBean();
                    phone.phoneNumber = cursor.getString(phoneNumberIndex);
                    // Trial rows without a number are skipped entirely.
                    if (StringUtil.isEmpty(phone.phoneNumber)) {
                        continue;
                    }

                    String planId = cursor.getString(planIdIndex);
                    if (planId != null) {
                        // planId becomes status only when it is all digits, so a plan id such as
                        // "12a" leaves status 0.
                        if (TelviVexUtils.isAllDigits(planId)) {
                            phone.status = Integer.parseInt(planId);
                        }
                    }

                    // Remaining minutes are maxTotalMinutes minus both used counts, clamped at 0;
                    // e.g. 100 - 30 - 80 gives 0, not -10.
                    phone.level = cursor.getInt(maxTotalMinutesIndex) - cursor.getInt(usedMinutesInIndex)
                            - cursor.getInt(usedMinutesOutIndex);

                    if (phone.level < 0)
                        phone.level = 0;

                    // Remaining texts are worked out the same way; e.g. 50 - 10 - 15 gives 25.
                    phone.count = cursor.getInt(usedMaxTotalTextsINdex) - cursor.getInt(usedTextsInIndex)
                            - cursor.getInt(usedTextsOutIndex);

                    if (phone.count < 0)
                        phone.count = 0;

                    phone.planCode = cursor.getString(productIdIndex);
                    phone.remark = cursor.getString(planNameIndex);
                    // Defaults for a trial-only entry: sortOrder 7 and country code 1.
                    phone.sortOrder = 7;
                    phone.countryCode = 1;
                    // The area code is parsed from characters 1 to 3 of the number, e.g.
                    // "15551234567" gives 555; a non-digit there throws and the catch ends the
                    // trial pass, dropping the remaining trial rows.
                    phone.areaCode = Integer.parseInt(phone.phoneNumber.substring(1, 4));

                    double expireTime = cursor.getDouble(endTimeIndex);

                    // -0.6 gives sortOrder 4 and quota 0; 0 keeps sortOrder 7 with expireTime -0.5
                    // and quota 1; any other value is a timestamp giving sortOrder 2 and quota 1.
                    if (expireTime == -0.6) {
                        phone.expireTime = -0.6;
                        phone.sortOrder = 4;
                        phone.quota = 0;

                    } else if (expireTime == 0) {
                        phone.expireTime = -0.5;
                        phone.quota = 1;

                    } else {
                        phone.quota = 1;
                        long time = (long) expireTime;
                        String temp1 = String.valueOf(time);
                        length = temp1.length();
                        // an end time stored with fewer digits is scaled up to the precision of the current time
                        if (length < curTimeLength) {
                            expireTime = time * Math.pow(10, curTimeLength - length);
                            time = (long) expireTime;
                        }

                        phone.expireTime = time - curTime;
                        phone.sortOrder = 2;

                    }
                    // Every trial entry starts in disables and in the map; the number pass takes
                    // it out of disables when a stored row claims its number.
                    disables.add(phone);
                    map.put(phone.phoneNumber, phone);
                    Logger.info(TAG, userId + "" + ", queryPhoneNumbers1 : phone.phoneNumber:" + phone.phoneNumber);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "queryPhoneNumbers, e.getmessage:" + e.getMessage());
        } finally {
            DatabaseUtil.closeResources(db, cursor);
        }

        db = openWritableDatabase(AppState.getInstance().getContext());
        try {

            cursor = db.query("tb_private_number", null, "userId=?",
                    new String[] {
                            userId
                    }, null, null, null);

            if (null != cursor) {

                int countryCodeIndex = cursor.getColumnIndex("countryCode");
                int areaCodeIndex = cursor.getColumnIndex("areaCode");
                int phoneNumberIndex = cursor.getColumnIndex("phoneNumber");
                int payTypeIndex = cursor.getColumnIndex("payType");
                int gainTimeIndex = cursor.getColumnIndex("gainTime");
                int payTimeIndex = cursor.getColumnIndex("payTime");
                int expireTimeIndex = cursor.getColumnIndex("expireTime");
                int rewardTimeIndex = cursor.getColumnIndex("rewardTime");
                int displayNameIndex = cursor.getColumnIndex("displayName");
                int primaryFlagIndex = cursor.getColumnIndex("primaryFlag");
                int silentFlagIndex = cursor.getColumnIndex("silentFlag");
                int suspendFlagIndex = cursor.getColumnIndex("suspendFlag");
                int callForwardFlagIndex = cursor.getColumnIndex("callForwardFlag");
                int forwardNumberIndex = cursor.getColumnIndex("forwardNumber");
                int forwardCountryCodeIndex = cursor.getColumnIndex("forwardCountryCode");
                int forwardDestCodeIndex = cursor.getColumnIndex("forwardDestCode");
                int defaultGreetingsIndex = cursor.getColumnIndex("defaultGreetings");
                int voicemailStatusIndex = cursor.getColumnIndex("voicemailStatus");
                int voicemailExpireTimeIndex = cursor.getColumnIndex("voicemailExpireTime");
                int useVoicemailIndex = cursor.getColumnIndex("useVoicemail");
                int voicemailIdIndex = cursor.getColumnIndex("voicemailId");
                int autoSMSReplyIndex = cursor.getColumnIndex("autoSMSReply");
                int autoSMSContentIndex = cursor.getColumnIndex("autoSMSContent");
                int provisionIndex = cursor.getColumnIndex("provision");
                int statusIndex = cursor.getColumnIndex("status");
                int tradeNoIndex = cursor.getColumnIndex("tradeNo");
                int labelIndex = cursor.getColumnIndex("couponId");
                int productIdIndex = cursor.getColumnIndex("productId");
                int planNameIndex = cursor.getColumnIndex("paymentId");
                int sortIndexIndex = cursor.getColumnIndex("payWay");
                int getNumberTimeIndex = cursor.getColumnIndex("getNumberTime");
                int readFlagIndex = cursor.getColumnIndex("readFlag");
                int planIdIndex = cursor.getColumnIndex("planId");
                int data1Index = cursor.getColumnIndex("data1");
                int data2Index = cursor.getColumnIndex("data2");
                int data3Index = cursor.getColumnIndex("data3");
                int data4Index = cursor.getColumnIndex("data4");
                int data5Index = cursor.getColumnIndex("data5");
                int data6Index = cursor.getColumnIndex("data6");

                while (cursor.moveToNext()) {
                    String phonenumber = cursor.getString(phoneNumberIndex);
                    PhoneBean phone;

                    // A stored number without a trial row gets expireTime -0.6, the same value an
                    // overdue trial row produces.
                    if (!map.containsKey(phonenumber)) {
                        phone = new PhoneBean();
                        phone.expireTime = -0.6;

                        Logger.info(TAG, userId + "" + ", queryPhoneNumbers2, phonenumber:" + phonenumber);
                    } else {
                        phone = map.get(phonenumber);
                        // The trial bean is reused, so level, count, quota and remark from the
                        // plan stay on the merged bean.
                        disables.remove(phone);
                    }
                    phone.countryCode = cursor.getInt(countryCodeIndex);
                    phone.areaCode = cursor.getInt(areaCodeIndex);
                    phone.phoneNumber = phonenumber;
                    phone.payType = cursor.getInt(payTypeIndex);
                    phone.gainTime = cursor.getLong(gainTimeIndex);
                    phone.payTime = cursor.getLong(payTimeIndex);
                    phone.rewardTime = cursor.getLong(rewardTimeIndex);
                    phone.displayName = cursor.getString(displayNameIndex);
                    phone.primaryFlag = cursor.getInt(primaryFlagIndex) == 1;
                    phone.silentFlag = cursor.getInt(silentFlagIndex) == 1;
                    phone.suspendFlag = cursor.getInt(suspendFlagIndex) == 1;
                    phone.callForwardFlag = cursor.getInt(callForwardFlagIndex) == 1;
                    phone.forwardNumber = cursor.getString(forwardNumberIndex);
                    phone.forwardCountryCode = cursor.getInt(forwardCountryCodeIndex);
                    phone.forwardDestCode = cursor.getInt(forwardDestCodeIndex);
                    phone.defaultGreetings = cursor.getInt(defaultGreetingsIndex);
                    phone.voicemailStatus = cursor.getInt(voicemailStatusIndex);
                    phone.voicemailExpireTime = cursor.getLong(voicemailExpireTimeIndex);
                    phone.useVoicemail = cursor.getInt(useVoicemailIndex);
                    phone.voicemailId = cursor.getString(data4Index);
                    phone.autoSMSReply = cursor.getInt(autoSMSReplyIndex);
                    phone.autoSMSContent = cursor.getString(autoSMSContentIndex);
                    phone.provision = cursor.getInt(provisionIndex);
                    phone.sortOrder = cursor.getInt(statusIndex);
                    phone.hidden = cursor.getInt(data1Index) == 1;

                    // A status-4 row whose trial row had endTime 0 or a real timestamp (quota 1)
                    // is shown with sortOrder 2.
                    if (phone.sortOrder == 4 && phone.quota == 1) {
                        phone.sortOrder = 2;
                    }

                    // tradeNo goes to lastSyncTime as an int and couponId to label, the reused
                    // fields savePhones writes back.
                    phone.lastSyncTime = cursor.getInt(tradeNoIndex);
                    phone.label = cursor.getString(labelIndex);
                    String code = cursor.getString(productIdIndex);
                    // The trial productId wins; the stored productId is used only when the trial
                    // entry had none.
                    if (StringUtil.isEmpty(phone.planCode)) {
                        phone.planCode = code;
                    }

                    phone.planName = cursor.getString(planNameIndex);
                    phone.sortIndex = cursor.getInt(sortIndexIndex);
                    phone.createTime = cursor.getLong(getNumberTimeIndex);

                    // Status comes from the stored planId only when the trial row gave no numeric
                    // plan id.
                    if (phone.status == 0) {
                        phone.status = cursor.getInt(planIdIndex);
                    }

                    phone.providerId = cursor.getInt(data5Index);
                    phone.packageServiceId = cursor.getString(data6Index);
                    phone.type = cursor.getInt(readFlagIndex);

                    String str = cursor.getString(data2Index);
                    if (StringUtil.isEmpty(str)) {
                        phone.priority = 1;
                    } else {
                        // data2 must be empty or digits; other text throws and ends the number
                        // pass with the lists built so far.
                        phone.priority = Integer.parseInt(str);
                    }

                    phone.extra = cursor.getString(data3Index);

                    // In types 0 and 2 a primary number is added without any expiry check and
                    // skips the grouping below.
                    if (phone.primaryFlag && (type == 2 || type == 0)) {
                        phones.add(phone);

                        continue;
                    }

                    Logger.info(TAG, userId + "" + ", phonenumber3==: " + phone.phoneNumber);

                    // For status 0, expired non-primary numbers go to expiried in types 0 and 2;
                    // type 1 keeps only unexpired ones, primary included; other types keep the
                    // rest.
                    if (phone.sortOrder == 0) {
                        if (!phone.primaryFlag && phone.isExpired()) {
                            // expired numbers are collected apart and appended after the others
                            if (type == 0 || type == 2) {
                                expiried.add(phone);
                            }
                        } else if (type == 1) {
                            if (!phone.isExpired()) {
                                phones.add(phone);
                            }
                        } else {
                            phones.add(phone);
                        }

                    } else if (phone.sortOrder == 4 && type == 2) {
                        // Type 2 lists status-4 rows with the trial leftovers; in type 1 every
                        // non-zero status is dropped.
                        disables.add(phone);

                    } else if (type == 0) {
                        // Type 0 sorts other statuses: 4 and 7 join disables, everything else goes
                        // to delay.
                        if (phone.sortOrder != 4 && phone.sortOrder != 7) {
                            delay.add(phone);
                        } else {
                            disables.add(phone);
                        }
                    }
                }

            } else {
                Logger.info(TAG, "cursor == null : true");
                return phones;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "queryPhoneNumbers4, e.getmessage:" + e.getMessage());
        } finally {
            DatabaseUtil.closeResources(db, cursor);
        }

        if (type == 0) {
            // In type 0, sortOrder-7 entries move from disables into the main list; walking
            // backwards keeps remove(i) from skipping entries, and contains prevents a second
            // copy.
            for (int i = disables.size() - 1; i >= 0; i--) {
                PhoneBean phone = disables.get(i);
                if (phone.sortOrder == 7) {
                    disables.remove(i);
                    if (!phones.contains(phone)) {
                        phones.add(phone);
                    }
                }
            }
        }

        // The name sort decides which entry is at index 0; when that entry is primary it is held
        // out of the date sort and put back at the front.
        TelviVexUtils.sortPhoneListByName(phones);
        if (!phones.isEmpty()) {
            PhoneBean firstPhone = phones.get(0);
            if (firstPhone.primaryFlag) {
                phones.remove(0);
            }

            for (PhoneBean phone : phones) {
                String temp = "";
                try {
                    // The pinyin of each display name goes into planCodeAlt before
                    // sortPhoneListByDate; a conversion failure stores an empty string.
                    temp = TelviVexUtils.toPinyin(phone.displayName);
                } catch (Exception e) {
                    Logger.error(TAG, "getPinYin exception:" + e.toString());
                    temp = "";
                }
                phone.setPlanCodeAlt(temp);
            }
            TelviVexUtils.sortPhoneListByDate(phones);

            if (firstPhone.primaryFlag) {
                phones.add(0, firstPhone);
            }
        }

        if (type == 1) {
            // Type 1 drops the trial leftovers and status-4 entries collected in disables.
            disables.clear();
        }

        // Final order: main list, expired numbers, other statuses sorted by number, then disables.
        phones.addAll(expiried);
        TelviVexUtils.sortPhoneListByNumber(delay);
        phones.addAll(delay);
        phones.addAll(disables);

        delay.clear();
        expiried.clear();
        disables.clear();

        Logger.info(TAG, "==phones.size:" + phones.size());
        return phones;

    }

    /**
     * Table names read by queryPhoneNumbers(String, int) below.
     */
    private static final String TABLE_NAME = "tb_private_number";
    private static final String TABLE_TRIALCALL_NAME = "tb_private_trialcall";

    /**
     * Same two-pass merge as queryPhoneNumbers2(String, int), with pattern in the role of type.
     * The stored productId and planId columns are not read, so planCode and status come from the
     * trial row alone and stay unset for stored-only numbers.
     */
    public static final List<PhoneBean> queryPhoneNumbers(String userId, int pattern) {
        List<PhoneBean> phones = new ArrayList<PhoneBean>();
        if (StringUtil.isEmpty(userId)) {
            return phones;
        }
        List<PhoneBean> expireList = new ArrayList<PhoneBean>();
        List<PhoneBean> otherList = new ArrayList<PhoneBean>();
        List<PhoneBean> trialCallList = new ArrayList<PhoneBean>();
        Map<String, PhoneBean> phoneNumberMap = new HashMap<String, PhoneBean>();

        /*
         * first, search from trial call table
		 */
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_TRIALCALL_NAME, null, "userId=?", new String[]{userId}, null, null, null);
            if (cursor != null) {
                int colPhoneNumber = cursor.getColumnIndex("phoneNumber");
                int colEndTime = cursor.getColumnIndex("endTime");
                int colUsedMiniutein = cursor.getColumnIndex("usedMinutesIn");
                int colUsedMiniuteout = cursor.getColumnIndex("usedMinutesOut");
                int colMaxTotalMinutes = cursor.getColumnIndex("maxTotalMinutes");
                int colUsedTextin = cursor.getColumnIndex("usedTextsIn");
                int colUsedTextout = cursor.getColumnIndex("usedTextsOut");
                int colMaxTotalTexts = cursor.getColumnIndex("maxTotalTexts");
                int colPlanName = cursor.getColumnIndex("planName");
                int colPlanId = cursor.getColumnIndex("planId");
                int colProductId = cursor.getColumnIndex("productId");
                long curTime = System.currentTimeMillis();
                int curTimeLength = String.valueOf(curTime).length();
                while (cursor.moveToNext()) {
                    PhoneBean phone = new PhoneBean();
                    phone.phoneNumber = cursor.getString(colPhoneNumber);
                    if (StringUtil.isEmpty(phone.phoneNumber)) {
                        continue;
                    }
                    // An empty productId falls back to the fixed code "CM_TRIAL_CALLINGPLAN", so
                    // every trial entry carries a planCode.
                    String productId = cursor.getString(colProductId);
                    if (StringUtil.isEmpty(productId)) {
                        phone.planCode = "CM_TRIAL_CALLINGPLAN";
                    } else {
                        phone.planCode = productId;
                    }
                    String planId = cursor.getString(colPlanId);
                    // A plan id that is not all digits leaves status at its default.
                    if (planId != null && TelviVexUtils.isAllDigits(planId)) {
                        phone.status = Integer.parseInt(planId);
                    }
                    phone.level = cursor.getInt(colMaxTotalMinutes) - cursor.getInt(colUsedMiniutein)
                            - cursor.getInt(colUsedMiniuteout);
                    if (phone.level < 0) {
                        phone.level = 0;
                    }
                    phone.count = cursor.getInt(colMaxTotalTexts) - cursor.getInt(colUsedTextin)
                            - cursor.getInt(colUsedTextout);
                    if (phone.count < 0) {
                        phone.count = 0;
                    }
                    phone.remark = cursor.getString(colPlanName);
                    phone.sortOrder = 7;
                    phone.countryCode = 1;
                    // Characters 1 to 3 of the number become the area code, e.g. "15551234567"
                    // gives 555; a shorter number or non-digits there throw, and the catch ends
                    // the trial pass.
                    phone.areaCode = Integer.parseInt(phone.phoneNumber.substring(1, 4));

                    /*
                     * endTime -0.6 marks an overdue number, 0 means no end time,
                     * anything else is an end timestamp
					 */
                    double endTime = cursor.getDouble(colEndTime);
                    if (endTime == -0.6d) {
                        phone.expireTime = -0.6d;
                        phone.sortOrder = 4;
                        phone.quota = 0;
                    } else {
                        if (endTime == 0) {
                            phone.expireTime = -0.5d;
                            phone.quota = 1;
                        } else {
                            phone.quota = 1;
                            long utctime = (long) endTime;
                            int utctimeLength = String.valueOf(utctime).length();
                            // scale a shorter timestamp up to the length of the current time in millis
                            if (utctimeLength < curTimeLength) {
                                // Example: a 10-digit endTime against a 13-digit clock gives
                                // beishu 3 and jieshu 1000.0.
                                int beishu = curTimeLength - utctimeLength;
                                double jieshu = Math.pow(10, beishu);
                                utctime = (long) (utctime * jieshu);
                            }
                            phone.expireTime = utctime - curTime;
                            phone.sortOrder = 2;
                        }
                    }

                    trialCallList.add(phone);
                    phoneNumberMap.put(phone.phoneNumber, phone);
                    Logger.info(TAG, userId + ", " + "queryPhoneNumbers1 : phone.phoneNumber:" + phone.phoneNumber);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "queryPhoneNumbers, e.getmessage:" + e.getMessage());
        } finally {
            DatabaseUtil.closeDatabaseAndCursor(db, cursor);
        }

		/*
		 * read from private number table
		 */
        SQLiteDatabase db2 = openWritableDatabase(AppState.getInstance().getContext());
        try {
            cursor = db2.query(TABLE_NAME, null, "userId=?", new String[]{userId}, null, null, null);
            if (cursor != null) {
                PhoneBean phone;
                int colCountryCode = cursor.getColumnIndex("countryCode");
                int colAreaCode = cursor.getColumnIndex("areaCode");
                int colNumber = cursor.getColumnIndex("phoneNumber");
                int colPayType = cursor.getColumnIndex("payType");
                int colGainTime = cursor.getColumnIndex("gainTime");
                int colPayTime = cursor.getColumnIndex("payTime");
                int colExpireTime = cursor.getColumnIndex("expireTime");
                int colRewardTime = cursor.getColumnIndex("rewardTime");
                int colDisplayName = cursor.getColumnIndex("displayName");
                int colPrimary = cursor.getColumnIndex("primaryFlag");
                int colSilent = cursor.getColumnIndex("silentFlag");
                int colSuspend = cursor.getColumnIndex("suspendFlag");
                int colCallforwardFlag = cursor.getColumnIndex("callForwardFlag");
                int colForwardNumber = cursor.getColumnIndex("forwardNumber");
                int colForwardCountryCode = cursor.getColumnIndex("forwardCountryCode");
                int colForwardDestCode = cursor.getColumnIndex("forwardDestCode");
                int colDefaultGreetings = cursor.getColumnIndex("defaultGreetings");
                int colVoicemailStatus = cursor.getColumnIndex("voicemailStatus");
                int colVoicemailExpireTime = cursor.getColumnIndex("voicemailExpireTime");
                int colUseVoicemail = cursor.getColumnIndex("useVoicemail");
                int colVoicemailId = cursor.getColumnIndex("voicemailId");
                int colAutoReply = cursor.getColumnIndex("autoSMSReply");
                int colAutoReplyContent = cursor.getColumnIndex("autoSMSContent");
                int colProvision = cursor.getColumnIndex("provision");
                int colStatus = cursor.getColumnIndex("status");
                int colTradeNo = cursor.getColumnIndex("tradeNo");
                int colCouponId = cursor.getColumnIndex("couponId");
                int colPaymentId = cursor.getColumnIndex("paymentId");
                int colPayWay = cursor.getColumnIndex("payWay");
                int colGetNumberTime = cursor.getColumnIndex("getNumberTime");
                int colType = cursor.getColumnIndex("readFlag");
                int colData1 = cursor.getColumnIndex("data1");
                int colData2 = cursor.getColumnIndex("data2");
                int colData3 = cursor.getColumnIndex("data3");
                int colData4 = cursor.getColumnIndex("data4");
                int colData5 = cursor.getColumnIndex("data5");
                int colData6 = cursor.getColumnIndex("data6");
                while (cursor.moveToNext()) {
                    String processingPhoneNumber = cursor.getString(colNumber);
                    // A stored number with a trial entry reuses that bean and takes it out of
                    // trialCallList, so it is listed once.
                    if (phoneNumberMap.containsKey(processingPhoneNumber)) {
                        phone = phoneNumberMap.get(processingPhoneNumber);
                        trialCallList.remove(phone);
                    } else {
                        phone = new PhoneBean();
                        phone.expireTime = -0.6d;
                        Logger.info(TAG, userId + ", " + "queryPhoneNumbers2, phonenumber:" + processingPhoneNumber);
                    }
                    phone.countryCode = cursor.getInt(colCountryCode);
                    phone.areaCode = cursor.getInt(colAreaCode);
                    phone.phoneNumber = processingPhoneNumber;
                    phone.payType = cursor.getInt(colPayType);
                    phone.gainTime = cursor.getLong(colGainTime);
                    phone.payTime = cursor.getLong(colPayTime);
                    phone.rewardTime = cursor.getLong(colRewardTime);
                    phone.displayName = cursor.getString(colDisplayName);
                    phone.primaryFlag = (cursor.getInt(colPrimary) == 1);
                    phone.silentFlag = (cursor.getInt(colSilent) == 1);
                    phone.suspendFlag = (cursor.getInt(colSuspend) == 1);
                    phone.callForwardFlag = (cursor.getInt(colCallforwardFlag) == 1);
                    phone.forwardNumber = cursor.getString(colForwardNumber);
                    phone.forwardCountryCode = cursor.getInt(colForwardCountryCode);
                    phone.forwardDestCode = cursor.getInt(colForwardDestCode);
                    phone.defaultGreetings = cursor.getInt(colDefaultGreetings);
                    phone.voicemailStatus = cursor.getInt(colVoicemailStatus);
                    phone.voicemailExpireTime = cursor.getLong(colVoicemailExpireTime);
                    phone.useVoicemail = cursor.getInt(colUseVoicemail);
                    phone.voicemailId = cursor.getString(colData4);
                    phone.autoSMSReply = cursor.getInt(colAutoReply);
                    phone.autoSMSContent = cursor.getString(colAutoReplyContent);
                    phone.provision = cursor.getInt(colProvision);
                    phone.sortOrder = cursor.getInt(colStatus);
                    phone.hidden = (cursor.getInt(colData1) == 1);
                    phone.providerId = cursor.getInt(colData5);
                    phone.packageServiceId = cursor.getString(colData6);
                    // Status 4 shows as 2 when the trial row had quota 1, that is endTime 0 or a
                    // real timestamp.
                    if (phone.sortOrder == 4) {
                        if (phone.quota == 1) {
                            phone.sortOrder = 2;
                        }
                    }
                    phone.lastSyncTime = cursor.getInt(colTradeNo);

                    phone.label = cursor.getString(colCouponId);
                    // paymentId is kept in planName and the tradeNo column is narrowed to int in
                    // lastSyncTime.
                    phone.planName = cursor.getString(colPaymentId);
                    phone.sortIndex = cursor.getInt(colPayWay);
                    phone.createTime = cursor.getLong(colGetNumberTime);
                    phone.type = cursor.getInt(colType);
                    String priority = cursor.getString(colData2);
                    if (StringUtil.isEmpty(priority)) {
                        phone.priority = 1;
                    } else {
                        phone.priority = Integer.parseInt(priority);
                    }

                    phone.extra = cursor.getString(colData3);
                    if (phone.primaryFlag && (pattern == 2 || pattern == 0)) {
                        // the primary number always goes into phones
                        phones.add(phone);
                        continue;
                    }
                    Logger.info(TAG, userId + ", " + "phonenumber3==: " + phone.phoneNumber);
                    // An expired non-primary status-0 number goes to expireList in patterns 0 and
                    // 2 and is skipped in pattern 1.
                    if (phone.sortOrder == 0) {
                        if (!phone.primaryFlag) {
                            if (phone.isExpired()) {
                                if (pattern == 0 || pattern == 2) {
                                    expireList.add(phone);
                                }
                                continue;
                            }
                        }
                        if (pattern == 1) {
                            if (!phone.isExpired()) {
                                phones.add(phone);
                            }
                        } else {
                            phones.add(phone);
                        }
                    } else {
                        // Pattern 2 lists status-4 rows with the trial leftovers; pattern 0 sends
                        // 4 and 7 there and every other status to otherList; pattern 1 drops them.
                        if (phone.sortOrder == 4 && pattern == 2) {
                            trialCallList.add(phone);
                        } else if (pattern == 0) {
                            if (phone.sortOrder != 4 && phone.sortOrder != 7) {
                                otherList.add(phone);
                            } else {
                                trialCallList.add(phone);
                            }
                        }
                    }
                }
            } else {
                Logger.info(TAG, "cursor == null : true");
                return phones;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "queryPhoneNumbers4, e.getmessage:" + e.getMessage());
        } finally {
            DatabaseUtil.closeDatabaseAndCursor(db2, cursor);
        }
        /*
         * move trial numbers into phones
		 */
        if (pattern == 0) {
            // Walking backwards lets remove(i) run without skipping; sortOrder-7 entries are
            // trial-only numbers or stored rows whose status is 7.
            for (int i = trialCallList.size() - 1; i >= 0; i--) {
                PhoneBean phone = trialCallList.get(i);
                if (phone.sortOrder == 7) {
                    trialCallList.remove(i);
                    if (!phones.contains(phone)) {
                        phones.add(phone);
                    }
                }
            }
        }

        /*
         *sort number
		 */
        TelviVexUtils.sortPhoneListByName(phones);
        // As in the other readers, only an entry that is primary and first after the name sort
        // stays at the front through the date sort.
        if (!phones.isEmpty()) {
            PhoneBean primaryNumber = phones.get(0);
            if (primaryNumber.primaryFlag) {
                phones.remove(0);
            }
            for (PhoneBean bean : phones) {
                String planCodeAlt = "";
                try {
                    // A toPinyin failure leaves planCodeAlt empty.
                    planCodeAlt = TelviVexUtils.toPinyin(bean.displayName);
                } catch (Exception e) {
                    Logger.error(TAG, "getPinYin exception:" + e.toString());
                }

                bean.setPlanCodeAlt(planCodeAlt);
            }
            TelviVexUtils.sortPhoneListByDate(phones);
            if (primaryNumber.primaryFlag) {
                phones.add(0, primaryNumber);
            }
        }

        if (pattern == 1) {
            trialCallList.clear();
        }

        // Result order: main list, expired, otherList sorted by number, then the trial leftovers,
        // which pattern 1 has emptied.
        phones.addAll(expireList);
        TelviVexUtils.sortPhoneListByNumber(otherList);
        phones.addAll(otherList);
        phones.addAll(trialCallList);
        otherList.clear();
        expireList.clear();
        trialCallList.clear();
        Logger.info(TAG, "==phones.size:" + phones.size());
        return phones;
    }

    public static final boolean hasAnyTelviVex() {
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance()
                .getContext());
        boolean hasNumber = false;
        Cursor c = null;
        try {
            // No selection: true when any user has a stored number row.
            c = db.query("tb_private_number", null,
                    null, null, null, null, null);
            if (c != null && c.moveToNext()) {
                hasNumber = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeQuietly(db, c);
        }
        return hasNumber;
    }

    /**
     * Reads a notification setting of a number. When no row exists, a default
     * value for the given type is filled in.
     */
    public static final DefaultValueHolder getNotificationSetting(
            String phoneNumber, String type) {
        DefaultValueHolder holder = new DefaultValueHolder();
        // An empty number returns null, while every other path returns a holder, whose fields stay
        // null when the cursor is null.
        if (StringUtil.isEmpty(phoneNumber)) {
            return null;
        }
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        Cursor c = null;
        try {
            c = db.query(
                    "tb_private_infonotification",
                    null,
                    "phoneNumber=? and notification_type=?",
                    new String[] { phoneNumber, type }, null, null, null);
            int valueIndex = -1;
            int infoIndex = -1;

            if (c != null) {
                valueIndex = c
                        .getColumnIndex("notification_type");
                infoIndex = c.getColumnIndex("result");
                // With several rows of the same type, the last one read wins.
                while (c.moveToNext()) {
                    holder.value = c.getString(valueIndex);
                    holder.defaultValue = c.getString(infoIndex);
                }

                // The defaults mirror the ten entries queryNotificationSettings writes; a type not
                // listed here, such as "cm:private_sms_voice", falls to the last branch and gets
                // "1".
                if (0 == c.getCount()) {
                    holder.value = type;
                    if (type.equals("cm:private_sms")
                            || type.equals("cm:private_phone")) {
                        holder.defaultValue = "0";
                    } else if (type
                            .equals("cm:private_phone_ring")) {
                        holder.defaultValue = "default";
                    } else if (type
                            .equals("cm:private_sms_content")
                            || type.equals("cm:private_phone_call")
                            || type.equals("private_phone_missed_call")) {
                        holder.defaultValue = null;
                    } else if (type.equals("cm:private_phone_call_choice")
                            || type.equals("cm:private_phone_missed_call_choice")
                            || type.equals("cm:private_phone_sms_choice")) {
                        holder.defaultValue = "0";
                    } else {
                        holder.defaultValue = "1";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeQuietly(db, c);
        }
        return holder;
    }

    public static final boolean deleteTradeNumbers(String userId) {
        if (StringUtil.isEmpty(userId)) {
            return false;
        }
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance()
                .getContext());
        long result = 0;
        try {
            // A hard delete of the user's trade rows, unlike deleteTradeNo, which only sets
            // is_delete.
            result = db
                    .delete("tb_private_tradeno",
                            "userId=?",
                            new String[] { userId });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeQuietly(db, null);
        }
        return result > 0;
    }

    // Query sorted phone numbers with available calling/text type
    public static ArrayList<PhoneBean> queryAvailablePhoneBeans(String userId, String queryType) {
        ArrayList<PhoneBean> list = new ArrayList<PhoneBean>();
        if (StringUtil.isEmpty(userId)) {
            return list;
        }
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        Cursor c = null;
        try {
            Logger.info(TAG, "queryPhoneNumbersWithAvailableType:" + queryType + " ,userId:"
                    + userId + ",queryType:" + queryType);
            // The trial subquery is limited to numbers the user holds in tb_private_number and
            // adds end time and usage columns for each stored number, in _id order.
            String sql = "select * from tb_private_number pn " + 
                    "LEFT JOIN (select productId, endTime, usedMinutesIn, usedMinutesOut, maxTotalMinutes, " + 
                    "usedTextsIn, usedTextsOut, maxTotalTexts, phoneNumber phoneNum from tb_private_trialcall where userId=? " + 
                    "and phonenum in (select phoneNumber from tb_private_number where userId=?)) pt " + 
                    "ON pn.phoneNumber=pt.phoneNum where pn.userId=? order by pn._id asc";

            // The same userId is bound three times: trial owner, inner number list and outer
            // filter.
            c = db.rawQuery(sql, new String[] {userId, userId, userId});
            if (c == null) {
                Logger.info(TAG, "queryPhoneNumbersWithAvailableType:" + queryType + ", cursor == null : " + (c == null ? true : false));
                return list;
            }

            int countryCodeIndex = c.getColumnIndex("countryCode");
            int areaCodeIndex = c.getColumnIndex("areaCode");
            int phoneNumberIndex = c.getColumnIndex("phoneNumber");
            int payTypeIndex = c.getColumnIndex("payType");
            int gainTimeIndex = c.getColumnIndex("gainTime");
            int payTimeIndex = c.getColumnIndex("payTime");
            // The lookup result is discarded; expireTime is derived from endTime and the voicemail
            // id comes from data4.
            c.getColumnIndex("expireTime");
            int rewardTimeIndex = c.getColumnIndex("rewardTime");
            int displayNameIndex = c.getColumnIndex("displayName");
            int primaryFlagIndex = c.getColumnIndex("primaryFlag");
            int silentFlagIndex = c.getColumnIndex("silentFlag");
            int suspendFlagIndex = c.getColumnIndex("suspendFlag");
            int callForwardFlagIndex = c.getColumnIndex("callForwardFlag");
            int forwardNumberIndex = c.getColumnIndex("forwardNumber");
            int forwardCountryCodeIndex = c.getColumnIndex("forwardCountryCode");
            int forwardDestCodeIndex = c.getColumnIndex("forwardDestCode");
            int defaultGreetingsIndex = c.getColumnIndex("defaultGreetings");
            int voicemailStatusIndex = c.getColumnIndex("voicemailStatus");
            int voicemailExpireTimeIndex = c.getColumnIndex("voicemailExpireTime");
            int useVoicemailIndex = c.getColumnIndex("useVoicemail");
            c.getColumnIndex("voicemailId");
            int autoSMSReplyIndex = c.getColumnIndex("autoSMSReply");
            int autoSMSContentIndex = c.getColumnIndex("autoSMSContent");
            int provisionIndex = c.getColumnIndex("provision");
            int statusIndex = c.getColumnIndex("status");
            int tradeNoIndex = c.getColumnIndex("tradeNo");
            int couponIdIndex = c.getColumnIndex("couponId");
            int productIdIndex = c.getColumnIndex("productId");
            int paymentIdIndex = c.getColumnIndex("paymentId");
            int payWayIndex = c.getColumnIndex("payWay");
            int getNumberTimeIndex = c.getColumnIndex("getNumberTime");
            int endTimeIndex = c.getColumnIndex("endTime");
            int readFlagIndex = c.getColumnIndex("readFlag");
            int statusIndex2 = c.getColumnIndex("planId");
            int reserveIndex1 = c.getColumnIndex("data1");
            int reserveIndex2 = c.getColumnIndex("data2");
            int reserveIndex3 = c.getColumnIndex("data3");
            int reserveIndex4 = c.getColumnIndex("data4");
            //trial call
            int usedMin1Index = c.getColumnIndex("usedMinutesIn");
            int usedMin2Index = c.getColumnIndex("usedMinutesOut");
            int maxTMinutesIndex = c.getColumnIndex("maxTotalMinutes");
            int usedText1Index = c.getColumnIndex("usedTextsIn");
            int usedText2Index = c.getColumnIndex("usedTextsOut");
            int maxTTextsIndex = c.getColumnIndex("maxTotalTexts");

            long time = System.currentTimeMillis();
            while (c.moveToNext()) {
                PhoneBean bean = new PhoneBean();
                bean.countryCode = c.getInt(countryCodeIndex);
                bean.areaCode = c.getInt(areaCodeIndex);
                bean.phoneNumber = c.getString(phoneNumberIndex);
                bean.payType = c.getInt(payTypeIndex);
                bean.gainTime = c.getLong (gainTimeIndex);
                bean.payTime = c.getLong(payTimeIndex);

                double endTimeValue = c.getDouble(endTimeIndex);
                if (endTimeValue == -0.6) {
                    bean.expireTime = -0.6;
                } else if (endTimeValue == 0) {
                    bean.expireTime = -0.5;
                } else {
                    // an end time with fewer digits than the current time is scaled up to the same number of digits
                    long endTime = (long) endTimeValue;
                    String endTimeStr = String.valueOf(endTime);
                    String timeStr = String.valueOf(time);
                    int endTimeLength = endTimeStr.length();
                    int timeLength = timeStr.length();
                    if(endTimeLength<timeLength){
                        double endTimeDouble = (double)endTime;
                        double mask = Math.pow(10,(double)(timeLength-endTimeLength));
                        endTime = (long)(endTimeDouble*mask);                   
                    }       
                    bean.expireTime = endTime - time;
                }

                bean.rewardTime = c.getLong(rewardTimeIndex);
                bean.displayName = c.getString(displayNameIndex);
                bean.primaryFlag = c.getInt(primaryFlagIndex) == 1;
                bean.silentFlag = c.getInt(silentFlagIndex) == 1;
                bean.suspendFlag = c.getInt(suspendFlagIndex) == 1;
                bean.callForwardFlag = c.getInt(callForwardFlagIndex) == 1;
                bean.forwardNumber = c.getString(forwardNumberIndex);
                bean.forwardCountryCode = c.getInt(forwardCountryCodeIndex);
                bean.forwardDestCode = c.getInt(forwardDestCodeIndex);
                bean.defaultGreetings = c.getInt(defaultGreetingsIndex);
                bean.voicemailStatus = c.getInt(voicemailStatusIndex);
                bean.voicemailExpireTime = c.getLong(voicemailExpireTimeIndex);
                bean.useVoicemail = c.getInt(useVoicemailIndex);
                bean.voicemailId = c.getString(reserveIndex4);
                bean.autoSMSReply = c.getInt(autoSMSReplyIndex);
                bean.autoSMSContent = c.getString(autoSMSContentIndex);
                bean.provision = c.getInt(provisionIndex);
                // sortOrder takes the status column; only status 0 passes the filter below.
                bean.sortOrder = c.getInt(statusIndex);
                bean.lastSyncTime = c.getInt(tradeNoIndex);
                bean.label = c.getString(couponIdIndex);
                bean.planCode = c.getString(productIdIndex);
                bean.planName = c.getString(paymentIdIndex);
                bean.sortIndex = c.getInt(payWayIndex);
                bean.createTime = c.getLong(getNumberTimeIndex);
                // status carries the planId column here.
                bean.status = c.getInt(statusIndex2);
                bean.type = c.getInt(readFlagIndex);
                bean.status = c.getInt(statusIndex2);
                bean.hidden = c.getInt(reserveIndex1) == 1;
                bean.priority = StringUtil.isEmpty(c.getString(reserveIndex2)) ? 1
                        : Integer.parseInt(c.getString(reserveIndex2));
                bean.extra = c.getString(reserveIndex3);
                
                Logger.info(TAG, "queryPhoneNumbersWithAvailableType:" + queryType + ", phonenumber: "
                        + bean.phoneNumber);
                if (bean.sortOrder != 0) {
                    continue;
                }

                // ignore expired numbers
                if (bean.isExpired()) {
                    continue;
                }
                
                if(bean.isExpired()) {
                    continue;
                }
                
                // remaining minutes or texts decide whether the number is available
                if (queryType.equals("query_min")) {
                    bean.level = c.getInt(maxTMinutesIndex) - c.getInt(usedMin1Index) - c.getInt(usedMin2Index);
                    if (bean.level <= 0) {
                        bean.level = 0;
                    } else {
                        if (bean.suspendFlag) {
                            list.add(bean);
                        }
                    }
                } else if (queryType.equals("query_text")) {
                    // these plans are taken without checking the remaining texts
                    if(bean.planCode.equals("ST_AND_IAP_CALLINGPLAN_11") || bean.planCode.equals("ST_AND_NEWCALLINGPLAN_01")) {
                        if (bean.suspendFlag) {
                            list.add(bean);
                        }
                    } else {
                        // Other plans need max minus used texts above 0; e.g. 50 - 20 - 35 gives
                        // -5, stored as 0, and the bean is not added.
                        bean.count = c.getInt(maxTTextsIndex) - c.getInt(usedText1Index) - c.getInt(usedText2Index);
                        if (bean.count <= 0) {
                            bean.count = 0;
                        } else {
                            if (bean.suspendFlag) {
                                list.add(bean);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "queryPhoneNumbersWithAvailableType:" + queryType + ", e.getmessage:"
                    + e.getMessage());
        } finally {
            DatabaseUtil.closeQuietly(db, c);
        }
        // Any queryType other than "query_min" or "query_text" returns an empty list; the list
        // keeps the query's _id order.
        return list;
    }

    public static final List<String> queryAllPhoneNumbers() {
        Set<String> set = new HashSet<String>();
        List<String> list = new ArrayList<String>();
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance()
                .getContext());
        int phoneNumberIndex = -1;
        Cursor c = null;
        try {
            // DISTINCT runs over every user's rows; the HashSet afterwards gives no order, so
            // callers must not rely on one.
            c = db.rawQuery(
                    "select DISTINCT phoneNumber from tb_private_number",
                    null);
            if (c != null) {
                phoneNumberIndex = c
                        .getColumnIndex("phoneNumber");
                while (c.moveToNext()) {
                    set.add(c.getString(phoneNumberIndex));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "queryAllPhoneNumberList, " + e.getMessage());
        } finally {
            DatabaseUtil.closeQuietly(db, c);
        }
        list.addAll(set);
        set.clear();
        return list;
    }

    // query all private numbers, including the ones only known from trial calls
    public static final List<String> queryAllPhoneNumbersWithTrial() {
        Set<String> set = new HashSet<String>();
        List<String> list = new ArrayList<String>();
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance()
                .getContext());
        int phoneNumberIndex = -1;
        Cursor c = null;
        try {
            c = db.rawQuery(
                    "select DISTINCT phoneNumber from tb_private_number",
                    null);
            if (c == null) {
                return list;
            }
            phoneNumberIndex = c
                    .getColumnIndex("phoneNumber");
            while (c.moveToNext()) {
                set.add(c.getString(phoneNumberIndex));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "queryPhoneNumberList1, " + e.getMessage());
        } finally {
            DatabaseUtil.closeQuietly(db, c);
        }

        db = openWritableDatabase(AppState.getInstance().getContext());
        try {
            // Adds trial numbers that are absent from the number table, so together with the first
            // query this is the union of both tables' numbers.
            c = db.rawQuery(
                    "select DISTINCT phoneNumber from tb_private_trialcall where phoneNumber not in (select phoneNumber from tb_private_number)",
                    null);
            if (c == null) {
                return list;
            }
            phoneNumberIndex = c
                    .getColumnIndex("phoneNumber");
            while (c.moveToNext()) {
                set.add(c.getString(phoneNumberIndex));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "queryPhoneNumberList2, " + e.getMessage());
        } finally {
            DatabaseUtil.closeQuietly(db, c);
        }
        // The order comes from the HashSet and is not defined.
        list.addAll(set);
        set.clear();
        return list;
    }

    public static String getDisplayName(String phoneNumber) {
        String displayName = "";
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance()
                .getContext());
        int displayNameIndex = -1;
        Cursor c = null;
        try {
            // Matches the number for any user and takes the first row.
            c = db.query("tb_private_number", null,
                    "phoneNumber = ? ",
                    new String[] { phoneNumber }, null, null, null);
            if (c != null) {
                displayNameIndex = c
                        .getColumnIndex("displayName");
                if (c.moveToNext()) {
                    displayName = c.getString(displayNameIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeQuietly(db, c);
        }
        // An empty or null name becomes "", so the result is never null.
        if(StringUtil.isEmpty(displayName)){
            displayName = "";
        }
        return displayName;
    }
    
    public static final PhoneBean getFirstPhoneBean(String userId, String queryType) {
        // queryType is passed in the phoneNumber position: an empty one returns the user's whole
        // mode-0 list from queryPhoneNumbers(String, int), a non-empty one the rows of that number
        // for any user.
        List<PhoneBean> phoneNumbers = queryPhoneNumbers(userId, queryType, 0);
        if (phoneNumbers.isEmpty()) {
            return null;
        }
        return phoneNumbers.isEmpty() ? null : phoneNumbers.get(0);
    }
    @SuppressWarnings("deprecation")
    public static final void deletePlan(String userId,long planId) {
        if(StringUtil.isEmpty(userId)){
            return;
        }
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());

        db.beginTransaction();
        try {
            Logger.info("TelviVexTableOperation", userId + ", " + "delete plan id," + ": " + planId);
            // The plan id is bound as text built from the long; only this user's rows with that
            // plan are removed, inside a transaction that commits only without an exception.
            db.delete("tb_private_trialcall", "userId = ? and planId=?",
                    new String[] { userId,planId+"" });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("TelviVexTableOperation", userId + ", " + "delete plan id" +", e:" + e.getMessage());
        }finally{
            db.endTransaction();
            DatabaseUtil.close(db,null);
        }
    }

    @SuppressWarnings("deprecation")
    public static final void updatePlanId(String userId, String phoneNumber,long planId) {
        if(StringUtil.isEmpty(userId) || StringUtil.isEmpty(phoneNumber)){
            return;
        }

        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());

        db.beginTransaction();
        try {
            Logger.info("TelviVexTableOperation", userId + ", " + "update PhoneNumber" + ": "
                    + phoneNumber);
            ContentValues cv = new ContentValues();
            // Only planId of the user's number row is set; no matching row changes nothing and is
            // not reported.
            cv.put("planId", planId);
            db.update("tb_private_number", cv, "userId=? and phoneNumber=?",
                    new String[] {userId, phoneNumber });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DatabaseUtil.close(db, null);
        }
    }

    @SuppressWarnings("deprecation")
    public static final boolean insertCallPlan(String userId, Callplan callPlan) {
        if(StringUtil.isEmpty(userId) || callPlan == null){
            return false;
        }
        List<Callplan> approvedPlans = new ArrayList<Callplan>();
        approvedPlans.add(callPlan);
        // A single plan goes through the partial path (flag false): no ownership filtering and no
        // endTime reset of the user's other plans.
        return insertCallPlans(userId,approvedPlans,false);
    }

    @SuppressWarnings("deprecation")
    public static final synchronized boolean insertCallPlans(String userId,
                                                             Collection<Callplan> approvedPlans,boolean flag) {
        if (approvedPlans == null) {
            Logger.info("TelviVexTableOperation", flag+", " + "insertCallPlan" + ", userId:" + userId + ", approvedPlans == null");
        } else {
            Logger.info("TelviVexTableOperation", flag+", " + "insertCallPlan" + ", userId:" + userId + ", approvedPlans:" + approvedPlans.size());
        }

        // Logging happens before this check, so a null list is recorded before false is returned.
        if(StringUtil.isEmpty(userId) || approvedPlans == null){
            return false;
        }

        Set<String> phoneMap = null;
        List<String> allPhoneNumbers = null;
        Set<String> notCurUserIdcallPlanSet = null;
        // In a full sync (flag true) three lookups run before the transaction: the user's own
        // numbers, every stored number of any user and the trial numbers of other users.
        if (flag) {
            //query all phonenumbers
            HashMap<String, PhoneBean> localPhoneMap = queryPhoneNumberMap(userId);
            phoneMap = localPhoneMap.keySet();

            allPhoneNumbers = queryAllPhoneNumbers();

            //query call plans from other account
            notCurUserIdcallPlanSet = queryPhoneNumberSetFromCallPlan(userId);
        }

        ContentValues cv = null;
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        db.beginTransaction();
        long count = 0;
        try {
            if (flag) {
                cv = new ContentValues();
                // Every trial row of the user gets endTime -0.6 first; plans written below get
                // their real endTime back, so plans the server stops sending keep -0.6 and read as
                // sortOrder 4. Example: stored P1 and P2, server sends P1: P1 gets its endTime, P2
                // stays at -0.6.
                cv.put("endTime", -0.6);
                db.update("tb_private_trialcall", cv, "userId=?",
                        new String[] { userId + "" });
            }

            for (Callplan callPlan : approvedPlans) {
                if (flag) {
                    Logger.info("TelviVexTableOperation", "isAll:" + flag + ", userId:" + userId + ", phone.phoneNumber : " + callPlan.phoneNum + ", !phoneMap.containsKey(phone.phoneNumber):" + !phoneMap.contains(callPlan.phoneNum) +

                                    ", allPhoneNumbers.contains(phone.phoneNumber):"
                                    + (allPhoneNumbers.contains(callPlan.phoneNum))
                                    + ", !notCurUserIdcallPlanSet.contains(callPlan.phoneNum):"
                                    + !notCurUserIdcallPlanSet
                                    .contains(callPlan.phoneNum)

                    );
                    // A phone number sent as the text "(null)" is treated as no number.
                    if (!StringUtil.isEmpty(callPlan.phoneNum) && callPlan.phoneNum.equals("(null)")) {
                        callPlan.phoneNum = "";
                    }
                    // The ownership check covers every plan except a gift plan without a number: a
                    // number the user does not hold but that is stored under another user, or in
                    // another user's plan, is skipped and not counted.
                    if (!StringUtil.isEmpty(callPlan.phoneNum) || (callPlan.giftFlag != 1)) {
                        if (!phoneMap.contains(callPlan.phoneNum)
                                && (allPhoneNumbers
                                .contains(callPlan.phoneNum) || notCurUserIdcallPlanSet
                                .contains(callPlan.phoneNum))) {
                            continue;
                        }
                    }
                }

                cv = new ContentValues();
                // The sender id is kept in a local because the owner decision for gift rows below
                // compares it.
                cv.put(DatabaseUtil.TrialCallColumns.GIFT_FLAG, callPlan.giftFlag);
                long giftSender = callPlan.giftSender;
                cv.put(DatabaseUtil.TrialCallColumns.GIFT_SENDER, giftSender);
                cv.put("planId", callPlan.planId);
                cv.put("planType", callPlan.planType);

                ProductCatalog pc = new ProductCatalog();
                // productId is normalized through ProductCatalog before storing, and the display
                // name is looked up for the normalized code; an empty lookup falls back to the
                // plan's own planName.
                String productId = pc.normalizeProductCode(callPlan.productId);
                cv.put("productId", productId);

                cv.put("phoneNumber", callPlan.phoneNum);
                String planName = pc.getPlanDisplayName(AppState.getInstance().getContext(), productId);
                if(StringUtil.isEmpty(planName)) {
                    planName = callPlan.planName;
                }
                cv.put("planName", planName);

                cv.put("usedMinutesIn", callPlan.usedMinutesIn);
                cv.put("usedMinutesOut", callPlan.usedMinutesOut);
                cv.put("maxTotalMinutes", callPlan.maxTotalMinutes);
                cv.put("usedTextsIn", callPlan.usedTextsIn);
                cv.put("usedTextsOut", callPlan.usedTextsOut);
                cv.put("maxTotalTexts", callPlan.maxTotalTexts);
                cv.put("expiration", callPlan.expiration);
                cv.put("startTime", callPlan.startTime);
                cv.put("endTime", callPlan.endTime);

                // Scopes are stored as comma lists without brackets, e.g. an array [1, 2] becomes
                // "1, 2"; a null array becomes "null".
                cv.put("callScope",
                        Arrays.toString(callPlan.callScope).replace("[", "")
                                .replace("]", ""));
                cv.put("textScope",
                        Arrays.toString(callPlan.textScope).replace("[", "")
                                .replace("]", ""));
                // Gift plans without a number are keyed by planId alone; every other plan is keyed
                // by userId and phone number.
                if(callPlan.giftFlag == 1 && StringUtil.isEmpty(callPlan.phoneNum)){
                    // hasTrialCallOfPlan looks at every user's rows, so an existing gift plan is
                    // updated wherever it is stored and keeps its owner, since cv holds no userId
                    // yet.
                    boolean isExistGiftPlan = hasTrialCallOfPlan(callPlan.planId+"");
                    Logger.info("TelviVexTableOperation", "local has giftPlanid:"+ callPlan.planId + ", result:" + isExistGiftPlan);
                    if(isExistGiftPlan){
                        long result = db.update("tb_private_trialcall", cv,
                                "planId = ? ",
                                new String[] { callPlan.planId + "" });
                        // A zero-row update here is logged and not counted, and no insert follows.
                        if(result > 0){
                            Logger.info("TelviVexTableOperation", "callPlan update:planId:" + callPlan.planId +", userId:" + userId + ",  update ok");
                            count = count + result;
                        }else{
                            Logger.info("TelviVexTableOperation", "callPlan update:planId:" + callPlan.planId +", userId:" + userId + ",  update fail");
                        }
                        continue;
                    }

                    // A new gift row belongs to this user when the sender id equals the id from
                    // AppState.getInstance().openAccount(true) or when
                    // FriendDbHelper.getLocalUserId returns -1; otherwise it gets the id that call
                    // returned.
                    if(giftSender == AppState.getInstance().openAccount(true).userId){
                        cv.put("userId", userId);
                    }else{
                        int myuserId = FriendDbHelper.getLocalUserId(giftSender, AppState.getInstance()
                                .getContext());
                        if(myuserId == -1){
                            cv.put("userId", userId);
                        }else{
                            // The row takes the sender's local user id; userId itself is kept for
                            // later plans in this loop.
                            cv.put("userId", myuserId + "");
                        }
                    }

                    // Update by planId, insert when no row changed.
                    long rs = db.update("tb_private_trialcall", cv,
                            "planId = ? ",
                            new String[] { callPlan.planId + "" });
                    if(rs <= 0){
                        Logger.info("TelviVexTableOperation", "callPlan update:planId:" + callPlan.planId +", userId:" + userId + ",  result "+rs +" , so need insert");
                        count += db.insert("tb_private_trialcall", null, cv);
                    }else{
                        Logger.info("TelviVexTableOperation", "callPlan update:planId:" + callPlan.planId +", userId:" + userId + ",  update ok");
                        count = count + rs;
                    }
                }else{
                    cv.put("userId", userId);
                    // Plans with a number are upserted by userId and phone number, so a second
                    // plan for the same number in one call overwrites the first plan's row.
                    long rs = db.update("tb_private_trialcall", cv,
                            "userId = ? and phoneNumber = ? ",
                            new String[] { userId, callPlan.phoneNum });
                    if(rs <= 0){
                        Logger.info("TelviVexTableOperation", "callPlan update:planId:" + callPlan.planId +", userId:" + userId + ",  result "+rs +" , so need insert");
                        count += db.insert("tb_private_trialcall", null, cv);
                    }else{
                        Logger.info("TelviVexTableOperation", "callPlan update:planId:" + callPlan.planId +", userId:" + userId + ",  update ok");
                        count = count + rs;
                    }
                }
            }
            // The commit happens only without an exception; otherwise every row of this call, the
            // -0.6 reset included, is rolled back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DatabaseUtil.close(db, null);
        }
        // Success needs count equal to the number of plans passed in, so any skipped plan or a
        // gift update that matched nothing makes it false.
        return count == approvedPlans.size();
    }

    @SuppressWarnings("deprecation")
    public static final boolean isPhoneBeanUsable(String userId, PhoneBean phoneBean) {
        boolean scu = false;
        // Only a primary bean or one with positive remaining time is considered; anything else,
        // null included, gives false.
        if (phoneBean != null
                && (phoneBean.primaryFlag || phoneBean.expireTime > 0)) {
            // The user must have at least one number in status 0, 1 or 2.
            int nums = countActiveNumbers(userId);
            if (nums <= 0) {
                return false;
            }

            if (phoneBean.primaryFlag) {
                // A primary bean also needs another non-primary, unexpired status-0 number that
                // could take over the primary role.
                PhoneBean nonPrimaryPhone = getNonPrimaryPhone(userId);
                if (nonPrimaryPhone == null) {
                    return false;// no other number can become the primary one
                }
            }
            scu = true;
        }
        return scu;
    }

    @SuppressWarnings("deprecation")
    public static final boolean updatePhoneItem(String userId, PrivatePhoneItemOfMine phoneItem, boolean borrowFlag) {
        if(StringUtil.isEmpty(userId) || phoneItem == null){
            return false;
        }

        int scu = 0;
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());

        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            // Making this item primary first clears every stored primary flag of the user; the
            // item's own update below then sets its flag to 1, so it is the user's only primary
            // row when that row exists.
            if (phoneItem.primaryFlag) {// to set self has primary flag,OLD primary number ONLY to be updated
                cv.put("primaryFlag", 0);
                db.update("tb_private_number", cv,
                        "userId=? and primaryFlag=?", new String[] {userId, String.valueOf(1) });
            } else {
                if (borrowFlag) {
                    //NEW primary number ONLY to be updated
                    PrivatePhoneItemOfMine phoneBean = getNonPrimaryPhone(userId);
                    if (phoneBean == null) {
                        return false;
                    }
                    cv.clear();
                    cv.put("primaryFlag", 1);
                    db.update("tb_private_number", cv,
                            "userId=? and phoneNumber=?",
                            new String[] {userId, phoneBean.phoneNumber });
                }
            }

            // update phone item
            cv.clear();
            // Only the display name, the four flags and forwardNumber are updated; other columns
            // keep their stored values.
            cv.put("displayName", phoneItem.displayName);
            cv.put("primaryFlag", phoneItem.primaryFlag ? 1 : 0);
            cv.put("silentFlag", phoneItem.silentFlag ? 1 : 0);
            cv.put("suspendFlag", phoneItem.suspendFlag ? 1 : 0);
            cv.put("callForwardFlag", phoneItem.callForwardFlag ? 1 : 0);
            cv.put("forwardNumber", phoneItem.forwardNumber);
            scu = scu
                    + db.update("tb_private_number", cv,
                    "userId=? and phoneNumber=?", new String[] {userId, phoneItem.phoneNumber });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DatabaseUtil.close(db, null);
        }

        // Success is judged by the item's own update only, not by the primary changes before it.
        return scu > 0;

    }

    //Resets getNumberTime and readFlag of the number bought with the given trade no
    @SuppressWarnings("deprecation")
    public static final boolean updatePhoneNumberGetTimeByTradeNo(String userId, long tradeno) {
        // Negative trade numbers are rejected; 0 is looked up like any other.
        if (StringUtil.isEmpty(userId) || tradeno < 0) {
            return false;
        }
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        int number = 0;
        Cursor cursor = null;
        String phoneNumber = null;

        try {
            // Soft-deleted trade rows are still found, since is_delete is not in the selection.
            cursor = db.query("tb_private_tradeno", null, "userId=? and tradeno=?", new String[] { userId, String.valueOf(tradeno) }, null, null, null);

            if(cursor == null) {
                return false;
            }

            if (cursor.moveToFirst()) {
                phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.close(db, cursor);
        }
        Logger.info("TelviVexTableOperation", userId + ", " + "updatePhoneNumberGetTimeByTradeNo" + ", " + "phoneNumber:"+ phoneNumber);

        if(!StringUtil.isEmpty(phoneNumber)){
            db = openWritableDatabase(AppState.getInstance().getContext());
            try {
                ContentValues cv = new ContentValues();
                // getNumberTime and readFlag both become 0, the same reset
                // updatePhoneNumberGetTime performs after its product and payment lookup.
                cv.put("getNumberTime", 0);
                cv.put("readFlag", 0);
                number = number + db.update("tb_private_number", cv, "userId=? and phoneNumber=?", new String[] { userId, phoneNumber });
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.close(db, cursor);
            }
        }

        Logger.info("TelviVexTableOperation", userId + ", " + "updatePhoneNumberGetTimeByTradeNo" + ", " + "result:"+ (number>0));
        // false when the trade row was missing, had an empty number or no number row of the user
        // changed.
        return number > 0;
    }
    
    //Delete all local phone numbers of the user.
    @SuppressWarnings("deprecation")
    public static final boolean deletePhoneNumbers(String userId) {
        if (StringUtil.isEmpty(userId)) {
            return false;
        }

        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        int nums = 0;
        try {
            // Removes the user's number rows only; their trial rows stay, so the merged readers
            // still list them as trial-only entries.
            nums = db.delete("tb_private_number", "userId=?",
                    new String[] { userId });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.close(db, null);
        }

        return nums > 0;
    }

    //Delete all trade no
    @SuppressWarnings("deprecation")
    public static final boolean deleteAllTradeNo() {
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        int nums = 0;
        try {
            // Hard delete of every user's trade rows.
            nums = db.delete("tb_private_tradeno", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.close(db, null);
        }

        return nums > 0;
    }

    public static ArrayList<PhoneBean> getPhoneBeans(String userId, String productId) {
        // productId is passed as queryType, so only "query_min" or "query_text" return anything;
        // suspended numbers and numbers with nothing left are excluded.
        return queryPhoneNumbers(userId, productId,false,false);
    }

    //Update status and getNumberTime of the phone number found by trade no
    @SuppressWarnings("deprecation")
    public static final boolean updatePhoneNumberStatus(String userId,
                                                        long traadeNo, int status, int planType, String couponId,String productId,String paymentId,int flag) {
        if (StringUtil.isEmpty(userId)) {
            return false;
        }

        // flag is the payWay that picks the lookup: 1 by trade number, 2 or 5 by product and
        // payment ids; the number found then selects the bean through getFirstPhoneBean.
        String phoneNumber = queryPhoneNumberByTradeNo(userId,traadeNo,productId,paymentId,flag);
        PhoneBean phone = getFirstPhoneBean(userId,phoneNumber);
        Logger.info("TelviVexTableOperation",status + ", " + "phone == null:" + (phone == null));
        if (phone == null) {
            return false;
        }

        // A number whose sortOrder, the stored status, is already 0 refuses a new status of 5 or 1
        // and stays unchanged.
        if (phone.sortOrder == 0
                && (status == 5 || status == 1)) {
            return false;
        }

        // A new status of 0 requests the SMS gateway for the country-prefixed number before the
        // row is written.
        if (status == 0) {
            // request the SMS gateway for this number
            Vector<String> numberVector = new Vector<String>();
            numberVector.add(phone.getCountryPrefixNumber());
            Jucore.getInstance().getBriveToInst().GetSMSGateway(0,100,numberVector);
        }

        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        int scu = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("status", status);
            cv.put("couponId", couponId);
            // createTime holds the stored getNumberTime, so the time is refreshed only when one
            // was already set; a value cleared to 0 stays 0.
            if (phone.createTime > 0) {
                cv.put("getNumberTime", System.currentTimeMillis());
            }
            // planType, when positive, is stored as planId.
            if (planType > 0) {
                cv.put("planId", planType);
            }

            // A bean with no positive remaining time, including the -0.5 and -0.6 markers, has
            // suspendFlag cleared.
            if (phone.expireTime <= 0) {
                cv.put("suspendFlag", 0);
            }

            // The update matches the number regardless of user and runs without a transaction;
            // success means at least one row changed.
            scu = scu
                    + db.update("tb_private_number", cv,
                    "phoneNumber=?", new String[] { phone.phoneNumber });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.close(db, null);
        }
        Logger.info("TelviVexTableOperation", "updatePhoneNumber==" + "userId:"+userId+", " + "phonenumber:" + phone.phoneNumber + ", " + "status:" + status+",getdatetime:"+phone.createTime);
        return scu > 0;
    }

    @SuppressWarnings("deprecation")
    public static final boolean updateProductId(String userId,String phoneNumber,String productId) {
        if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(phoneNumber)) {
            return false;
        }
        int scu = 0;
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        try {
            ContentValues cv = new ContentValues();
            cv.put("productId", productId);
            // Changes productId on the user's trial row, which the joined readers report as
            // planCode or productId.
            scu = scu + db.update("tb_private_trialcall", cv, "userId=? and phoneNumber=?", new String[] { userId, phoneNumber });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.close(db, null);
        }

        return scu > 0;
    }

    //Delete the history records of the user.
    @SuppressWarnings("deprecation")
    public static final boolean deleteHistory(String userId) {
        Logger.info("TelviVexTableOperation", "deleteHistory22" + ", userId:" + userId);
        if (StringUtil.isEmpty(userId)) {
            return false;
        }

        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        int nums = 0;
        try {
            // Removes the user's rows from tb_private_history; no other table is touched.
            nums = db.delete("tb_private_history", "userId=?", new String[] { userId });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("TelviVexTableOperation", "deleteHistory22" + ", e:" + e.getMessage());
        } finally {
            DatabaseUtil.close(db, null);
        }

        return nums > 0;
    }

    //generate display name
    public static final String generateDisplayName(Resources resources,List<String> displayNames) {
        // Starts from the count of existing names as the index, e.g. three names try index 3
        // first.
        int i = displayNames.size();
        String displayName = resources.getString(R.string.private_displayname,i);

        // Each clash tries the next index, so the result is the first formatted name from that
        // start upward that is not already in the list.
        while (displayNames.contains(displayName)) {
            displayName = resources.getString(R.string.private_displayname,++i);
        }
        return displayName;
    }


    @SuppressWarnings("deprecation")
    public static final boolean deleteTradeNo(String productId, String paymentId) {
        Logger.info("TelviVexTableOperation", "deleteTradeNo222" + ", productId:" + productId + ", paymentId:" + paymentId);
        if (StringUtil.isEmpty(productId) || StringUtil.isEmpty(paymentId)) {
            return false;
        }

        long count = 0;
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        try {
            ContentValues cv = new ContentValues();
            cv.put("is_delete", 1);
            // Soft delete: is_delete becomes 1 on every trade row with this product and payment
            // id, of any user.
            count = db.update("tb_private_tradeno", cv, "productId=? and paymentId=?", new String[] { productId, paymentId });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("TelviVexTableOperation", "deleteTradeNo111" + ", e:" + e.getMessage());
        } finally {
            DatabaseUtil.close(db, null);
        }
        Logger.info("TelviVexTableOperation", "deleteTradeNo333" + ", count:" + count);
        return count > 0;
    }
    /**
     * Lists stored numbers joined with trial usage; with a number it returns that number's rows
     * for any user, grouped by isForMe: 0 everything, 1 usable numbers with remaining counts, 2
     * including expired. Fields use the reused mapping: status holds planId, sortOrder the status
     * column, planCode the productId.
     */
    public static final List<PhoneBean> queryPhoneNumbers(String userId, String phoneNumber, int isForMe) {
        // With no number, the user-wide query in queryPhoneNumbers(userId, isForMe) is used instead.
        if (StringUtil.isEmpty(phoneNumber)) {
            return queryPhoneNumbers(userId, isForMe);
        }

        List<PhoneBean> phones = new ArrayList<PhoneBean>();

        if (StringUtil.isEmpty(userId)) {
            return phones;
        }

        List<PhoneBean> cancellingPhones = new ArrayList<PhoneBean>();
        List<PhoneBean> normalPhones = new ArrayList<PhoneBean>();
        List<PhoneBean> pendingPhones = new ArrayList<PhoneBean>();

        SQLiteDatabase database = openWritableDatabase(AppState.getInstance().getContext());
        Cursor cursor = null;
        try {
            if (!StringUtil.isEmpty(phoneNumber)) {
                Logger.info("TelviVexTableOperation", "queryPhoneNumbers, phoneNumber:" + phoneNumber + ", userId:" + userId);
                // The subquery matches the number in trial rows of any user, so several trial rows
                // with this number produce several result rows.
                String sql = "select * from tb_private_number pn LEFT JOIN " +
                        "(select productId, endTime, usedMinutesIn, usedMinutesOut, maxTotalMinutes, " +
                        "usedTextsIn, usedTextsOut, maxTotalTexts, phoneNumber phoneNum from tb_private_trialcall where  phonenum=?) pt " +
                        "ON pn.phoneNumber=pt.phoneNum " +
                        "where pn.phoneNumber=?";
                cursor = database.rawQuery(sql, new String[] {
                        phoneNumber, phoneNumber });
            } else {
                Logger.info("TelviVexTableOperation", "queryPhoneNumbers, phoneNumber:" + phoneNumber + ", userId:" + userId);
                String sql = "select * from tb_private_number pn LEFT JOIN " +
                        "(select productId, endTime, usedMinutesIn, usedMinutesOut, maxTotalMinutes, " +
                        "usedTextsIn, usedTextsOut, maxTotalTexts, phoneNumber phoneNum from tb_private_trialcall where userId=? " +
                        "and phonenum in (select phoneNumber from tb_private_number where userId=?)) pt " +
                        "ON pn.phoneNumber=pt.phoneNum " +
                        "where pn.userId=? order by pn._id asc";
                cursor = database.rawQuery(sql, new String[] {
                        userId, userId, userId });
            }
            if (cursor == null) {
                Logger.info("TelviVexTableOperation", "cursor == null : " + (cursor == null));
                return phones;
            }

            int countryCodeIndex = cursor.getColumnIndex("countryCode");
            int areaCodeIndex = cursor.getColumnIndex("areaCode");
            int phoneNumberIndex = cursor.getColumnIndex("phoneNumber");
            int payTypeIndex = cursor.getColumnIndex("payType");
            int gainTimeIndex = cursor.getColumnIndex("gainTime");
            int payTimeIndex = cursor.getColumnIndex("payTime");
            int expireTimeIndex = cursor.getColumnIndex("expireTime");
            int rewardTimeIndex = cursor.getColumnIndex("rewardTime");
            int displayNameIndex = cursor.getColumnIndex("displayName");
            int primaryFlagIndex = cursor.getColumnIndex("primaryFlag");
            int silentFlagIndex = cursor.getColumnIndex("silentFlag");
            int suspendFlagIndex = cursor.getColumnIndex("suspendFlag");
            int callForwardFlagIndex = cursor.getColumnIndex("callForwardFlag");
            int forwardNumberIndex = cursor.getColumnIndex("forwardNumber");
            int forwardCountryCodeIndex = cursor.getColumnIndex("forwardCountryCode");
            int forwardDestCodeIndex = cursor.getColumnIndex("forwardDestCode");
            int defaultGreetingsIndex = cursor.getColumnIndex("defaultGreetings");
            int voicemailStatusIndex = cursor.getColumnIndex("voicemailStatus");
            int voicemailExpireTimeIndex = cursor.getColumnIndex("voicemailExpireTime");
            int useVoicemailIndex = cursor.getColumnIndex("useVoicemail");
            int voicemailIdIndex = cursor.getColumnIndex("voicemailId");
            int autoSMSReplyIndex = cursor.getColumnIndex("autoSMSReply");
            int autoSMSContentIndex = cursor.getColumnIndex("autoSMSContent");
            int provisionIndex = cursor.getColumnIndex("provision");
            int statusIndex = cursor.getColumnIndex("status");
            int tradeNoIndex = cursor.getColumnIndex("tradeNo");
            int couponIdIndex = cursor.getColumnIndex("couponId");
            int productIdIndex = cursor.getColumnIndex("productId");
            int paymentIdIndex = cursor.getColumnIndex("paymentId");
            int payWayIndex = cursor.getColumnIndex("payWay");
            int getNumberTimeIndex = cursor.getColumnIndex("getNumberTime");
            int endTimeIndex = cursor.getColumnIndex("endTime");
            int readFlagIndex = cursor.getColumnIndex("readFlag");
            int planIdIndex = cursor.getColumnIndex("planId");

            int hiddenIndex = cursor.getColumnIndex("data1");
            int priorityIndex = cursor.getColumnIndex("data2");
            int extraIndex = cursor.getColumnIndex("data3");
            int voicemailIdDataIndex = cursor.getColumnIndex("data4");
            int vendorIdIndex = cursor.getColumnIndex("data5");
            int vendorServiceIdIndex = cursor.getColumnIndex("data6");

            int usedMinutesInIndex = cursor.getColumnIndex("usedMinutesIn");
            int usedMinutesOutIndex = cursor.getColumnIndex("usedMinutesOut");
            int maxTotalMinutesIndex = cursor.getColumnIndex("maxTotalMinutes");
            int usedTextsInIndex = cursor.getColumnIndex("usedTextsIn");
            int usedTextsOutIndex = cursor.getColumnIndex("usedTextsOut");
            int maxTotalTextsIndex = cursor.getColumnIndex("maxTotalTexts");

            long currentTimeMillisLong = System.currentTimeMillis();
            int currentTimeMillisLength = String.valueOf(currentTimeMillisLong).length();
            PhoneBean info = null;
            while (cursor.moveToNext()) {
                info = new PhoneBean();
                info.countryCode = cursor.getInt(countryCodeIndex);
                info.areaCode = cursor.getInt(areaCodeIndex);
                info.phoneNumber = cursor.getString(phoneNumberIndex);
                info.payType = cursor.getInt(payTypeIndex);
                info.gainTime = cursor.getLong(gainTimeIndex);
                info.payTime = cursor.getLong(payTimeIndex);

                double expireTime = cursor.getDouble(endTimeIndex);
                if (expireTime == -0.6) {
                    info.expireTime = -0.6;
                } else if (expireTime == 0.0) {
                    info.expireTime = -0.5;
                } else {
                    long expireTimeLong = (long) expireTime;
                    int expireTimeLength = String.valueOf(expireTimeLong).length();
                    // pad the end time with zeros up to the digit count of the current time in milliseconds
                    if (expireTimeLength < currentTimeMillisLength) {
                        double time = Math.pow(10.0, currentTimeMillisLength - expireTimeLength);
                        double tempTime = expireTimeLong * time;
                        expireTimeLong = (long) (tempTime);
                    }
                    info.expireTime = (double)(expireTimeLong - currentTimeMillisLong);
                    // balance keeps the widened absolute end time; -0.6 and 0 leave it unset.
                    info.balance = expireTimeLong;
                }

                info.rewardTime = cursor.getLong(rewardTimeIndex);
                info.displayName = cursor.getString(displayNameIndex);
                info.primaryFlag = cursor.getInt(primaryFlagIndex) == 1;
                info.silentFlag = cursor.getInt(silentFlagIndex) == 1;
                info.suspendFlag = cursor.getInt(suspendFlagIndex) == 1;
                info.callForwardFlag = cursor.getInt(callForwardFlagIndex) == 1;
                info.forwardNumber = cursor.getString(forwardNumberIndex);
                info.forwardCountryCode = cursor.getInt(forwardCountryCodeIndex);
                info.forwardDestCode = cursor.getInt(forwardDestCodeIndex);
                info.defaultGreetings = cursor.getInt(defaultGreetingsIndex);
                info.voicemailStatus = cursor.getInt(voicemailStatusIndex);
                info.voicemailExpireTime = cursor.getLong(voicemailExpireTimeIndex);
                info.useVoicemail = cursor.getInt(useVoicemailIndex);
                info.voicemailId = cursor.getString(voicemailIdDataIndex);
                info.autoSMSReply = cursor.getInt(autoSMSReplyIndex);
                info.autoSMSContent = cursor.getString(autoSMSContentIndex);
                info.provision  = cursor.getInt(provisionIndex);
                // sortOrder takes the status column, which the grouping below tests.
                info.sortOrder = cursor.getInt(statusIndex);
                info.lastSyncTime = cursor.getInt(tradeNoIndex);
                info.label = cursor.getString(couponIdIndex);
                info.planCode = cursor.getString(productIdIndex);
                info.planName = cursor.getString(paymentIdIndex);
                info.sortIndex = cursor.getInt(payWayIndex);
                info.createTime = cursor.getLong(getNumberTimeIndex);
                // status receives the planId column.
                info.status = cursor.getInt(planIdIndex);
                info.type = cursor.getInt(readFlagIndex);
                info.status = cursor.getInt(planIdIndex);
                info.hidden = cursor.getInt(hiddenIndex) == 1;

                // 设置供应商id
                info.providerId = cursor.getInt(vendorIdIndex);
                // 设置运营商号码id
                info.packageServiceId = cursor.getString(vendorServiceIdIndex);

                String filterStr = cursor.getString(priorityIndex);
                if (StringUtil.isEmpty(filterStr)) {
                    info.priority = 1;
                } else {
                    info.priority = Integer.parseInt(filterStr);
                }

                // data3 goes to filter here, where the other readers call it extra.
                info.filter = cursor.getString(extraIndex);

                // For status 0: expired non-primary numbers go to cancellingPhones in modes 0 and
                // 2; mode 1 keeps unexpired ones with counts; mode 2 keeps the rest without
                // counts; mode 0 keeps unexpired ones with counts, and an expired primary matches
                // no branch and is left out.
                if (info.sortOrder == 0) {
                    if (!info.primaryFlag && info.isExpired()) {
                        if (isForMe == 0 || isForMe == 2) {
                            cancellingPhones.add(info);
                        }
                    } else if (isForMe == 1) {
                        if (!info.isExpired()) {
                            // Remaining minutes and texts are the max minus both used counts,
                            // clamped at 0; e.g. 60 texts with 10 in and 55 out give 0.
                            info.level = cursor.getInt(maxTotalMinutesIndex)
                                    - cursor.getInt(usedMinutesInIndex)
                                    - cursor.getInt(usedMinutesOutIndex);
                            if (info.level < 0) {
                                info.level = 0;
                            }

                            info.count = cursor.getInt(maxTotalTextsIndex)
                                    - cursor.getInt(usedTextsInIndex)
                                    - cursor.getInt(usedTextsOutIndex);
                            if (info.count < 0) {
                                info.count = 0;
                            }
                            phones.add(info);
                        }
                    } else if (isForMe != 0) {

                        phones.add(info);

                    } else if (!info.isExpired()) {
                        // 计算号码剩余的分钟数
                        info.level = cursor.getInt(maxTotalMinutesIndex)
                                - cursor.getInt(usedMinutesInIndex)
                                - cursor.getInt(usedMinutesOutIndex);
                        if (info.level < 0) {
                            info.level = 0;
                        }

                        // 计算号码剩余的文本数
                        info.count = cursor.getInt(maxTotalTextsIndex)
                                - cursor.getInt(usedTextsInIndex)
                                - cursor.getInt(usedTextsOutIndex);
                        if (info.count < 0) {
                            info.count = 0;
                        }

                        phones.add(info);
                    }
                }
                else if (isForMe == 0) {
                    // Other statuses appear only in mode 0: status 4 goes to pendingPhones without
                    // logging, everything else to normalPhones.
                    if (info.sortOrder != 4) {
                        normalPhones.add(info);
                    } else {
                        pendingPhones.add(info);
                        continue;
                    }
                }

                Logger.info("TelviVexTableOperation", userId + ", phonenumber==: " + info.phoneNumber
                        + ", planid:" + info.status
                        + ", expireTime:" + info.expireTime
                        + ", productId:" + info.planCode
                        + ", remainText:" + info.count
                        + ", remainMins:" + info.level
                        + ", phoneStatus:" + info.sortOrder
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("TelviVexTableOperation", "queryPhoneNumbers, e.getmessage:"+e.getMessage());
        } finally {
            DatabaseUtil.close(database, cursor);
        }
        // Same ordering as the other readers: a primary kept first if it leads after the name
        // sort, the rest by date, then cancelling, normal sorted by number, and pending.
        TelviVexUtils.sortPhoneListByName(phones);
        if (!phones.isEmpty()) {
            PhoneBean masterPhoneInfo = phones.get(0);
            if (masterPhoneInfo.primaryFlag) {
                phones.remove(0);
            }

            for (PhoneBean info : phones) {
                // The pinyin of the display name is stored through setPlanCodeAlt as the key for
                // the date sort.
                info.setPlanCodeAlt(TelviVexUtils.toPinyin(info.displayName));
            }
            TelviVexUtils.sortPhoneListByDate(phones);

            if (masterPhoneInfo.primaryFlag) {
                phones.add(0, masterPhoneInfo);
            }
        }
        phones.addAll(cancellingPhones);
        TelviVexUtils.sortPhoneListByNumber(normalPhones);
        phones.addAll(normalPhones);
        phones.addAll(pendingPhones);
        normalPhones.clear();
        cancellingPhones.clear();
        pendingPhones.clear();

        Logger.info("TelviVexTableOperation", "phones.size:" + phones.size());
        return phones;
    }

    public static final boolean deleteAllPhoneNumbers() {
        int result = 0;
        SQLiteDatabase database = openWritableDatabase(AppState.getInstance().getContext());
        try {
            // No selection: removes the number rows of every user; trial and trade rows remain.
            result = database.delete("tb_private_number", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.close(database, null);
        }
        return result > 0 ? true : false;
    }

    /**
     * Loads the phone numbers of a user, or the single given number, and groups them by mode:
     * usable numbers first, then expired ones, then numbers in other states.
     */
    public static final List<PhoneBean> queryPhoneNumbers2(String userId, String phoneNumber, int mode) {
        List<PhoneBean> phones = new ArrayList<>();
        // An empty phoneNumber hands the whole call to queryPhoneNumbers2(userId, mode), so every path below
        // has a non-empty phoneNumber.
        if (StringUtil.isEmpty(phoneNumber)) {
            return queryPhoneNumbers2(userId, mode);
        }

        if (StringUtil.isEmpty(userId)) {
            return phones;
        }
        List<PhoneBean> expiredPhones = new ArrayList<>();
        List<PhoneBean> availabePhones = new ArrayList<>();
        List<PhoneBean> suspendPhones = new ArrayList<>();

        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        Cursor cursor = null;
        try {
            String sql;
            if (!StringUtil.isEmpty(phoneNumber)) {
                Logger.info("TelviVexTableOperation", "queryPhoneNumbers, phoneNumber:" + phoneNumber + ", userId:" + userId);
                // Trial rows of any user with this number are joined; each match yields its own
                // result row.
                sql = "select * from tb_private_number pn LEFT JOIN (select productId, endTime, usedMinutesIn, usedMinutesOut, maxTotalMinutes, usedTextsIn, usedTextsOut, "
                        + "maxTotalTexts, phoneNumber phoneNum from tb_private_trialcall where "
                        + " phonenum=?) pt ON pn.phoneNumber=pt.phoneNum where pn.phoneNumber=?";
                cursor = db.rawQuery(sql, new String[] {phoneNumber, phoneNumber});
            } else {
                Logger.info("TelviVexTableOperation", "queryPhoneNumbers, phoneNumber:" + phoneNumber + ", userId:" + userId);
                sql = "select * from tb_private_number pn LEFT JOIN (select productId, endTime, usedMinutesIn, usedMinutesOut, maxTotalMinutes, usedTextsIn, usedTextsOut, "
                        + "maxTotalTexts, phoneNumber phoneNum from tb_private_trialcall where "
                        + "userId=? and phonenum in (select phoneNumber from tb_private_number where userId=?)) pt ON pn.phoneNumber=pt.phoneNum where pn.userId=? "
                        + "order by pn._id asc";
                cursor = db.rawQuery(sql, new String[] {userId, userId, userId});
            }
            if (cursor == null) {
                Logger.info("TelviVexTableOperation", "cursor == null : " + (cursor == null));
                return phones;
            }

            int countryCodeIndex = cursor.getColumnIndex("countryCode");
            int areaCodeIndex = cursor.getColumnIndex("areaCode");
            int phoneNumberIndex = cursor.getColumnIndex("phoneNumber");
            int payTypeIndex = cursor.getColumnIndex("payType");
            int gainTimeIndex = cursor.getColumnIndex("gainTime");
            int payTimeIndex = cursor.getColumnIndex("payTime");
            int expireTimeIndex = cursor.getColumnIndex("expireTime");
            int rewardTimeIndex = cursor.getColumnIndex("rewardTime");
            int displayNameIndex = cursor.getColumnIndex("displayName");
            int primaryFlagIndex = cursor.getColumnIndex("primaryFlag");
            int silentFlagIndex = cursor.getColumnIndex("silentFlag");
            int suspendFlagIndex = cursor.getColumnIndex("suspendFlag");
            int callForwardFlagIndex = cursor.getColumnIndex("callForwardFlag");
            int forwardNumberIndex = cursor.getColumnIndex("forwardNumber");
            int forwardCountryCodeIndex = cursor.getColumnIndex("forwardCountryCode");
            int forwardDestCodeIndex = cursor.getColumnIndex("forwardDestCode");
            int defaultGreetingsIndex = cursor.getColumnIndex("defaultGreetings");
            int voicemailStatus = cursor.getColumnIndex("voicemailStatus");
            int voicemailExpireTimeIndex = cursor.getColumnIndex("voicemailExpireTime");
            int useVoiceMail = cursor.getColumnIndex("useVoicemail");
            int voicemailId = cursor.getColumnIndex("voicemailId");
            int autoSMSReply = cursor.getColumnIndex("autoSMSReply");
            int autoSMSContent = cursor.getColumnIndex("autoSMSContent");
            int provision = cursor.getColumnIndex("provision");
            int statusIndex = cursor.getColumnIndex("status");
            int tradeNoIndex = cursor.getColumnIndex("tradeNo");
            int couponIdIndex = cursor.getColumnIndex("couponId");
            int productIdIndex = cursor.getColumnIndex("productId");
            int paymentIdIndex = cursor.getColumnIndex("paymentId");
            int payWayIndex = cursor.getColumnIndex("payWay");
            int getNumberTimeIndex = cursor.getColumnIndex("getNumberTime");
            int endTimeIndex = cursor.getColumnIndex("endTime");
            int readFlagIndex = cursor.getColumnIndex("readFlag");
            int planIdIndex = cursor.getColumnIndex("planId");
            int customerServiceFlagIndex = cursor.getColumnIndex("data1");
            int priorityIndex = cursor.getColumnIndex("data2");
            int publicNumberIdIndex = cursor.getColumnIndex("data3");
            int data4Index = cursor.getColumnIndex("data4");
            int providerIdIndex = cursor.getColumnIndex("data5");
            int packServiceIdIndex = cursor.getColumnIndex("data6");
            int usedMinutesInIndex = cursor.getColumnIndex("usedMinutesIn");
            int usedMinutesOutIndex = cursor.getColumnIndex("usedMinutesOut");
            int maxTotalMinutesIndex = cursor.getColumnIndex("maxTotalMinutes");

            int usedTextsInIndex = cursor.getColumnIndex("usedTextsIn");
            int usedTextsOutIndex = cursor.getColumnIndex("usedTextsOut");
            int maxTotalTextsIndex = cursor.getColumnIndex("maxTotalTexts");

            long now = System.currentTimeMillis();
            int now_length = String.valueOf(now).length();

            while (cursor.moveToNext()) {
                PhoneBean phone = new PhoneBean();

                phone.countryCode = cursor.getInt(countryCodeIndex);
                phone.areaCode = cursor.getInt(areaCodeIndex);
                phone.phoneNumber = cursor.getString(phoneNumberIndex);
                phone.payType = cursor.getInt(payTypeIndex);
                phone.gainTime = cursor.getLong(gainTimeIndex);
                phone.payTime = cursor.getLong(payTimeIndex);

                double expiredTime = cursor.getDouble(endTimeIndex);
                if (expiredTime == -0.6) {
                    phone.expireTime = -0.6;
                } else if (expiredTime == 0) {
                    phone.expireTime = -0.5;
                } else {
                    long temp = (long) expiredTime;
                    int temp_length = String.valueOf(temp).length();
                    // Scale an end time stored with fewer digits up to the precision of the current time
                    if (temp_length < now_length) {
                        double t = (double) temp;
                        double n = (double) (now_length - temp_length);
                        n = Math.pow(10, n);
                        double d = t * n;
                        temp = (long) d;
                    }
                    phone.expireTime = temp - now;
                    // endTime keeps the widened absolute end and expireTime the distance from now,
                    // e.g. an end 60000 ms ahead gives 60000.
                    phone.endTime = temp;
                }

                phone.rewardTime = cursor.getLong(rewardTimeIndex);
                phone.displayName = cursor.getString(displayNameIndex);
                phone.primaryFlag = cursor.getInt(primaryFlagIndex) == 1;
                phone.silentFlag = cursor.getInt(silentFlagIndex) == 1;
                phone.suspendFlag = cursor.getInt(suspendFlagIndex) == 1;
                phone.callForwardFlag = cursor.getInt(callForwardFlagIndex) == 1;
                phone.forwardNumber = cursor.getString(forwardNumberIndex);
                phone.forwardCountryCode = cursor.getInt(forwardCountryCodeIndex);
                phone.forwardDestCode = cursor.getInt(forwardDestCodeIndex);
                phone.defaultGreetings = cursor.getInt(defaultGreetingsIndex);

                phone.voicemailStatus = cursor.getInt(voicemailStatus);
                phone.voicemailExpireTime = cursor.getLong(voicemailExpireTimeIndex);
                phone.useVoicemail = cursor.getInt(useVoiceMail);
                phone.voicemailId = cursor.getString(data4Index);

                phone.autoSMSReply = cursor.getInt(autoSMSReply);
                phone.autoSMSContent = cursor.getString(autoSMSContent);
                phone.provision = cursor.getInt(provision);
                // Unlike queryPhoneNumbers(String, String, int), this reader fills the named
                // fields: status from the status column, plus tradeNo, couponId, productId,
                // paymentId, payWay, getNumberTime, planId and readFlag.
                phone.status = cursor.getInt(statusIndex);
                phone.tradeNo = cursor.getInt(tradeNoIndex);
                phone.couponId = cursor.getString(couponIdIndex);
                phone.productId = cursor.getString(productIdIndex);
                phone.paymentId = cursor.getString(paymentIdIndex);
                phone.payWay = cursor.getInt(payWayIndex);
                phone.getNumberTime = cursor.getLong(getNumberTimeIndex);
                phone.planId = cursor.getInt(planIdIndex);
                phone.readFlag = cursor.getInt(readFlagIndex);

                phone.planId = cursor.getInt(planIdIndex);
                // data1 is read as customerServiceFlag and data3 as publicNumberId here.
                phone.customerServiceFlag = cursor.getInt(customerServiceFlagIndex) == 1;
                phone.providerId = cursor.getInt(providerIdIndex);
                phone.packageServiceId = cursor.getString(packServiceIdIndex);

                String priority = cursor.getString(priorityIndex);
                if (StringUtil.isEmpty(priority)) {
                    phone.priority = 1;
                } else {
                    phone.priority = Integer.parseInt(priority);
                }

                phone.publicNumberId = cursor.getString(publicNumberIdIndex);
                if (phone.status == 0) {
                    if (!phone.primaryFlag && phone.isExpired()) {
                        // Expired secondary numbers are only kept in modes 0 and 2.
                        if (mode == 0 || mode == 2) {
                            expiredPhones.add(phone);
                        }
                    } else if (mode == 1) {
                        // Dialer mode.
                        if (!phone.isExpired()) {
                            // In mode 1 remainMinutes and remainTexts are the max minus both used
                            // counts, clamped at 0; mode 2 adds beans without them.
                            int remainNumberOfMinutes = cursor.getInt(maxTotalMinutesIndex) - cursor.getInt(usedMinutesInIndex)
                                    - cursor.getInt(usedMinutesOutIndex);
                            phone.remainMinutes = remainNumberOfMinutes;
                            if (remainNumberOfMinutes < 0) {
                                phone.remainMinutes = 0;
                            }
                            int remainNumberOfTexts = cursor.getInt(maxTotalTextsIndex) - cursor.getInt(usedTextsInIndex)
                                    - cursor.getInt(usedTextsOutIndex);
                            phone.remainTexts = remainNumberOfTexts;
                            if (remainNumberOfTexts < 0) {
                                phone.remainTexts = 0;
                            }
                            phones.add(phone);
                        }
                    } else if (mode != 0) {
                        phones.add(phone);
                    } else if (!phone.isExpired()) {
                        int remainNumberOfMinutes = cursor.getInt(maxTotalMinutesIndex) - cursor.getInt(usedMinutesInIndex)
                                - cursor.getInt(usedMinutesOutIndex);
                        phone.remainMinutes = remainNumberOfMinutes;
                        if (remainNumberOfMinutes < 0) {
                            phone.remainMinutes = 0;
                        }
                        int remainNumberOfTexts = cursor.getInt(maxTotalTextsIndex) - cursor.getInt(usedTextsInIndex)
                                - cursor.getInt(usedTextsOutIndex);
                        phone.remainTexts = remainNumberOfTexts;
                        if (remainNumberOfTexts < 0) {
                            phone.remainTexts = 0;
                        }
                        phones.add(phone);
                    } else {
                        // The expired primary number is listed with the other expired ones.
                        expiredPhones.add(phone);
                    }
                } else if (mode == 0) {
                    // Non-zero statuses are kept only in mode 0: status 4 in suspendPhones, any
                    // other in availabePhones.
                    if (phone.status != 4) {
                        availabePhones.add(phone);
                    } else {
                        suspendPhones.add(phone);
                        continue;
                    }
                }

                {
                    Logger.info("TelviVexTableOperation",
                            userId + ", phonenumber==: " + phone.phoneNumber + ", planid:" + phone.planId + ", expireTime:" + phone.expireTime
                                    + ", productId:" + phone.productId + ", remainText:" + phone.remainTexts + ", remainMins:" + phone.remainMinutes + ", phoneStatus:"
                                    + phone.status);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("TelviVexTableOperation", "queryPhoneNumbers, e.getmessage:" + e.getMessage());
        } finally {
            DatabaseUtil.close(db, cursor);
        }

        TelviVexUtils.sortPhoneListByName(phones);

        if (!phones.isEmpty()) {
            PhoneBean primaryPhone = phones.get(0);
            if (primaryPhone.primaryFlag) {
                phones.remove(0);
            }
            for (PhoneBean phone : phones) {
                // setPinyin stores the key that sortPhoneListByDate uses.
                phone.setPinyin(TelviVexUtils.toPinyin(phone.displayName));
            }

            TelviVexUtils.sortPhoneListByDate(phones);
            if (primaryPhone.primaryFlag) {
                phones.add(0, primaryPhone);
            }
        }

        // Result order: main list, expired, other statuses sorted by number, then status 4.
        phones.addAll(expiredPhones);

        TelviVexUtils.sortPhoneListByNumber(availabePhones);
        phones.addAll(availabePhones);
        phones.addAll(suspendPhones);

        availabePhones.clear();
        expiredPhones.clear();
        suspendPhones.clear();

        Logger.info("TelviVexTableOperation", "phones.size:" + phones.size());
        return phones;
    }
	
	public static final String queryPhoneNumberByTradeNo(String userId,
			long tradeNo, String productId, String paymentId, int payWay) {
		Logger.info("TelviVexTableOperation", "queryPhoneNumberByTradeNo===, tradeNo:" + tradeNo
				+ ", productId:" + productId + ", paymentId:" + paymentId + ", payWay:" + payWay);
		String phoneNumber = null;
		// payWay picks the key: 1 looks up by trade number, 2 and 5 by productId and paymentId,
		// any other value returns null. userId only appears in the log, so rows of any user match.
		if (payWay == 1) {
			SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
			Cursor cursor = null;
			try {
				// The number table is tried first; only an empty result falls back to the trade
				// table, whose columns are named tradeno and phone_number.
				cursor = db.query(
								"tb_private_number",
								null,
								"tradeNo=?",
								new String[] { String.valueOf(tradeNo) }, null,
								null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						phoneNumber = cursor.getString(
								cursor.getColumnIndex("phoneNumber"));
						Logger.info("TelviVexTableOperation", "queryPhoneNumberByTradeNo23, phoneNumber:"
								+ phoneNumber);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error("TelviVexTableOperation", "queryPhoneNumberByTradeNo23, e:"
						+ e.getMessage());
			} finally {
				DatabaseUtil.closeDatabase(db, cursor);
			}

			// fall back to the trade number table
			if (StringUtil.isEmpty(phoneNumber)) {
				SQLiteDatabase db2 = openWritableDatabase(AppState.getInstance().getContext());
				Cursor cursor2 = null;
				try {
					cursor2 = db2.query(
									"tb_private_tradeno",
									null,
									"tradeno=?",
									new String[] { String.valueOf(tradeNo) }, null,
									null, null);
					if (cursor2 != null) {
						if (cursor2.moveToFirst()) {
							phoneNumber = cursor2.getString(
									cursor2.getColumnIndex(
											"phone_number"));
							Logger.info("TelviVexTableOperation", "queryPhoneNumberByTradeNo23, phoneNumber:"
									+ phoneNumber);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error("TelviVexTableOperation", "queryPhoneNumberByTradeNo23, e:"
							+ e.getMessage());
				} finally {
					DatabaseUtil.closeDatabase(db2, cursor2);
				}
			}
		} else if (payWay == 2 || payWay == 5) {
			SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
			Cursor cursor = null;
			try {
				// Product and payment ids are bound as given; a null one stops the query with an
				// exception, which is logged, and the fallback runs.
				cursor = db.query("tb_private_number", null,
						"productId=? and paymentId=?",
						new String[] { productId, paymentId }, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						phoneNumber = cursor.getString(
								cursor.getColumnIndex("phoneNumber"));
						Logger.info("TelviVexTableOperation", "queryPhoneNumberByTradeNo21, phoneNumber:"
								+ phoneNumber);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error("TelviVexTableOperation", "queryPhoneNumberByTradeNo21, e:"
						+ e.getMessage());
			} finally {
				DatabaseUtil.closeDatabase(db, cursor);
			}

			// fall back to the trade number table
			if (StringUtil.isEmpty(phoneNumber)) {
				SQLiteDatabase db2 = openWritableDatabase(AppState.getInstance().getContext());
				Cursor cursor2 = null;
				try {
					cursor2 = db2.query(
									"tb_private_tradeno",
									null,
									"productId=? and paymentId=?",
									new String[] { productId, paymentId }, null,
									null, null);
					if (cursor2 != null) {
						if (cursor2.moveToFirst()) {
							phoneNumber = cursor2.getString(
									cursor2.getColumnIndex(
											"phone_number"));
							Logger.info("TelviVexTableOperation", "queryPhoneNumberByTradeNo22, phoneNumber:"
									+ phoneNumber);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error("TelviVexTableOperation", "queryPhoneNumberByTradeNo22, e:"
							+ e.getMessage());
				} finally {
					DatabaseUtil.closeDatabase(db2, cursor2);
				}
			}
		}

		// null when nothing matched or every lookup threw.
		return phoneNumber;
	}
	
	/**
	 * replace the stored notification results of the phone number with the given ones
	 * @param phoneNumber
	 * @param notificationList
	 * @return true if every entry was inserted
	 */
	public static final boolean saveNotificationList(String phoneNumber,
			ArrayList<DefaultValueHolder> notificationList) {
		
		// A null list returns false; an empty list commits nothing and returns true.
		if (null == notificationList)
			return false;
		
		int count = 0;
		SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
		db.beginTransaction();
		try {
			for (DefaultValueHolder default_value_holder : notificationList) {
				// Each entry first deletes rows of its type for this key, so after the insert
				// there is one row per type; types not in the list stay as they are.
				db.delete("tb_private_infonotification",
						"notification_type=? and phoneNumber=?",
						new String[] { String.valueOf(default_value_holder.value), phoneNumber });
				
				ContentValues values = new ContentValues();
				values.put("phoneNumber", phoneNumber);
				values.put("notification_type", default_value_holder.value);
				values.put("result", default_value_holder.defaultValue);
				// insert returns -1 on failure without throwing, so a failed entry only lowers
				// count and the transaction still commits.
				long result_id = db.insert("tb_private_infonotification", null,
						values);
				if (result_id != -1) {
					count++;
				}
			}
			
			db.setTransactionSuccessful();
			// Returning inside try still runs finally, which ends the transaction after
			// setTransactionSuccessful and so commits the rows.
			return count == notificationList.size();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			DatabaseUtil.closeDatabase(db, null);
		}
		// Reached only after an exception, when the transaction has been rolled back.
		return false;
	}
	
	public static final boolean deleteTradeNo(long tradeNo) {
		// Only -1 is rejected; other values are matched as text against tradeno for any user.
		if (tradeNo == -1) {
			return false;
		}
		
		long rows = 0;
		SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
		try {
			ContentValues values = new ContentValues();
			values.put("is_delete", 1);
			// Soft delete: is_delete becomes 1 and the row stays visible to hasTradeNo and the
			// trade-number lookups, which do not filter on it.
			rows = db.update("tb_private_tradeno", values,
					"tradeno=?",
					new String[] {String.valueOf(tradeNo)});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeDatabase(db, null);
		}
		Logger.info("TelviVexTableOperation", "deleteTradeNo, tradeNo:" + tradeNo + ", result: " + (rows > 0));
		return rows > 0 ? true : false;
	}

	/**
	 * 删除tb_private_number, tb_private_trialcall里相关数据
	 * 
	 * @param userId
	 * @param phoneNumber
	 * @return true: 删除成功
	 */
	public static final boolean deletePhoneNumber(String userId,
			String phoneNumber) {
		if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(phoneNumber)) {
			return false;
		}
		int count = 0;
		SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
		db.beginTransaction();
		try {
			// 删除号码记录
			count += db.delete("tb_private_number",
					"userId=? and phoneNumber=?",
					new String[] { userId,  phoneNumber });
			
			// 删除试拨记录
			count += db.delete("tb_private_trialcall",
					"userId=? and phoneNumber=?",
					new String[] { userId,  phoneNumber });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("TelviVexTableOperation", userId + ", deletePhoneNumber, e:"
					+ e.getMessage());
			// On an exception count is reset to 0, matching the rollback that undoes any delete
			// counted before it.
			count = 0;
		} finally {
			db.endTransaction();
			DatabaseUtil.closeDatabase(db, null);
		}

		Logger.info("TelviVexTableOperation", userId + ", deletePhoneNumber: " + phoneNumber
				+ ", count:" + count);
		// True when at least one row was removed from either table.
		return count > 0 ? true : false;
	}

	/**
	 * 删除试拨记录
	 */
	public static final boolean deleteTrialCalls(String userId) {
		if (StringUtil.isEmpty(userId)) {
			return false;
		}
		int count = 0;
		SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
		try {
			// 删除试拨记录
			count += db.delete("tb_private_trialcall",
					"userId=?",
					new String[] { userId });
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeDatabase(db, null);
		}
		
		return count > 0 ? true : false;
	}
	
	public static final boolean deleteAllTrialCalls() {
		int count = 0;
		SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
		try {
			// 删除试拨记录
			count += db.delete("tb_private_trialcall", null, null);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeDatabase(db, null);
		}
		
		return count > 0 ? true : false;
	}

	public static final SQLiteDatabase openWritableDatabase(Context context) {
		// DatabaseUtil receives the context before its shared dbHelper is used; every method in
		// this class gets its database through this call.
		DatabaseUtil.setContext(context);
		return DatabaseUtil.dbHelper.getWritableDatabase();
	}
	
    public static ArrayList<PhoneBean> queryPhoneBeans(String userId,
            String countryRegionName, boolean qquery) {
        // countryRegionName is passed as queryType and qquery as ignoreSuspend; containRunOutPhone
        // is true, so numbers with nothing left are included.
        return queryPhoneNumbers(userId, countryRegionName, qquery, true);
    }
	

    /**
     * 
     * 根据指定可用的服务类型查询私密电话列表。服务类型分为“分钟”或者“短信”
     * @param userId 用户id
     * @param queryType 根据服务类型去查询私密电话，分钟-->query_min，文本-->query_text
     * @param ignoreSuspend 为true时也返回已暂停的号码
     * @param containRunOutPhone 为true时也返回余量已用完的号码
     */
	public static ArrayList<PhoneBean> queryPhoneNumbers(String userId, String queryType, boolean ignoreSuspend, boolean containRunOutPhone){
		ArrayList<PhoneBean> phones = new ArrayList<PhoneBean>();
		if(StringUtil.isEmpty(userId)) {
			return phones;
		}
		SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
		Cursor c = null;
        PhoneBean phone;
		try {
			int countryCodeIndex, areaCodeIndex, phoneNumberIndex, payTypeIndex,
				payTimeIndex,  gainTimeIndex, rewardTimeIndex,
				displayNameIndex, primaryFlagIndex, silentFlagIndex, suspendFlagIndex,
				callForwardFlagIndex, forwardNumberIndex, forwardCountryCodeIndex, forwardDestCodeIndex,
				useVoicemailIndex, defaultGreetingsIndex, voicemailStatusIndex,
				voicemailExpireTimeIndex, autoSMSReplyIndex, autoSMSContentIndex, provisionIndex, statusIndex,
				tradeNoIndex, couponIdIndex, productIdIndex, paymentIdIndex, payWayIndex, getNumberTimeIndex, readFlagIndex,
				endTimeIndex,planIdIndex,data1Index,data2Index,data3Index,data4Index,usedMinutesInIndex,maxTotalMinutesIndex,
				usedMinutesOutIndex,usedTextsInIndex,maxTotalTextsIndex,usedTextsOutIndex;
			
			Logger.info(TAG,"queryPhoneNumbersWithAvailableType:"+queryType+" ,userId:"+userId+",queryType:"+queryType);
			// Same join as queryAvailablePhoneBeans, ordered by the number rows' _id, bringing the
			// usage columns of the user's own plan for each stored number.
			String sql= "select * from tb_private_number pn LEFT JOIN (select productId, endTime, usedMinutesIn, usedMinutesOut, maxTotalMinutes, " +
					 "usedTextsIn, usedTextsOut, maxTotalTexts, phoneNumber phoneNum from tb_private_trialcall where userId=? and phonenum in " +
					 "(select phoneNumber from tb_private_number where userId=?)) pt ON pn.phoneNumber=pt.phoneNum where pn.userId=? order by pn._id asc";

			c = db.rawQuery(sql, new String[]{userId, userId, userId});

			if (c != null) {
				/****************找出所有数据的栏位***************************************/
				countryCodeIndex = c.getColumnIndex("countryCode");
				areaCodeIndex = c.getColumnIndex("areaCode");
				phoneNumberIndex = c.getColumnIndex("phoneNumber");
				payTypeIndex = c.getColumnIndex("payType");
				gainTimeIndex = c.getColumnIndex("gainTime");
				payTimeIndex = c.getColumnIndex("payTime");
				// The lookup result is discarded; voicemailId comes from data4 below.
				c.getColumnIndex("expireTime");
				rewardTimeIndex = c.getColumnIndex("rewardTime");
				displayNameIndex = c.getColumnIndex("displayName");
				primaryFlagIndex = c.getColumnIndex("primaryFlag");
				silentFlagIndex = c.getColumnIndex("silentFlag");
				suspendFlagIndex = c.getColumnIndex("suspendFlag");
				callForwardFlagIndex = c.getColumnIndex("callForwardFlag");
				forwardNumberIndex = c.getColumnIndex("forwardNumber");
				forwardCountryCodeIndex = c.getColumnIndex("forwardCountryCode");
				forwardDestCodeIndex = c.getColumnIndex("forwardDestCode");
				defaultGreetingsIndex = c.getColumnIndex("defaultGreetings");
				voicemailStatusIndex = c.getColumnIndex("voicemailStatus");
				voicemailExpireTimeIndex = c.getColumnIndex("voicemailExpireTime");
				useVoicemailIndex = c.getColumnIndex("useVoicemail");
				c.getColumnIndex("voicemailId");
				autoSMSReplyIndex = c.getColumnIndex("autoSMSReply");
				autoSMSContentIndex = c.getColumnIndex("autoSMSContent");
				provisionIndex = c.getColumnIndex("provision");
				statusIndex = c.getColumnIndex("status");
                tradeNoIndex = c.getColumnIndex("tradeNo");
                couponIdIndex = c.getColumnIndex("couponId");
                productIdIndex = c.getColumnIndex("productId");
                paymentIdIndex = c.getColumnIndex("paymentId");
                payWayIndex = c.getColumnIndex("payWay");
                getNumberTimeIndex = c.getColumnIndex("getNumberTime");
				endTimeIndex = c.getColumnIndex("endTime");
				readFlagIndex = c.getColumnIndex("readFlag");
				planIdIndex = c.getColumnIndex("planId");
				data1Index = c.getColumnIndex("data1");
				data2Index = c.getColumnIndex("data2");
				data3Index = c.getColumnIndex("data3");
                data4Index = c.getColumnIndex("data4");
				usedMinutesInIndex = c.getColumnIndex("usedMinutesIn");
				usedMinutesOutIndex = c.getColumnIndex("usedMinutesOut");
				maxTotalMinutesIndex = c.getColumnIndex("maxTotalMinutes");
				usedTextsInIndex = c.getColumnIndex("usedTextsIn");
				usedTextsOutIndex = c.getColumnIndex("usedTextsOut");
				maxTotalTextsIndex = c.getColumnIndex("maxTotalTexts");
				/**********************************************************************/

				long nowTime = System.currentTimeMillis();
				int nowTimeMills = String.valueOf(nowTime).length();
				while (c.moveToNext()) {

					phone = new PhoneBean();
					phone.countryCode = c.getInt(countryCodeIndex);
					phone.areaCode = c.getInt(areaCodeIndex);
					phone.phoneNumber = c.getString(phoneNumberIndex);
					phone.payType = c.getInt(payTypeIndex);
					phone.gainTime = c.getLong(gainTimeIndex);
					phone.payTime = c.getLong(payTimeIndex);
					double endTime = c.getDouble(endTimeIndex);
					if(endTime==-0.6){
						phone.expireTime = -0.6;	
					}else if(endTime==0 ){
						phone.expireTime = -0.5;
					}else{
						// Example: a 10-digit endTime with a 13-digit clock gains three zeros
						// before now is subtracted; the result is the milliseconds left.
						long endTimeMilliss = (long)endTime;
						int endTimeMills = String.valueOf(endTimeMilliss).length();
						if (endTimeMills < nowTimeMills) {
							endTimeMilliss = (long) (endTimeMilliss * Math.pow(10,
									nowTimeMills - endTimeMills));
						}
						//结束时间位数少于当前时间戳时按位数补齐，再算出剩余时间
						endTime = endTimeMilliss-nowTime;
						phone.expireTime = endTime;
					}
					phone.rewardTime = c.getLong(rewardTimeIndex);
					phone.displayName = c.getString(displayNameIndex);
					phone.primaryFlag = c.getInt(primaryFlagIndex) == 1 ? true : false;
					phone.silentFlag = c.getInt(silentFlagIndex) == 1 ? true : false;
					phone.suspendFlag = c.getInt(suspendFlagIndex) == 1 ? true : false;
					phone.callForwardFlag = c.getInt(callForwardFlagIndex) == 1 ? true : false;

					phone.forwardNumber = c.getString(forwardNumberIndex);
					phone.forwardCountryCode = c.getInt(forwardCountryCodeIndex);
					phone.forwardDestCode = c.getInt(forwardDestCodeIndex);

					phone.defaultGreetings = c.getInt(defaultGreetingsIndex);
					phone.voicemailStatus = c.getInt(voicemailStatusIndex);
					phone.voicemailExpireTime = c.getLong(voicemailExpireTimeIndex);
					phone.useVoicemail = c.getInt(useVoicemailIndex);
					phone.voicemailId = c.getString(data4Index);
					
					phone.autoSMSReply = c.getInt(autoSMSReplyIndex);
					phone.autoSMSContent = c.getString(autoSMSContentIndex);
					phone.provision = c.getInt(provisionIndex);

					phone.status = c.getInt(statusIndex);
                    phone.tradeNo = c.getInt(tradeNoIndex);
                    phone.couponId = c.getString(couponIdIndex);
                    phone.productId = c.getString(productIdIndex);
                    phone.paymentId = c.getString(paymentIdIndex);
                    phone.payWay = c.getInt(payWayIndex);
                    phone.getNumberTime = c.getLong(getNumberTimeIndex);
					phone.planId = c.getInt(planIdIndex);
					phone.readFlag = c.getInt(readFlagIndex);
					
					phone.planId = c.getInt(planIdIndex);
					// data1 becomes data1Flag here; the other readers call it hidden.
					phone.data1Flag = c.getInt(data1Index) == 1 ? true : false;
					
					int secondBundleStatus;
					String status = c.getString(data2Index);
					// Suspended numbers are dropped unless ignoreSuspend is set, before data2 is
					// parsed, so a skipped row never reaches parseInt.
					if (phone.suspendFlag && !ignoreSuspend) {
						continue;
					}
					if(StringUtil.isEmpty(status)){
						//status为空时按1处理
						secondBundleStatus = 1;
					}else{
						secondBundleStatus = Integer.parseInt(status);
					}
					// An empty data2 counts as 1 in secondBundleStatus, the same default the other
					// readers give priority.
					phone.secondBundleStatus = secondBundleStatus;
					//data3原样保存
					phone.data3 = c.getString(data3Index);
					Logger.info(TAG, "queryPhoneNumbersWithAvailableType:"+queryType+", phonenumber: "+phone.phoneNumber);
					// 未被停机
					if (phone.status == 0
							// 没到期
							&& !phone.isExpired() && !phone.isExpired()) {

						// Minutes mode: positive remaining minutes always add the number; for the
						// two listed codes remainingTexts stays unset, for others it is computed
						// and clamped at 0. Zero or fewer minutes adds the number only with
						// containRunOutPhone.
						if (queryType.equals("query_min")) {
							phone.remainingMinutes = c.getInt(maxTotalMinutesIndex)-c.getInt(usedMinutesInIndex)
									-c.getInt(usedMinutesOutIndex);
							if(phone.remainingMinutes > 0){
								if(phone.productId.equals("ST_AND_IAP_CALLINGPLAN_11")||phone.productId.equals("ST_AND_NEWCALLINGPLAN_01")){
									phones.add(phone);
								}else{
									phone.remainingTexts = c.getInt(maxTotalTextsIndex)-c.getInt(usedTextsInIndex)
											-c.getInt(usedTextsOutIndex);
									if(phone.remainingTexts<=0){
										phone.remainingTexts = 0;
									}
									phones.add(phone);
								}
								
							}else{
								phone.remainingMinutes = 0;
								if(containRunOutPhone){
									phone.remainingTexts = c.getInt(maxTotalTextsIndex)-c.getInt(usedTextsInIndex)
											-c.getInt(usedTextsOutIndex);
									if(phone.remainingTexts<=0){
										phone.remainingTexts = 0;
									}
									phones.add(phone);	
								}
								
							}
						}else{
							if (queryType.equals("query_text")) {
								// Text mode: the two listed codes are added with clamped minutes
								// whatever their texts; other plans need remaining texts above 0,
								// or containRunOutPhone to be added with 0 texts. Example: 50 - 20
								// - 35 gives -5, stored as 0.
								if(phone.productId.equals("ST_AND_IAP_CALLINGPLAN_11")||phone.productId.equals("ST_AND_NEWCALLINGPLAN_01")){

									phone.remainingMinutes = c.getInt(maxTotalMinutesIndex)-c.getInt(usedMinutesInIndex)
											-c.getInt(usedMinutesOutIndex); 
									if(phone.remainingMinutes<=0){
										phone.remainingMinutes = 0;
									}
									phones.add(phone);
								}else{
									phone.remainingTexts = c.getInt(maxTotalTextsIndex)-c.getInt(usedTextsInIndex)
											-c.getInt(usedTextsOutIndex);
									if(phone.remainingTexts<=0){
										phone.remainingTexts = 0;
										if(containRunOutPhone){
											phone.remainingMinutes = c.getInt(maxTotalMinutesIndex)-c.getInt(usedMinutesInIndex)
													-c.getInt(usedMinutesOutIndex);
											if(phone.remainingMinutes<=0){
												phone.remainingMinutes = 0;
											}
											phones.add(phone);
										}
									}else{
										phone.remainingMinutes = c.getInt(maxTotalMinutesIndex)-c.getInt(usedMinutesInIndex)
												-c.getInt(usedMinutesOutIndex);
										if(phone.remainingMinutes<=0){
											phone.remainingMinutes = 0;
										}
										phones.add(phone);
									}
								}
							}
						}
						// The select screens and the parcel read the plan and what is left as planCode, level and count.
						phone.planCode = phone.productId;
						phone.level = phone.remainingMinutes;
						phone.count = phone.remainingTexts;
					}
					
				}
			} else {
				Logger.info(TAG,"queryPhoneNumbersWithAvailableType:"+queryType+", cursor == null : true");
				return phones;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "queryPhoneNumbersWithAvailableType:"+queryType+", e.getmessage:"+e.getMessage());
		} finally {
			DatabaseUtil.close(db, c);
		}
		
		// Only the name sort is applied here, with no primary or date ordering.
		TelviVexUtils.sortPhoneListByName(phones);
		return phones;
	}
	
	/**
	 * 
	 * 方法介绍：判断某个号码是否可用
	 * 参数说明：@param userId
	 * 参数说明：@param phoneNumber
	 * 参数说明：@param queryType 分钟-->query_min，文本-->query_text
	 * 返回值说明：boolean 
	 */
	public static boolean hasAvailableService(String userId, String phoneNumber, String queryType){
		// Mode 1 fills level and count for unexpired status-0 numbers, which the checks below
		// read; with a number given, rows of that number for any user are considered.
		List<PhoneBean> phoneBeans = queryPhoneNumbers(userId, phoneNumber, 1);
		if(phoneBeans == null || phoneBeans.isEmpty()) {
			return false;
		}

		// Only the first bean after sorting is checked.
		PhoneBean phoneBean = phoneBeans.get(0);
		if(phoneBean == null ) {
			return false;
		}
		
		if(phoneBean.suspendFlag) {
			return false;
		}
		if(phoneBean.status != 0) {
			return false;
		}
		// expireTime must be positive; the -0.5 and -0.6 values produced for endTime 0 and -0.6
		// fail here.
		if(phoneBean.expireTime <= 0) {
			return false;
		}
		
		// Text mode: an empty planCode, or any code other than the two listed, needs count above
		// 0; the two listed codes pass without a text check.
		if(queryType.equals("query_text")) {
			
			if(StringUtil.isEmpty(phoneBean.planCode)) {
				if(phoneBean.count <= 0) {
					return false;
				}
   			} else {
				if(phoneBean.planCode.equals("ST_AND_IAP_CALLINGPLAN_11") || phoneBean.planCode.equals("ST_AND_NEWCALLINGPLAN_01")) {
				} else {
					if(phoneBean.count <= 0) {
						return false;
					}
				}
			}
			
			return true;
		}
		if(queryType.equals("query_min")) {
			
			// Minutes mode needs level above 0.
			if(phoneBean.level <= 0) {
				return false;
			}
			return true;
		}
		
		// Any other queryType is not available.
		return false;
	}
	

    /**
     * Query call data according to gift flag
     *
     * @param userId   The call data belongs to which user
     * @param giftFlag 1: gift, other values: non-gift
     */
    public static final List<PhoneBean> queryGiftCallPlanByGiftFlag(String userId, int giftFlag) {

        List<PhoneBean> phoneBeanList = new ArrayList<PhoneBean>();
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        Cursor cursor = null;
        try {
            String columns[] = null;
            // Selects the user's trial rows whose gift flag equals giftFlag, bound as text.
            String selection = "userId = ? and " + DatabaseUtil.TrialCallColumns.GIFT_FLAG + " = ? ";

            String[] args = {userId, giftFlag + ""};
            cursor = db.query("tb_private_trialcall", columns, selection, args, null, null, null);
            if (cursor != null) {
                int phoneNumberIndex = cursor.getColumnIndex("phoneNumber");
                int endTimeIndex = cursor.getColumnIndex("endTime");

                int remainCallTimeIndex = cursor.getColumnIndex("usedMinutesIn");
                int usedCallTimeOutIndex = cursor.getColumnIndex("usedMinutesOut");
                int maxCallTimeOutIndex = cursor.getColumnIndex("maxTotalMinutes");

                int remainSMSCountIndex = cursor.getColumnIndex("usedTextsIn");
                int usedSMSCountOutIndex = cursor.getColumnIndex("usedTextsOut");
                int maxSMSCountOutIndex = cursor.getColumnIndex("maxTotalTexts");

                int planNameIndex = cursor.getColumnIndex("planName");
                int planIdIndex = cursor.getColumnIndex("planId");

                int productIdIndex = cursor.getColumnIndex("productId");
                // gift flag: 1 means gift
                int giftFlagIndex = cursor.getColumnIndex(DatabaseUtil.TrialCallColumns.GIFT_FLAG);
                // The lookup result is discarded.
                cursor.getColumnIndex(DatabaseUtil.TrialCallColumns.CALL_TYPE);
                long lastDateString = System.currentTimeMillis();
                int lastDateLength = String.valueOf(lastDateString).length();

                while (cursor.moveToNext()) {
                    PhoneBean phoneBean = new PhoneBean();

                    phoneBean.phoneNumber = cursor.getString(phoneNumberIndex);
                    // An empty number becomes "", so gift plans not yet bound to a number are
                    // returned too.
                    if (StringUtil.isEmpty(phoneBean.phoneNumber)) {
                        phoneBean.phoneNumber = "";
                    }

                    phoneBean.planCode = cursor.getString(productIdIndex);

                    String temp = cursor.getString(planIdIndex);
                    // A plan id that is all digits becomes status; otherwise status keeps its
                    // default.
                    if (temp != null && TelviVexUtils.isAllDigits(temp)) {
                        phoneBean.status = Integer.parseInt(temp);
                    }

                    // callTime(total time - used time - used out time)
                    phoneBean.level = cursor.getInt(maxCallTimeOutIndex)
                            - cursor.getInt(remainCallTimeIndex)
                            - cursor.getInt(usedCallTimeOutIndex);
                    phoneBean.level = (phoneBean.level >= 0 ? (phoneBean.level) : 0);

                    // smsCountOut(total sms count - used sms count - used out sms count)
                    phoneBean.count = cursor.getInt(maxSMSCountOutIndex)
                            - cursor.getInt(remainSMSCountIndex)
                            - cursor.getInt(usedSMSCountOutIndex);
                    phoneBean.count = (phoneBean.count >= 0 ? (phoneBean.count) : 0);

                    // planName
                    String planName = new ProductCatalog().getPlanName(
                            AppState.getInstance().getContext(), phoneBean.planCode);

                    if (StringUtil.isEmpty(planName)) {
                        planName = cursor.getString(planNameIndex);
                    }

                    phoneBean.remark = planName;

                    // Gift rows get sortOrder 8 and others 2; an endTime of -0.6 then overrides
                    // either with 4, while 0 keeps it.
                    int type = cursor.getInt(giftFlagIndex);
                    if(type != 1){
                        phoneBean.sortOrder = 2;
                    }else{
                        phoneBean.sortOrder = 8;
                    }
                    double temptime = cursor.getDouble(endTimeIndex);
                    if (temptime == -0.6) {
                        phoneBean.expireTime = -0.6;
                        phoneBean.sortOrder = 4;
                        phoneBean.quota = 0;
                    } else if (temptime == 0) {
                        phoneBean.expireTime = -0.5;
                        phoneBean.quota = 1;
                    } else {
                        phoneBean.quota = 1;
                        long temp2 = (long) temptime;
                        int len = String.valueOf(temp2).length();
                        // scale the end time up to the digit count of the current millisecond time
                        if (len < lastDateLength) {
                            // Example: a 10-digit end time with a 13-digit clock is multiplied by
                            // 1000 before the current time is subtracted.
                            temp2 = (long) (temp2 * Math.pow(10, lastDateLength - len));
                        }
                        phoneBean.expireTime = (temp2 - lastDateString);
                    }

                    phoneBeanList.add(phoneBean);
                    Logger.info("TelviVexTableOperation", "query gift : userid:" + userId +", planid:" + phoneBean.status + ", productId:" + phoneBean.planCode + ", is gift:" + (type == 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("TelviVexTableOperation","queryGiftCallPlanByGiftFlag, e.getmessage:" + e.getMessage());
        }finally {
            DatabaseUtil.closeResources(db, cursor);
        }

        return phoneBeanList;
    }

	/** True when userId has at least one row in tb_private_number. */
	public static final boolean hasTelviVex(String userId) {
		if (StringUtil.isEmpty(userId)) {
			return false;
		}
		SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
		boolean hasNumber = false;
		Cursor c = null;
		try {
			c = db.query(T_PRIVATE_NUMBER, null, "userId=?", new String[] { userId }, null, null, null);
			// moveToNext is true only when a row exists; a null cursor gives false.
			hasNumber = c != null && c.moveToNext();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeQuietly(db, c);
		}
		return hasNumber;
	}

	/** 0 when userId has no private number, 1 when it has one. */
	public static final int getTelviVexState(String userId) {
		// Depends only on hasTelviVex, so an empty userId gives 0.
		return hasTelviVex(userId) ? 1 : 0;
	}

	public static final boolean hasValidNumber(String userId) {
		// Same test as hasActivePhoneNumber: a mode-0 entry with sortOrder other than 3 and
		// positive expireTime.
		return hasActivePhoneNumber(userId);
	}

	public static final boolean hasActiveNumber(String userId) {
		// Identical to hasValidNumber.
		return hasActivePhoneNumber(userId);
	}

	public static final boolean hasAvailablePlan(String userId, String phoneNumber, String queryType) {
		// An empty phoneNumber checks the first bean of the user's whole mode-1 list.
		return hasAvailableService(userId, phoneNumber, queryType);
	}

	public static final ArrayList<PhoneBean> queryPhoneList(String userId, String queryType) {
		// queryType travels through getPhoneBeans, whose parameter is named productId, and reaches
		// queryPhoneNumbers as its queryType.
		return getPhoneBeans(userId, queryType);
	}

	public static final ArrayList<PhoneBean> queryPhoneList(String userId, String queryType, boolean ignoreSuspend) {
		// ignoreSuspend true keeps suspended numbers; numbers with nothing left are included.
		return queryPhoneBeans(userId, queryType, ignoreSuspend);
	}

	/** The stored bean of the number, whether or not it has expired. */
	public static final PhoneBean getExpiredPhoneBean(String userId, String phoneNumber) {
		// Mode 0 keeps every row of the number, expired or not, so the first entry may be expired.
		return getPhoneBean(userId, phoneNumber);
	}

	/** The trade numbers of the user's orders that are not settled yet. */
	public static final List<Long> getTradeNos(String userId) {
		// Delegates to queryNotValidTradeNos; an empty userId gives an empty list.
		return queryNotValidTradeNos(userId);
	}

	/** Applies an order result to the number bought with that trade number. */
	public static final boolean updateOrder(String userId, long tradeNo, int status, int planId, String couponId,
			String productId, String paymentId, int flag) {
		// planId is passed as planType and flag as the payWay lookup key.
		return updatePhoneNumberStatus(userId, tradeNo, status, planId, couponId, productId, paymentId, flag);
	}

	public static final boolean deleteAllTradeNos() {
		// Hard delete of every user's trade rows.
		return deleteAllTradeNo();
	}

	/** Empties the table of country currencies; a database without that table has none to delete. */
	public static final boolean deleteAllCountryCurrency() {
		SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
		int nums = 0;
		try {
			// Returns true only when rows were deleted; an exception is printed and gives false.
			nums = db.delete("tb_private_country_currency", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.close(db, null);
		}
		return nums > 0;
	}
}
