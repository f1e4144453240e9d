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

    /**
     * Loads the phone numbers of a user, or the single given number, and groups them by mode:
     * usable numbers first, then expired ones, then numbers in other states.
     */
    public static final List<PhoneBean> queryPhoneNumbers2(String userId, String phoneNumber, int mode) {
        List<PhoneBean> phones = new ArrayList<>();
        // An empty phoneNumber hands the whole call to queryAllPhoneNumbers, so every path below
        // has a non-empty phoneNumber.
        if (StringUtil.isEmpty(phoneNumber)) {
            return queryAllPhoneNumbers(userId, mode);
        }

        // A blank userId gives an empty list without opening the database, even though the query
        // below only filters by phoneNumber.
        if (StringUtil.isEmpty(userId)) {
            return phones;
        }
        List<PhoneBean> expiredPhones = new ArrayList<>();
        List<PhoneBean> availabePhones = new ArrayList<>();
        List<PhoneBean> suspendPhones = new ArrayList<>();

        // The database is opened for each call and closed together with the cursor in the finally
        // block, on every return path.
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        Cursor cursor = null;
        try {
            String sql;
            if (!StringUtil.isEmpty(phoneNumber)) {
                Logger.info("TelviVexTableOperation", "queryPhoneNumbers, phoneNumber:" + phoneNumber + ", userId:" + userId);
                sql = "select * from tb_private_number pn LEFT JOIN (select productId, endTime, usedMinutesIn, usedMinutesOut, maxTotalMinutes, usedTextsIn, usedTextsOut, "
                        + "maxTotalTexts, phoneNumber phoneNum from tb_private_trialcall where "
                        + " phonenum=?) pt ON pn.phoneNumber=pt.phoneNum where pn.phoneNumber=?";
                // The same number is bound twice: once to pick the trial row inside the subquery,
                // and once to pick the main row. Because of the LEFT JOIN, the main row is still
                // returned when no trial row exists.
                cursor = db.rawQuery(sql, new String[] {phoneNumber, phoneNumber});
            } else {
                Logger.info("TelviVexTableOperation", "queryPhoneNumbers, phoneNumber:" + phoneNumber + ", userId:" + userId);
                sql = "select * from tb_private_number pn LEFT JOIN (select productId, endTime, usedMinutesIn, usedMinutesOut, maxTotalMinutes, usedTextsIn, usedTextsOut, "
                        + "maxTotalTexts, phoneNumber phoneNum from tb_private_trialcall where "
                        + "userId=? and phonenum in (select phoneNumber from tb_private_number where userId=?)) pt ON pn.phoneNumber=pt.phoneNum where pn.userId=? "
                        + "order by pn._id asc";
                cursor = db.rawQuery(sql, new String[] {userId, userId, userId});
            }
            // Returning here still runs the finally block, so the database is closed.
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
            // The generic data1 to data6 columns carry customerServiceFlag, priority,
            // publicNumberId, voicemailId, providerId and packageServiceId.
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

            // The current time is read once, so every row is measured against the same instant.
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

                // The expiry comes from the joined trial table's endTime column, not from
                // expireTime.
                double expiredTime = cursor.getDouble(endTimeIndex);
                // The value -0.6 is passed through unchanged, and 0 becomes -0.5. In both cases
                // endTime is left unset.
                if (expiredTime == -0.6) {
                    phone.expireTime = -0.6;
                } else if (expiredTime == 0) {
                    phone.expireTime = -0.5;
                } else {
                    // Example: a stored value of 12345 with an 8-digit now is scaled by 10^3 to
                    // 12345000, then compared with now.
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
                    // expireTime holds the milliseconds left and is negative once the end time has
                    // passed. endTime keeps the scaled absolute value.
                    phone.expireTime = temp - now;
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
                phone.customerServiceFlag = cursor.getInt(customerServiceFlagIndex) == 1;
                phone.providerId = cursor.getInt(providerIdIndex);
                phone.packageServiceId = cursor.getString(packServiceIdIndex);

                // An empty priority defaults to 1. A non-numeric value throws here; the catch
                // below then stops reading, and the rows grouped so far are still returned.
                String priority = cursor.getString(priorityIndex);
                if (StringUtil.isEmpty(priority)) {
                    phone.priority = 1;
                } else {
                    phone.priority = Integer.parseInt(priority);
                }

                phone.publicNumberId = cursor.getString(publicNumberIdIndex);
                // Only status 0 goes into the main list. Any other status is kept only in mode 0,
                // and is then sorted into the available or suspended lists.
                if (phone.status == 0) {
                    if (!phone.primaryFlag && phone.isExpired()) {
                        // Expired secondary numbers are only kept in modes 0 and 2.
                        if (mode == 0 || mode == 2) {
                            expiredPhones.add(phone);
                        }
                    } else if (mode == 1) {
                        // Dialer mode.
                        if (!phone.isExpired()) {
                            // Remaining = max - used in - used out, floored at 0. For example, max
                            // 100, in 30, out 80 gives -10, which is stored as 0.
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
                    // Status 4 goes to the suspended list, which ends up last in the result.
                    if (phone.status != 4) {
                        availabePhones.add(phone);
                    } else {
                        suspendPhones.add(phone);
                        // The only effect is to skip the log line below.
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

        // The primary number stays at the head only if it is at index 0 after the name sort. In
        // that case it is taken out, so the date sort cannot move it, and it gets no pinyin here.
        TelviVexUtils.sortPhoneListByName(phones);

        if (!phones.isEmpty()) {
            PhoneBean primaryPhone = phones.get(0);
            if (primaryPhone.primaryFlag) {
                phones.remove(0);
            }
            for (PhoneBean phone : phones) {
                phone.setPinyin(TelviVexUtils.toPinyin(phone.displayName));
            }

            TelviVexUtils.sortPhoneListByDate(phones);
            if (primaryPhone.primaryFlag) {
                phones.add(0, primaryPhone);
            }
        }

        // Final order: active numbers (primary first, then by date), expired numbers in query
        // order, other-status numbers sorted by number, and suspended numbers.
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

}
