package app.telvivex.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.AppState;
import app.telvivex.parcel.DefaultValueHolder;
import app.util.Logger;
import app.util.StringUtil;
import ws.cysano.im.telvivex.bean.PhoneBean;

public class TelviVexTableOperation {

    private static final String TAG = "TelviVexTableOperation";

    /**
     * True when tb_private_number has at least one row for any user. Any query failure yields
     * false.
     */
    public static final boolean hasAnyTelviVex() {
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance()
                .getContext());
        boolean hasNumber = false;
        Cursor c = null;
        try {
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
        // An empty phone number returns null, not a holder. A failed query returns a holder whose
        // fields may be unset.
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
                while (c.moveToNext()) {
                    holder.value = c.getString(valueIndex);
                    holder.defaultValue = c.getString(infoIndex);
                }

                // The defaults apply only when no row matches. When several rows match, the last
                // row read wins. The stored notification_type goes into value, and the stored
                // result goes into defaultValue.
                if (0 == c.getCount()) {
                    // The requested type is echoed back, so callers see the same type whether or
                    // not a row was found.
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

    /**
     * True only when at least one row was deleted. An empty userId or a failed delete gives false.
     */
    public static final boolean deleteTradeNumbers(String userId) {
        if (StringUtil.isEmpty(userId)) {
            return false;
        }
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance()
                .getContext());
        long result = 0;
        try {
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
            // Each number of the user is left-joined to the trial-call row with the same phone
            // number, so a number without a trial row is still returned. Ordering by _id keeps the
            // list in insertion order.
            String sql = "select * from tb_private_number pn " + 
                    "LEFT JOIN (select productId, endTime, usedMinutesIn, usedMinutesOut, maxTotalMinutes, " + 
                    "usedTextsIn, usedTextsOut, maxTotalTexts, phoneNumber phoneNum from tb_private_trialcall where userId=? " + 
                    "and phonenum in (select phoneNumber from tb_private_number where userId=?)) pt " + 
                    "ON pn.phoneNumber=pt.phoneNum where pn.userId=? order by pn._id asc";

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

            // Taken once, so that every row is compared with the same current time.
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
                // These two end-time checks compare the stored double for exact equality, so only
                // a stored -0.6 or 0 takes a sentinel branch. A value such as -0.59 goes on to the
                // scaling branch.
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
                    // Example: a 10-digit end time read against a 13-digit current time is
                    // multiplied by 10^3, so 1234567890 becomes 1234567890000. An end time with as
                    // many digits as the current time, or more, is left as it is.
                    if(endTimeLength<timeLength){
                        double endTimeDouble = (double)endTime;
                        double mask = Math.pow(10,(double)(timeLength-endTimeLength));
                        endTime = (long)(endTimeDouble*mask);                   
                    }       
                    // The result is the time left relative to the single timestamp taken before
                    // the loop, so every row is measured against the same instant. It is negative
                    // once the scaled end time has passed.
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
                bean.sortOrder = c.getInt(statusIndex);
                bean.lastSyncTime = c.getInt(tradeNoIndex);
                bean.label = c.getString(couponIdIndex);
                bean.planCode = c.getString(productIdIndex);
                bean.planName = c.getString(paymentIdIndex);
                bean.sortIndex = c.getInt(payWayIndex);
                bean.createTime = c.getLong(getNumberTimeIndex);
                bean.status = c.getInt(statusIndex2);
                bean.type = c.getInt(readFlagIndex);
                bean.status = c.getInt(statusIndex2);
                bean.hidden = c.getInt(reserveIndex1) == 1;
                // An empty data2 value gives priority 1. A non-numeric value throws, and the outer
                // catch then ends the loop, so only the beans added before that row are returned.
                bean.priority = StringUtil.isEmpty(c.getString(reserveIndex2)) ? 1
                        : Integer.parseInt(c.getString(reserveIndex2));
                bean.extra = c.getString(reserveIndex3);
                
                Logger.info(TAG, "queryPhoneNumbersWithAvailableType:" + queryType + ", phonenumber: "
                        + bean.phoneNumber);
                // Only rows whose status column reads 0 are considered.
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
                        // Even when minutes remain, a number is returned only when its suspendFlag
                        // column reads 1.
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
                        // The remaining texts are max minus texts used in and out, clamped to 0
                        // the same way as the minutes.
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
        return list;
    }

    /**
     * Duplicates are removed through the set. The returned order is the set's iteration order, not
     * table order, and a failed query gives an empty list.
     */
    public static final List<String> queryAllPhoneNumbers() {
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
            // A null cursor here returns before the trial-call numbers are read.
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

        // The first block closed the database, so it is opened again for the second query.
        db = openWritableDatabase(AppState.getInstance().getContext());
        try {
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
        list.addAll(set);
        set.clear();
        return list;
    }

    /**
     * Reads the display name of the first matching row. A missing row, a null name or a failed
     * query all give "".
     */
    public static String getDisplayName(String phoneNumber) {
        String displayName = "";
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance()
                .getContext());
        int displayNameIndex = -1;
        Cursor c = null;
        try {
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
        if(StringUtil.isEmpty(displayName)){
            displayName = "";
        }
        return displayName;
    }
    
    /**
     * Returns the first entry of queryPhoneNumbers with offset argument 0, or null when that list
     * is empty.
     */
    public static final PhoneBean getFirstPhoneBean(String userId, String queryType) {
        List<PhoneBean> phoneNumbers = queryPhoneNumbers(userId, queryType, 0);
        if (phoneNumbers.isEmpty()) {
            return null;
        }
        return phoneNumbers.isEmpty() ? null : phoneNumbers.get(0);
    }

}
