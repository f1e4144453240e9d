package app.telvivex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.core.AppState;
import app.util.Logger;
import app.util.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.telvivex.bean.PhoneBean;

public class TelviVexTableOperation {

	/**
	 * get primary phone bean
	 */
	public static final PhoneBean getPrimaryPhoneBean(String userId) {
		PhoneBean bean = null;
		SQLiteDatabase database = openWritableDatabase(AppState.getInstance().getContext());
		Cursor cursor = null;
		try {
			// Placeholders bind by position. The first userId filters the trial-call subquery, "1"
			// selects the primary number and the last userId filters tb_private_number. The LEFT
			// JOIN keeps a number that has no trial-call row.
			String sql = "select * from tb_private_number pn LEFT JOIN (select startTime, endTime, phoneNumber phoneNum from tb_private_trialcall where userId=?) pt ON pn.phoneNumber=pt.phoneNum where pn.primaryFlag=? and userId=?";

			cursor = database.rawQuery(sql, new String[] {userId, "1", userId});
			if (cursor != null) {
				int countryCodeIndex        = cursor.getColumnIndex("countryCode");
				int areaCodeIndex           = cursor.getColumnIndex("areaCode");
				int phoneNumberIndex        = cursor.getColumnIndex("phoneNumber");
				int payTypeIndex            = cursor.getColumnIndex("payType");
				int gainTimeIndex           = cursor.getColumnIndex("gainTime");
				int payTimeIndex            = cursor.getColumnIndex("payTime");
				cursor.getColumnIndex("expireTime");
				int rewardTimeIndex         = cursor.getColumnIndex("rewardTime");
				int displayNameIndex        = cursor.getColumnIndex("displayName");
				int primaryFlagIndex        = cursor.getColumnIndex("primaryFlag");
				int silentFlagIndex         = cursor.getColumnIndex("silentFlag");
				int suspendFlagIndex        = cursor.getColumnIndex("suspendFlag");
				// The index names from here on don't follow the columns. The string passed to
				// getColumnIndex decides what is read; for example, sipserverAddrIndex holds
				// callForwardFlag.
				int sipserverAddrIndex      = cursor.getColumnIndex("callForwardFlag");
				int ipPortIndex             = cursor.getColumnIndex("forwardNumber");
				int sipTransMethodIndex     = cursor.getColumnIndex("forwardCountryCode");
				int destAreaCodeIndex       = cursor.getColumnIndex("forwardDestCode");
				int defaultGreetingsIndex   = cursor.getColumnIndex("defaultGreetings");
				int voicemailStatusIndex    = cursor.getColumnIndex("voicemailStatus");
				int voicemailExpireTimeIndex= cursor.getColumnIndex("voicemailExpireTime");
				int soundPlayTypeIndex      = cursor.getColumnIndex("useVoicemail");
				cursor.getColumnIndex("voicemailId");
				int autoSMSReplyIndex       = cursor.getColumnIndex("autoSMSReply");
				int autoSMSContentIndex     = cursor.getColumnIndex("autoSMSContent");
				int provisionIndex          = cursor.getColumnIndex("provision");
				int couponIdIndex           = cursor.getColumnIndex("productId");
				int planNameIndex           = cursor.getColumnIndex("paymentId");
				int typeIndex               = cursor.getColumnIndex("payWay");
				int gainTimeIndex1          = cursor.getColumnIndex("getNumberTime");
				int gainTimeIndex2          = cursor.getColumnIndex("gainTime");
				int endTimeIndex            = cursor.getColumnIndex("endTime");
				int planIdIndex             = cursor.getColumnIndex("planId");
				int hiddenIndex             = cursor.getColumnIndex("data1");
				int priorityIndex           = cursor.getColumnIndex("data2");
				int extraIndex              = cursor.getColumnIndex("data3");
				int voicemailIdIndex        = cursor.getColumnIndex("data4");
				int providerIdIndex		  	= cursor.getColumnIndex("data5");
				int packageServiceIdIndex   = cursor.getColumnIndex("data6");
				
				// compute phone number expired time and update time
				long currentTime1 = System.currentTimeMillis();
				// This is the digit count of the current time in milliseconds. Stored times with
				// fewer digits are widened to this count so they compare in the same unit.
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
					if ( expire_time1 == -0.6 ) {
						expire_time1 = -0.6;
					} else if ( expire_time1 == 0 ) {
						expire_time1 = -0.5;
					} else {
						long expire_time2 =  (long)expire_time1;
						int len_expire_time = (String.valueOf(expire_time2)).length();
						if ( len_expire_time < len ) {
							// Example: with now = 1700000000000 (13 digits) and a stored end time
							// of 1700086400 (10 digits), it is scaled by 10^3 to 1700086400000.
							// The expireTime is then 86400000 ms from now. Math.pow works in
							// double, so the product is cast back to long.
							expire_time2 = (long)(expire_time2 * Math.pow(10, len - len_expire_time));
						}
						expire_time1 = expire_time2 - currentTime1;
					}
					bean.expireTime =  expire_time1;

					// This reads the same gainTime column as gainTimeIndex and widens it the same
					// way. Unlike the end time, it stays absolute rather than relative to now.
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
					boolean sipFlag             = cursor.getInt(sipserverAddrIndex) == 1;
					bean.callForwardFlag        = sipFlag;
					bean.forwardNumber          = cursor.getString(ipPortIndex);
					bean.forwardCountryCode   = cursor.getInt(sipTransMethodIndex);
					bean.forwardDestCode       = cursor.getInt(destAreaCodeIndex);
					bean.defaultGreetings       = cursor.getInt(defaultGreetingsIndex);
					bean.voicemailStatus        = cursor.getInt(voicemailStatusIndex);
					bean.voicemailExpireTime    = cursor.getLong(voicemailExpireTimeIndex);
					bean.useVoicemail           = cursor.getInt(soundPlayTypeIndex);
					bean.voicemailId            = cursor.getString(voicemailIdIndex);
					bean.autoSMSReply           = cursor.getInt(autoSMSReplyIndex);
					bean.autoSMSContent         = cursor.getString(autoSMSContentIndex);
					bean.provision              = cursor.getInt(provisionIndex);
					bean.providerId             = cursor.getInt(providerIdIndex);
					bean.packageServiceId       = cursor.getString(packageServiceIdIndex);
					bean.planCode               = cursor.getString(couponIdIndex);
					bean.planName               = cursor.getString(planNameIndex);
					bean.sortIndex              = cursor.getInt(typeIndex);
					bean.createTime             = cursor.getLong(gainTimeIndex1);
					bean.hidden                 = cursor.getInt(hiddenIndex) == 1;

					String priorityStr = cursor.getString(priorityIndex);
					if (!StringUtil.isEmpty(priorityStr)) {
						// A non-numeric value throws here and is caught below. The bean keeps the
						// fields set so far and is still returned.
						bean.priority = Integer.parseInt(priorityStr);
					} else {
						// An empty or missing data2 value means priority 1.
						bean.priority = 1;
					}

					bean.status = cursor.getInt(planIdIndex);

					bean.extra = cursor.getString(extraIndex);

					// Only the first matching row is used. With no row, or an exception before
					// this point, bean stays null and no session event is raised.
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResources(database, cursor);
		}
		if (bean != null) {
			// This runs after the database and cursor are closed, and only when a row was mapped.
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
			cursor = database.query("tb_private_number", new String[] {"userId"},
			                        "phoneNumber=? and status=?",
			                        new String[] {phoneNumber, String.valueOf(0)}, null, null, null);

			if (cursor == null) {
				return null;
			}
			int contactColumnIndex = cursor.getColumnIndex("userId");
			// moveToFirst with an immediate break reads at most one row. Only rows with status 0
			// match, and null is returned when none does.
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
		return queryPhoneNumbers(userId, null, 1);
	}

	/**
	 * get all inactive phone list
	 * @param userId
	 * @return
	 */
	public static final List<PhoneBean> getInactivePhoneList(String userId) {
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
			// This quoted list only feeds the log line below. The query binds the numbers through
			// the placeholders instead.
			phoneNumBuilder.append("'"+entry.getKey() + "',");
			placeholders.append("?,");
			selectionArgs.add(entry.getKey());
		}
		// Dropping the trailing comma is safe because the empty-map case has already returned.
		phoneNumBuilder.deleteCharAt(phoneNumBuilder.length() - 1);
		placeholders.deleteCharAt(placeholders.length() - 1);
		// The argument order must match the SQL: userId, then one value per placeholder, then the
		// status 4.
		selectionArgs.add(String.valueOf(4));
		Logger.info("TelviVexTableOperation", "updateAllPhoneStatus, builder:" + phoneNumBuilder.toString());
		
		// A set means each stored number is updated once, even if the query returns it more than
		// once.
		Set<String> phoneNumSet = new HashSet<String>();
		SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
		Cursor cursor = null;
		try {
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
			// If the lookup fails, nothing is updated and the method reports false.
			return false;
		} finally {
			
			DatabaseUtil.closeResources(db, cursor);
		}
		
		db = openWritableDatabase(AppState.getInstance().getContext());
		// All updates commit together. An exception skips setTransactionSuccessful, so
		// endTransaction rolls back every row and false is returned.
		db.beginTransaction();
		try {
			for (String phone : phoneNumSet) {
				ContentValues values = new ContentValues();
				values.put("status", 2);
				// The coupon id is read again here rather than reused from the check at the top.
				values.put("couponId", AppState.getInstance().getCouponId());
				// The number came from a query restricted to the map's keys, so it normally has a
				// plan id here.
				values.put("planId", phoneMaps.get(phone));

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

		return true;
	}
	
	public static final Callplan getCallplan(long planId) {
		// A negative planId returns null without opening the database.
		if (planId < 0) {
			return null;
		}
		
		Callplan plan = null;
		SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
		Cursor cursor = null;
		try {
			// planId is a long, so it is concatenated straight into the selection rather than
			// bound.
			String selection = "planId=" + planId;
			cursor = db.query("tb_private_trialcall", null, selection, null, null, null, null);
			if (cursor == null) {
				return null;
			}
			// The gift columns are looked up by the DatabaseUtil column-name constants, not by
			// literal names.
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
				// Only the first row for the plan id is mapped. With no row, or on an exception,
				// null is returned.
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
}
