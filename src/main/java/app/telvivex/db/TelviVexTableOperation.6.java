package app.telvivex.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.AppState;
import app.util.Logger;
import app.util.TelviVexUtils;
import app.util.StringUtil;
import ws.cysano.im.telvivex.bean.PhoneBean;

/**
 * Reads a user's private numbers from the trial call table and the private number table and merges
 * them into one ordered list.
 */
public class TelviVexTableOperation {
    private static final String TAG = "TelviVexTableOperation";

    private static final String TABLE_NAME = "tb_private_number";
    private static final String TABLE_TRIALCALL_NAME = "tb_private_trialcall";

    /**
     * Returns the numbers of userId, filtered by pattern 0, 1 or 2 as described below. An empty
     * userId gives an empty list. A database error ends the affected pass, and what was collected
     * so far is returned.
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
        SQLiteDatabase db = openDatabase(AppState.getInstance().getContext());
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
                    String productId = cursor.getString(colProductId);
                    if (StringUtil.isEmpty(productId)) {
                        phone.planCode = "CM_TRIAL_CALLINGPLAN";
                    } else {
                        phone.planCode = productId;
                    }
                    String planId = cursor.getString(colPlanId);
                    // status is set only from an all-digit planId; otherwise it keeps the bean's
                    // value.
                    if (planId != null && TelviVexUtils.isAllDigits(planId)) {
                        phone.status = Integer.parseInt(planId);
                    }
                    // Remaining minutes are the cap minus both used-in and used-out, floored at
                    // zero. A cap of 100 with 30 in and 80 out gives -10, which is stored as 0.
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
                    // The area code is the three characters after the first. A shorter or
                    // non-numeric number throws, which ends this pass and keeps only the rows
                    // already read.
                    phone.areaCode = Integer.parseInt(phone.phoneNumber.substring(1, 4));

                    /*
                     * endTime -0.6 marks an overdue number, 0 means no end time,
                     * anything else is an end timestamp
					 */
                    double endTime = cursor.getDouble(colEndTime);
                    // This is an exact double comparison, so only a stored value equal to the
                    // literal -0.6 counts as overdue.
                    if (endTime == -0.6d) {
                        phone.expireTime = -0.6d;
                        phone.sortOrder = 4;
                        phone.quota = 0;
                    } else {
                        // With no end time, sortOrder stays 7, so the number is moved into phones
                        // for pattern 0.
                        if (endTime == 0) {
                            phone.expireTime = -0.5d;
                            phone.quota = 1;
                        } else {
                            phone.quota = 1;
                            // A stored end time with fewer digits than the current millisecond
                            // clock is scaled up by a power of ten. A 10-digit value against a
                            // 13-digit clock is multiplied by 1000. expireTime becomes the
                            // milliseconds left, which is negative once the time has passed.
                            long utctime = (long) endTime;
                            int utctimeLength = String.valueOf(utctime).length();
                            // scale a shorter timestamp up to the length of the current time in millis
                            if (utctimeLength < curTimeLength) {
                                int beishu = curTimeLength - utctimeLength;
                                double jieshu = Math.pow(10, beishu);
                                utctime = (long) (utctime * jieshu);
                            }
                            phone.expireTime = utctime - curTime;
                            phone.sortOrder = 2;
                        }
                    }

                    trialCallList.add(phone);
                    // If the trial table has the same number twice, the later bean replaces the
                    // map entry, while both stay in trialCallList.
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
        SQLiteDatabase db2 = openDatabase(AppState.getInstance().getContext());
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
                    // A number present in both tables reuses its trial bean, which keeps its plan
                    // code, minutes, texts and quota. The bean is taken out of trialCallList so it
                    // is not listed twice. The columns below then overwrite the shared fields,
                    // including sortOrder.
                    if (phoneNumberMap.containsKey(processingPhoneNumber)) {
                        phone = phoneNumberMap.get(processingPhoneNumber);
                        trialCallList.remove(phone);
                    } else {
                        phone = new PhoneBean();
                        // A number found only in this table starts marked as overdue.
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
                    // Several fields are read from columns with other names: data4, tradeNo,
                    // couponId, paymentId, payWay, getNumberTime and readFlag. Whatever writes
                    // this table must use the same mapping.
                    phone.voicemailId = cursor.getString(colData4);
                    phone.autoSMSReply = cursor.getInt(colAutoReply);
                    phone.autoSMSContent = cursor.getString(colAutoReplyContent);
                    phone.provision = cursor.getInt(colProvision);
                    phone.sortOrder = cursor.getInt(colStatus);
                    phone.hidden = (cursor.getInt(colData1) == 1);
                    phone.providerId = cursor.getInt(colData5);
                    phone.packageServiceId = cursor.getString(colData6);
                    // quota is set to 1 in the trial pass above for numbers not marked overdue, so
                    // a status-4 row whose trial row is still current is ranked as 2.
                    if (phone.sortOrder == 4) {
                        if (phone.quota == 1) {
                            phone.sortOrder = 2;
                        }
                    }
                    phone.lastSyncTime = cursor.getInt(colTradeNo);

                    phone.label = cursor.getString(colCouponId);
                    phone.planName = cursor.getString(colPaymentId);
                    phone.sortIndex = cursor.getInt(colPayWay);
                    phone.createTime = cursor.getLong(colGetNumberTime);
                    phone.type = cursor.getInt(colType);
                    String priority = cursor.getString(colData2);
                    if (StringUtil.isEmpty(priority)) {
                        phone.priority = 1;
                    } else {
                        // A non-numeric priority throws and ends this pass; beans already placed
                        // in the lists are kept.
                        phone.priority = Integer.parseInt(priority);
                    }

                    phone.extra = cursor.getString(colData3);
                    // With pattern 0 or 2 the primary number skips the expiry and status checks
                    // below.
                    if (phone.primaryFlag && (pattern == 2 || pattern == 0)) {
                        // the primary number always goes into phones
                        phones.add(phone);
                        continue;
                    }
                    Logger.info(TAG, userId + ", " + "phonenumber3==: " + phone.phoneNumber);
                    // For status 0, an expired non-primary number goes to expireList for patterns
                    // 0 and 2 and is dropped for pattern 1. Pattern 1 keeps only unexpired
                    // numbers, the primary included.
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
                        // For any other status, pattern 2 keeps only status 4. Pattern 0 sends
                        // status 4 and 7 to trialCallList and the rest to otherList. Pattern 1
                        // drops them all.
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
                // The finally block still closes the database. The trial rows collected in the
                // first pass are discarded and the list comes back empty.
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
            // The loop runs backward so that remove(i) does not shift the entries still to be
            // visited. Only sortOrder 7 trial numbers move; those ranked 2 or 4 stay at the end of
            // the result.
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
        if (!phones.isEmpty()) {
            // The primary is held out of the date sort so it stays first. Only a primary that the
            // name sort leaves at index 0 is kept in front.
            PhoneBean primaryNumber = phones.get(0);
            if (primaryNumber.primaryFlag) {
                phones.remove(0);
            }
            for (PhoneBean bean : phones) {
                String planCodeAlt = "";
                // A failed conversion leaves planCodeAlt empty rather than skipping the bean.
                try {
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

        // Pattern 1 drops every trial-only number.
        if (pattern == 1) {
            trialCallList.clear();
        }

        // The final order is: the primary, the other kept numbers by date, expired numbers, other
        // statuses by number, then trial numbers.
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

}
