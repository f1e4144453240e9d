package app.telvivex.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import app.core.AppState;
import app.util.Logger;
import app.util.StringUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;
import ws.cysano.im.telvivex.bean.HistoryBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.sentry.R;

// Queries and saves for private phone numbers, trial call plans and trade numbers.
public class TelviVexTableOperation {

	public static final String TAG = "TelviVexTableOperation";
	public static final String T_PRIVATE_NUMBER = "tb_private_number";
	private static final String T_PRIVATE_TRADENO = "tb_private_tradeno";
	public static final String T_PRIVATE_TRIALCALL = "tb_private_trialcall";

	/**
	 * 保存号码列表，gotIt为true时status与readFlag置为0
	 */
	public static final boolean savePhoneItems(String userId,
			Collection<PrivatePhoneItemOfMine> phoneItems, boolean hasPrimary,
			boolean gotIt) {
		// An empty but non-null collection still reaches savePhones with an empty list.
		if (StringUtil.isEmpty(userId) || phoneItems == null) {
			return false;
		} else {
			List<PhoneBean> phoneList = new ArrayList<PhoneBean>();
			for (PrivatePhoneItemOfMine phoneItem : phoneItems) {
				PhoneBean bean = new PhoneBean(phoneItem);
				// With gotIt, every saved number has status 0 and readFlag 0, whatever the server
				// item carried.
				if(gotIt){//status与readFlag置为0
					bean.status = 0;
					bean.readFlag = 0;
				}
				phoneList.add(bean);
			}
			boolean count = savePhones(userId, phoneList, hasPrimary,gotIt);
			return count;
		}
	}


	/**
	 * savePhones phoneBean
	 */
	public static final boolean savePhoneBean(String userId, PhoneBean phoneBean) {
		List<PhoneBean> phoneList = new ArrayList<PhoneBean>();
		phoneList.add(phoneBean);
		// The primary flag passed on comes from the bean itself, and gotIt is always false on this
		// path.
		return savePhones(userId, phoneList, phoneBean.primaryFlag,false);
	}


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
			// Delete and insert share one transaction, so each userId and tradeno pair has at most
			// one row. If the insert throws, the delete is rolled back too.
			db.delete(T_PRIVATE_TRADENO, "userId=? and tradeno=?", new String[] {userId,String.valueOf(phoneBean.tradeNo)});
			ContentValues values = new ContentValues();
			values.put("userId", userId);
			values.put("is_delete", 0);
			values.put("tradeno", phoneBean.tradeNo);
			values.put("phone_number", phoneBean.phoneNumber);
			values.put("productId", phoneBean.productId);
			values.put("paymentId", phoneBean.paymentId);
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
		// insert returns -1 on failure, and count stays 0 if an exception skipped it, so only a
		// real row id gives true.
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
		// Only a number in status 0 triggers a gateway request for that single number, and this
		// happens before the row is written.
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

