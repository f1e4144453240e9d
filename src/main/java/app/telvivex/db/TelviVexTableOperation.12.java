package app.telvivex.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.core.AppState;
import app.util.Logger;
import app.util.TelviVexUtils;
import app.util.StringUtil;
import ws.cysano.im.telvivex.bean.PhoneBean;

/**
 * 私密电话表操作管理类
 */
public class TelviVexTableOperation {
	private final static String TAG = "TelviVexTableOperation";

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
		// An empty userId returns an empty list without opening the database.
		if(StringUtil.isEmpty(userId)) {
			return phones;
		}
		SQLiteDatabase db = openDatabase(AppState.getInstance().getContext());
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
			// The LEFT JOIN keeps numbers that have no trial row, and their usage columns read as
			// 0. The inner select limits trial rows to numbers this user owns. Rows come back in
			// _id order, but the list is re-sorted by name before it is returned.
			String sql= "select * from tb_private_number pn LEFT JOIN (select productId, endTime, usedMinutesIn, usedMinutesOut, maxTotalMinutes, " +
					 "usedTextsIn, usedTextsOut, maxTotalTexts, phoneNumber phoneNum from tb_private_trialcall where userId=? and phonenum in " +
					 "(select phoneNumber from tb_private_number where userId=?)) pt ON pn.phoneNumber=pt.phoneNum where pn.userId=? order by pn._id asc";

			// The same userId fills all three placeholders, in query order.
			c = db.rawQuery(sql, new String[]{userId, userId, userId});

			if (c != null) {
				/****************找出所有数据的栏位***************************************/
				countryCodeIndex = c.getColumnIndex("countryCode");
				areaCodeIndex = c.getColumnIndex("areaCode");
				phoneNumberIndex = c.getColumnIndex("phoneNumber");
				payTypeIndex = c.getColumnIndex("payType");
				gainTimeIndex = c.getColumnIndex("gainTime");
				payTimeIndex = c.getColumnIndex("payTime");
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
				// The digit count of the current time is taken once, so every row is padded
				// against the same clock.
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
					// An endTime of exactly -0.6 is passed through unchanged. An endTime of 0
					// becomes -0.5. A number with no trial row also reads 0 here, because the LEFT
					// JOIN gives null and getDouble returns 0 for null.
					if(endTime==-0.6){
						phone.expireTime = -0.6;	
					}else if(endTime==0 ){
						phone.expireTime = -0.5;
					}else{
						// A stored endTime with fewer digits than the current millisecond clock is
						// padded with zeros. For example, 1700000000 (10 digits) against a
						// 13-digit clock becomes 1700000000000. The result is the remaining
						// milliseconds, which is negative once the end time has passed.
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
					phone.data1Flag = c.getInt(data1Index) == 1 ? true : false;
					
					int secondBundleStatus;
					String status = c.getString(data2Index);
					// Suspended numbers are dropped here unless ignoreSuspend is true. This
					// happens before data2 is parsed, so a bad data2 on a skipped row does no
					// harm.
					if (phone.suspendFlag && !ignoreSuspend) {
						continue;
					}
					if(StringUtil.isEmpty(status)){
						//status为空时按1处理
						secondBundleStatus = 1;
					}else{
						// A non-numeric data2 throws here and ends the whole loop. Rows collected
						// before it are still sorted and returned.
						secondBundleStatus = Integer.parseInt(status);
					}
					phone.secondBundleStatus = secondBundleStatus;
					//data3原样保存
					phone.data3 = c.getString(data3Index);
					Logger.info(TAG, "queryPhoneNumbersWithAvailableType:"+queryType+", phonenumber: "+phone.phoneNumber);
					// 未被停机
					if (phone.status == 0
							// 没到期
							&& !phone.isExpired() && !phone.isExpired()) {

						if (queryType.equals("query_min")) {
							phone.remainingMinutes = c.getInt(maxTotalMinutesIndex)-c.getInt(usedMinutesInIndex)
									-c.getInt(usedMinutesOutIndex);
							if(phone.remainingMinutes > 0){
								// These two products keep the number whenever minutes remain, and
								// their text balance is never computed.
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
								// A number with no minutes left is listed only when
								// containRunOutPhone is true, with its text balance clamped at 0.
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
								// In text mode these two products are always listed, whatever
								// their text balance, with only their minutes filled in.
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
										// A number with no texts left is listed only when
										// containRunOutPhone is true.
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
					}
					
				}
			} else {
				Logger.info(TAG,"queryPhoneNumbersWithAvailableType:"+queryType+", cursor == null : true");
				return phones;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions are swallowed, so the caller gets whatever was added before the failure
			// and never an exception.
			Logger.error(TAG, "queryPhoneNumbersWithAvailableType:"+queryType+", e.getmessage:"+e.getMessage());
		} finally {
			// The database and the cursor are closed on every path, including the early return
			// when the cursor is null.
			DatabaseUtil.close(db, c);
		}
		
		// Sorting runs after the database is closed, and it also runs when the loop ended on an
		// exception.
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
		List<PhoneBean> phoneBeans = queryPhoneByNumber(userId, phoneNumber, 1);
		if(phoneBeans == null || phoneBeans.isEmpty()) {
			return false;
		}

		// Only the first returned row decides the result.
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
		// A non-positive expireTime fails here, which covers an expired number as well as any
		// negative value.
		if(phoneBean.expireTime <= 0) {
			return false;
		}
		
		if(queryType.equals("query_text")) {
			
			// With no productId, a text query needs a positive text balance.
			if(StringUtil.isEmpty(phoneBean.productId)) {
				if(phoneBean.remainingTexts <= 0) {
					return false;
				}
   			} else {
				// These two products pass a text query without any check on their text balance.
				if(phoneBean.productId.equals("ST_AND_IAP_CALLINGPLAN_11") || phoneBean.productId.equals("ST_AND_NEWCALLINGPLAN_01")) {
				} else {
					if(phoneBean.remainingTexts <= 0) {
						return false;
					}
				}
			}
			
			return true;
		}
		if(queryType.equals("query_min")) {
			
			if(phoneBean.remainingMinutes <= 0) {
				return false;
			}
			return true;
		}
		
		// Any queryType other than query_text or query_min is treated as unavailable.
		return false;
	}
	
}
