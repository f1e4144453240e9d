package app.telvivex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import app.core.AppState;
import app.util.Logger;
import app.util.TelviVexUtils;
import app.util.StringUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;
import ws.cysano.im.telvivex.bean.PhoneBean;

public class TelviVexTableOperation {
	private static final String TAG = "TelviVexTableOperation";
    
    /**
	 * @param isAll 是否是全量保存(true表示全部覆盖,false表示只覆盖新分配的号码,保留之前分配的)
	 */
	public static final synchronized boolean savePhones(String userId,
			List<PhoneBean> phones, boolean isDeletePrimary, boolean isAll) {
		// A null phone list or empty userId writes nothing and returns false.
		if (StringUtil.isEmpty(userId) || phones == null) {
			return false;
		}
		HashMap<String, PhoneBean> phoneMap = null;
		List<String> allPhoneNumbers = null;
		PrivatePhoneItemOfMine primaryPhoneBean = null;
		if (isAll) {// 全量覆盖：即这些号码应该是服务器的所有号码
			// A full save reads the stored map, all numbers of all users and the primary number
			// before the transaction opens.
			phoneMap = queryPhoneNumberMap(userId);
			allPhoneNumbers = queryAllPhoneNumbers();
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
				// In a full save, all of this user's status 0 rows are first set to status 4. Each
				// phone written below sets status again from sortOrder, so only numbers missing
				// from the list stay at 4.
				db.update("tb_private_number", releaseValues, "userId=? and status=?", new String[] { userId, String.valueOf(0) });
			}
			if (isDeletePrimary) {
				ContentValues primaryValues = new ContentValues();
				primaryValues.put("primaryFlag", 0);
				db.update("tb_private_number", primaryValues, "userId=? and primaryFlag=?", new String[] { userId, String.valueOf(1) });
			}
			for (PhoneBean phone : phones) {
				if (isAll) {
					Logger.info(TAG, "isAll:" + isAll + ", userId:" + userId + ", phone.phoneNumber : " + phone.phoneNumber
							+ ", !phoneMap.containsKey(phone.phoneNumber):" + !phoneMap.containsKey(phone.phoneNumber)
							+ ", allPhoneNumbers.contains(phone.phoneNumber):" + allPhoneNumbers.contains(phone.phoneNumber));
					// Keep a number if this user already has it, or if no row of any user has it.
					// A number held only by another user is skipped and never written.
					if (phoneMap.containsKey(phone.phoneNumber) || !allPhoneNumbers.contains(phone.phoneNumber)) {
						// When a primary exists, exactly the matching number is flagged primary
						// and all others are cleared. Every flip is recorded so it can be pushed
						// after the transaction.
						if (primaryPhoneBean != null) {// 服务器返回有主号码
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
							// With no server primary, the first phone flagged primary keeps the
							// flag and every later one loses it.
							if (hasPrimary && phone.primaryFlag) {
								phone.primaryFlag = false;
								changePhones.add(phone);
							}
						}
						if (phone.primaryFlag) {// 已有主号码,后面的号码不再作为主号码
							hasPrimary = true;
						}
						if (StringUtil.isEmpty(phone.displayName)) {
							// An empty name takes the stored name for this number if there is one,
							// otherwise a generated name. Either way the phone is queued for the
							// settings push.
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

				ContentValues values = new ContentValues();
				values.put("userId", userId);
				values.put("countryCode", phone.countryCode);
				values.put("areaCode", phone.areaCode);
				values.put("phoneNumber", phone.phoneNumber);
				values.put("payType", phone.payType);
				values.put("gainTime", (long) phone.gainTime);
				values.put("payTime", (long) phone.payTime);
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
				values.put("voicemailId", phone.voicemailId);
				values.put("autoSMSReply", phone.autoSMSReply);
				values.put("autoSMSContent", phone.autoSMSContent);
				values.put("provision", phone.provision);

				values.put("status", phone.sortOrder);
				values.put("data5", phone.providerId);
				values.put("data6", phone.packageServiceId);
				if (isAll) {
					// A full save stamps the current time only when the stored entry's sortOrder
					// is non-zero. Otherwise getNumberTime is left as stored.
					if (phoneMap.containsKey(phone.phoneNumber) && phoneMap.get(phone.phoneNumber).sortOrder != 0) {
						values.put("getNumberTime", getNumberTime);
					}
				} else if (phone.createTime > 0) {
					values.put("getNumberTime", phone.createTime);
				}
				// These columns are written only on a partial save. A full save leaves them
				// unchanged on existing rows.
				if (!isAll) {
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

				// Update first, keyed on userId and phoneNumber, and insert only when no row
				// matched, so each pair is kept as a single row.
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
				// This is called once per written phone while the transaction is still open.
				Jucore.getInstance().getBriveToInst().GetSMSGateway(0, 100, phoneList);
			}
			// The transaction is committed only if every phone was written without an exception.
			// Otherwise endTransaction rolls it back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			DatabaseUtil.closeResources(db, null);
		}
		// Setting pushes run after the database is closed. A failure on one phone is logged and
		// does not stop the rest.
		if (isAll) {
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
		// True only when insertCount equals the number of phones passed in. Skipped phones make
		// this false.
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
            // This selects this user's status 0, non-primary numbers joined to their trial-call
            // endTime.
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

            	long endTime = cursor.getLong(endTimeIndex);
            	int len = String.valueOf(endTime).length();
            	if (len < curLen) {
            		int temp = curLen - len;
            		// endTime and curTime are compared by digit count, so a shorter endTime is
            		// scaled up to the same length. For example, 1700003600 (10 digits) against a
            		// 13-digit curTime is multiplied by 1000 to give 1700003600000. A row with no
            		// trial-call match reads as 0, stays 0, and gives a negative expireTime, so
            		// that row is skipped.
            		endTime = (long) (endTime * Math.pow(10, temp));
            	}
                // expireTime here holds the remaining milliseconds of the trial, not the stored
                // expireTime column.
                phone.expireTime = endTime - curTime;
                phone.primaryFlag = cursor.getInt(primaryFlagIndex) == 1;
                phone.sortOrder = cursor.getInt(statusIndex);
                // Only a non-primary, unexpired, status 0 row is filled in full. The first such
                // row is returned.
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
                	phone.status = cursor.getInt(planIdIndex);

                	phone.hidden = cursor.getInt(dataIndex1) == 1;
                    
                	phone.providerId = cursor.getInt(dataIndex5);
                	phone.packageServiceId = cursor.getString(dataIndex6);
                	
                	break;
                }
                // A row that fails the test is dropped, so null is returned when no row qualifies.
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
    	// This returns the first match, or null when there is none.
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
    		cursor = db.query("tb_private_tradeno", null, "userId=? and phone_number=?", 
    				new String[]{userId, phoneNumber}, 
    				null, null, null);
    		if (cursor == null) {
    			return exist;
    		}
    		
    		// Any one matching row is enough. An empty phoneNumber or a query error gives false.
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

}
