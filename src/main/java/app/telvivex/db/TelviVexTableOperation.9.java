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

public class TelviVexTableOperation {
    public static final List<PhoneBean> queryPhoneNumbers(String userId, String phoneNumber, int isForMe) {
        // With no number, the user-wide query in queryUserPhoneNumbers is used instead.
        if (StringUtil.isEmpty(phoneNumber)) {
            return queryUserPhoneNumbers(userId, isForMe);
        }

        List<PhoneBean> phones = new ArrayList<PhoneBean>();

        // An empty userId returns an empty list without opening the database.
        if (StringUtil.isEmpty(userId)) {
            return phones;
        }

        List<PhoneBean> cancellingPhones = new ArrayList<PhoneBean>();
        List<PhoneBean> normalPhones = new ArrayList<PhoneBean>();
        List<PhoneBean> pendingPhones = new ArrayList<PhoneBean>();

        // Each call opens its own database handle, and the finally block closes it even on the
        // early return for a null cursor.
        SQLiteDatabase database = openWritableDatabase(AppState.getInstance().getContext());
        Cursor cursor = null;
        try {
            if (!StringUtil.isEmpty(phoneNumber)) {
                Logger.info("TelviVexTableOperation", "queryPhoneNumbers, phoneNumber:" + phoneNumber + ", userId:" + userId);
                String sql = "select * from tb_private_number pn LEFT JOIN " +
                        "(select productId, endTime, usedMinutesIn, usedMinutesOut, maxTotalMinutes, " +
                        "usedTextsIn, usedTextsOut, maxTotalTexts, phoneNumber phoneNum from tb_private_trialcall where  phonenum=?) pt " +
                        "ON pn.phoneNumber=pt.phoneNum " +
                        "where pn.phoneNumber=?";
                // The number is bound twice: once to filter the trial subquery and once to filter
                // the outer rows.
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
            // A null cursor yields an empty list.
            if (cursor == null) {
                Logger.info("TelviVexTableOperation", "cursor == null : " + (cursor == null));
                return phones;
            }

            int countryCodeIndex = cursor.getColumnIndex("countryCode");
            int areaCodeIndex = cursor.getColumnIndex("areaCode");
            int phoneNumberIndex = cursor.getColumnIndex("phoneNumber");
            int payTypeIndex = cursor.getColumnIndex("payType");
            int gainTypeIndex = cursor.getColumnIndex("gainTime");
            int payTimeIndex = cursor.getColumnIndex("payTime");
            int expireTimeIndex = cursor.getColumnIndex("expireTime");
            int hasReceivedEggIndex = cursor.getColumnIndex("rewardTime");
            int displayNameIndex = cursor.getColumnIndex("displayName");
            int primaryFlagIndex = cursor.getColumnIndex("primaryFlag");
            int silentFlagIndex = cursor.getColumnIndex("silentFlag");
            int suspendFlagIndex = cursor.getColumnIndex("suspendFlag");
            int callForwardFlagIndex = cursor.getColumnIndex("callForwardFlag");
            int forwardNumberIndex = cursor.getColumnIndex("forwardNumber");
            int forwardCountryCodeIndex = cursor.getColumnIndex("forwardCountryCode");
            int forwardCityCodeIndex = cursor.getColumnIndex("forwardDestCode");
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
            int notifyStatusIndex = cursor.getColumnIndex("readFlag");
            int trialIdIndex = cursor.getColumnIndex("planId");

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
            // The digit count of the current time is the width that every end time is padded up
            // to.
            int currentTimeMillisLength = String.valueOf(currentTimeMillisLong).length();
            PhoneBean info = null;
            while (cursor.moveToNext()) {
                info = new PhoneBean();
                info.countryCode = cursor.getInt(countryCodeIndex);
                info.areaCode = cursor.getInt(areaCodeIndex);
                info.phoneNumber = cursor.getString(phoneNumberIndex);
                info.payType = cursor.getInt(payTypeIndex);
                info.gainTime = cursor.getLong(gainTypeIndex);
                info.payTime = cursor.getLong(payTimeIndex);

                // endTime comes from the LEFT JOINed tb_private_trialcall row, not from the
                // expireTime column. A number with no trial row reads as 0.0 here.
                double expireTime = cursor.getDouble(endTimeIndex);
                // -0.6 is stored as it is, and 0.0 becomes -0.5. Neither one goes through padding,
                // so neither sets balance.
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
                    // expireTime becomes the milliseconds left, which is negative once the end
                    // time has passed. balance keeps the padded absolute end time.
                    info.expireTime = (double)(expireTimeLong - currentTimeMillisLong);
                    info.balance = expireTimeLong;
                }

                info.rewardTime = cursor.getLong(hasReceivedEggIndex);
                info.displayName = cursor.getString(displayNameIndex);
                info.primaryFlag = cursor.getInt(primaryFlagIndex) == 1;
                info.silentFlag = cursor.getInt(silentFlagIndex) == 1;
                info.suspendFlag = cursor.getInt(suspendFlagIndex) == 1;
                info.callForwardFlag = cursor.getInt(callForwardFlagIndex) == 1;
                info.forwardNumber = cursor.getString(forwardNumberIndex);
                info.forwardCountryCode = cursor.getInt(forwardCountryCodeIndex);
                info.forwardDestCode = cursor.getInt(forwardCityCodeIndex);
                info.defaultGreetings = cursor.getInt(defaultGreetingsIndex);
                info.voicemailStatus = cursor.getInt(voicemailStatusIndex);
                info.voicemailExpireTime = cursor.getLong(voicemailExpireTimeIndex);
                info.useVoicemail = cursor.getInt(useVoicemailIndex);
                info.voicemailId = cursor.getString(voicemailIdDataIndex);
                info.autoSMSReply = cursor.getInt(autoSMSReplyIndex);
                info.autoSMSContent = cursor.getString(autoSMSContentIndex);
                info.provision  = cursor.getInt(provisionIndex);
                // These fields are filled from columns whose names differ from theirs, so change
                // each pair together.
                info.sortOrder = cursor.getInt(statusIndex);
                info.lastSyncTime = cursor.getInt(tradeNoIndex);
                info.label = cursor.getString(couponIdIndex);
                info.planCode = cursor.getString(productIdIndex);
                info.planName = cursor.getString(paymentIdIndex);
                info.sortIndex = cursor.getInt(payWayIndex);
                info.createTime = cursor.getLong(getNumberTimeIndex);
                info.status = cursor.getInt(trialIdIndex);
                info.type = cursor.getInt(notifyStatusIndex);
                info.status = cursor.getInt(trialIdIndex);
                info.hidden = cursor.getInt(hiddenIndex) == 1;

                // 设置供应商id
                info.providerId = cursor.getInt(vendorIdIndex);
                // 设置运营商号码id
                info.packageServiceId = cursor.getString(vendorServiceIdIndex);

                // An empty data2 means priority 1. A non-numeric value throws, and the outer catch
                // then ends the loop, returning only the rows already read.
                String filterStr = cursor.getString(priorityIndex);
                if (StringUtil.isEmpty(filterStr)) {
                    info.priority = 1;
                } else {
                    info.priority = Integer.parseInt(filterStr);
                }

                info.filter = cursor.getString(extraIndex);

                // sortOrder holds the status column. Only status 0 rows go through the expiry and
                // isForMe filtering.
                if (info.sortOrder == 0) {
                    // A non-primary expired number goes to the cancelling list for isForMe 0 or 2.
                    // For any other isForMe it is dropped.
                    if (!info.primaryFlag && info.isExpired()) {
                        if (isForMe == 0 || isForMe == 2) {
                            cancellingPhones.add(info);
                        }
                    } else if (isForMe == 1) {
                        if (!info.isExpired()) {
                            // Missing trial columns read as 0. Example: max 100, 30 in, 80 out
                            // gives -10, which is clamped to 0.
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
                    if (info.sortOrder != 4) {
                        normalPhones.add(info);
                    } else {
                        pendingPhones.add(info);
                        // Pending rows skip the per-row log below.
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
        // Order of steps: sort by name, and if the head is primary, take it off. Then set
        // planCodeAlt from the pinyin of displayName, sort by date, and put the primary back in
        // front. Only index 0 is checked, so a primary that did not sort first is treated like the
        // others.
        TelviVexUtils.sortPhoneListByName(phones);
        if (!phones.isEmpty()) {
            PhoneBean masterPhoneInfo = phones.get(0);
            if (masterPhoneInfo.primaryFlag) {
                phones.remove(0);
            }

            for (PhoneBean info : phones) {
                info.setPlanCodeAlt(TelviVexUtils.toPinyin(info.displayName));
            }
            TelviVexUtils.sortPhoneListByDate(phones);

            if (masterPhoneInfo.primaryFlag) {
                phones.add(0, masterPhoneInfo);
            }
        }
        // Final order: active numbers (primary first), then cancelling ones, then other statuses
        // sorted by number, then status 4.
        phones.addAll(cancellingPhones);
        TelviVexUtils.sortPhoneListByNumber(normalPhones);
        phones.addAll(normalPhones);
        phones.addAll(pendingPhones);
        // The side lists are emptied only after their contents have been copied into phones.
        normalPhones.clear();
        cancellingPhones.clear();
        pendingPhones.clear();

        Logger.info("TelviVexTableOperation", "phones.size:" + phones.size());
        return phones;
    }

    /**
     * Removes every row of tb_private_number for all users.
     */
    public static final boolean deleteAllPhoneNumbers() {
        int result = 0;
        SQLiteDatabase database = openWritableDatabase(AppState.getInstance().getContext());
        try {
            result = database.delete("tb_private_number", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.close(database, null);
        }
        // Returns true only when at least one row was deleted. An empty table or a failed delete
        // gives false.
        return result > 0 ? true : false;
    }
}