			// The bean's getNumberTime only acts as a flag here. The stored value is the current
			// time, and the returned bean still holds its old value.
			if (phone.getNumberTime > 0L) {
				values.put("getNumberTime", System.currentTimeMillis());
			}
			// planId is written only when positive, so a zero or negative value never overwrites
			// the stored plan.
			if (phone.planId > 0) {
				values.put("planId", phone.planId);
			}
			// A non-positive expireTime clears suspendFlag. A positive one leaves the stored flag
			// as it was.
			if (phone.expireTime <= 0) {
				values.put("suspendFlag", 0);
			}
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
		// The same bean is returned whether or not the update touched a row or threw.
		return phone;
	}

	/**
	 * update phone's voicemail settings
	 */
	public static final void updateVoicemailSettings(String userId,
			PhoneBean phone) {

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
			// voicemailId is stored in the generic data4 column.
			values.put("data4", phone.voicemailId);
			// The flag is stored as 1 or 0. Reads must compare with 1, not test for non-null.
			values.put("callForwardFlag", phone.callForwardFlag?1:0);
			values.put("forwardNumber", phone.forwardNumber);
			values.put("forwardCountryCode", phone.forwardCountryCode);
			values.put("forwardDestCode", phone.forwardDestCode);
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
		if (StringUtil.isEmpty(phoneNum)) {
			return null;
		}
		Callplan item = null;
		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		Cursor cursor = null;
		try {

			cursor = db.query(T_PRIVATE_TRIALCALL, null, "phoneNumber=?",
					new String[] { phoneNum }, null, null, null);
			// Returning inside try still runs the finally block, so the database is closed.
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
				item.phoneNum = phoneNum;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.close(db, cursor);
		}
		return item;
	}

	/**
	 * 是否有首属电话
	 */
	public static final boolean queryHasPrimaryFlag2() {
		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		// The user comes from AppState rather than a parameter. primaryFlag is matched as the
		// string "1".
		String userId = String.valueOf(AppState.getInstance().getUserId());
		Cursor cursor = null;
		try {

			cursor = db.query(T_PRIVATE_NUMBER, null,
					"userId=? and primaryFlag=?",
					new String[] { userId, String.valueOf(1) }, null, null,
					null);
			// Any single row is enough for true. The row contents are not read.
			if (cursor != null && cursor.moveToFirst()) {
				Logger.info(TAG, "queryHasPrimaryFlag(): true, userid:" + userId);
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

		List<HistoryBean> phones = new ArrayList<HistoryBean>();

		ContentResolver cr = AppState.getInstance().getContext()
				.getContentResolver();
		String[] projection = new String[] { ContactsContract.Contacts._ID };
		Cursor pCur = null;
		try {

			// PhoneLookup is tried first. Only if that query throws is the older Contacts.Phones
			// filter URL used, with the same projection, so column 0 is the contact id either way.
			pCur = cr.query(Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(number)), projection, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			try {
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

			// When the number matches no contact, the lookup cursor is closed here only on SDK
			// levels below 14.
			if (Integer.parseInt(Build.VERSION.SDK) < 14) {
				DatabaseUtil.close(null, pCur);
			}

			return phones;
		}
		try {
			long id = pCur.getLong(0);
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

			String names[] = AppState.getInstance().getContext()
					.getResources().getStringArray(R.array.phone_type);
			Set<HistoryBean> geenralSet = new HashSet<HistoryBean>();

			while (pCur.moveToNext()) {
				HistoryBean bean = new HistoryBean();
				bean.contactId = id;
				// 备注
				bean.remark = "ME";
				// 类型
				int type = pCur.getInt(typeColIndex);
				if (type == Contacts.Phones.TYPE_CUSTOM) {
					bean.label = pCur.getString(labelColIndex);
				} else {
					// Non-custom types index R.array.phone_type directly, so that array must list
					// labels in the order of the Contacts.Phones type values.
					bean.label = names[type];
				}
				// 号码
				bean.number = pCur.getString(phoneColIndex);
				// Exact string comparison: the same number stored with different formatting is
				// treated as a different number and goes to the tail.
				if (bean.number.equals(number)) {
					geenralSet.add(bean);
				} else {
					phones.add(bean);
				}
			}
			// Matching numbers are put in front of all others. They come from a HashSet, so among
			// themselves their cursor order is not kept.
			phones.addAll(0, geenralSet);
			geenralSet.clear();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Logger.error(TAG, e.getMessage());
		} finally {
			// The phones cursor is closed in this method only on SDK levels below 14.
			if (Integer.parseInt(Build.VERSION.SDK) < 14) {
				DatabaseUtil.close(null, pCur);
			}
		}
		return phones;
	}

	/**
	 * 统计状态为0的号码数量
	 */
	public static final int countPendingNumbers() {
		int count = 0;
		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		Cursor cursor = null;
		try {
			cursor = db.query(T_PRIVATE_NUMBER, null, "status=?",
					new String[] { String.valueOf(0) }, null, null,
					null);
			if (cursor == null) {
				return 0;
			}
			// getCount gives the total row count. moveToNext only guards against an empty result,
			// which leaves the count at 0.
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
			// True as soon as the user has at least one trial-call row.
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
		if (StringUtil.isEmpty(planId)) {
			return false;
		}
		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = db.query(T_PRIVATE_TRIALCALL, null, "planId = ? ",
					new String[] { planId }, null, null, null);
			if (cursor == null) {
				return false;
			}
			// planId is matched as a string against the stored column.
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
		if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(phoneNumber)) {
			return false;
		}
		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		int count = 0;
		try {
			ContentValues values = new ContentValues();
			// Zero marks the time as cleared. updatePhoneNumber writes a fresh time only when the
			// bean's value is positive.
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

		// Only the number is checked here. userId is passed to the selection as given.
		if(StringUtil.isEmpty(phoneNumber)) {
			Logger.info(TAG, "updatePhoneNumberToPending==null");
			return false;
		}
		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		int count = 0;
		try {
			ContentValues values = new ContentValues();
			// Status 6 is the pending state. It falls outside the 0, 1 and 2 counted by
			// countActiveNumbers.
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
		Logger.info(TAG, userId + ", updatePhoneNumberToPending==result:"+(count > 0)+", phoneNumber:"+phoneNumber);
		
		// False when no row matches userId and number, or when the update threw.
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
			// Counts only statuses 0, 1 and 2 for this user. Rows in any other status, including
			// 6, are left out.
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

	public static final HashMap<String, PhoneBean> queryPhoneNumberMap(String userId) {
		HashMap<String, PhoneBean> phones = new HashMap<String, PhoneBean>();
		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		Cursor cursor = null;
		try {
			cursor = db.query(T_PRIVATE_NUMBER, null, "userId=?",
					new String[] { userId }, null, null, null);
			// A null cursor is logged and yields an empty map instead of null.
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
					// Only the stored value 1 counts as primary. Any other value reads as false.
					phone.primaryFlag = cursor.getInt(primaryFlagIndex) == 1;

					// Keyed by number. If rows repeat a number, the last one read replaces the
					// earlier ones.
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
		return phones;
	}

	public static final Set<String> queryPhoneNumberSetFromCallPlan(String userId) {
		Set<String> phones = new HashSet<String>();

		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		Cursor cursor = null;
		try {
			// Selects trial-call rows whose userId differs from the given one, so the current
			// user's own numbers are left out.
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
		return phones;
	}
	public static final List<PhoneBean> queryPhoneBeans(String userId) {
		return queryPhoneNumbersByNumber(userId, null, 0);
	}

	public static final List<String> queryDisplayNames(String userId) {
		SQLiteDatabase db = openWritableDatabase(AppState
				.getInstance().getContext());
		List<String> displayNames = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// DISTINCT keeps one entry per name. A null displayName can appear once in the list.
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
		return queryPhoneNumbers(userId, 0);
	}
}
