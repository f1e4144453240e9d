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

public class TelviVexTableOperation {
    private static final String TAG = "TelviVexTableOperation";


    /**
     * Builds the list of numbers for userId by merging the trial-call table into the
     * private-number table, keyed by phone number. The result runs: main list (a primary number
     * found at the head stays first), then expired, then delayed numbers sorted by number, then
     * disabled ones. With type 0 every bucket is filled. Type 1 keeps only non-expired numbers
     * whose status column is 0 and never returns trial-only rows. Type 2 keeps expired and
     * status-4 numbers but no delayed ones. An empty userId returns an empty list.
     */
    public static final List<PhoneBean> queryPhoneNumbers2(String userId, int type) {
        List<PhoneBean> phones = new ArrayList<PhoneBean>();
        if (StringUtil.isEmpty(userId))
            return phones;

        List<PhoneBean> expiried = new ArrayList<PhoneBean>();
        List<PhoneBean> delay = new ArrayList<PhoneBean>();
        List<PhoneBean> disables = new ArrayList<PhoneBean>();

        Map<String, PhoneBean> map = new HashMap<String, PhoneBean>();

        Cursor cursor = null;
        SQLiteDatabase db = openDatabase(AppState.getInstance().getContext());
        // Any exception here stops reading the remaining trial rows. Rows already collected are
        // kept, and the second table is still read.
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
                    // Rows without a number are skipped, since the number is the merge key and the
                    // area code comes from it.
                    if (StringUtil.isEmpty(phone.phoneNumber)) {
                        continue;
                    }

                    String planId = cursor.getString(planIdIndex);
                    if (planId != null) {
                        if (TelviVexUtils.isAllDigits(planId)) {
                            // Only an all-digit planId sets status. Otherwise status keeps its
                            // initial value and may be taken from the private-number table later.
                            phone.status = Integer.parseInt(planId);
                        }
                    }

                    // Remaining minutes, e.g. max 100, used in 30, used out 80 gives -10, which is
                    // clamped to 0 below. Texts follow the same rule.
                    phone.level = cursor.getInt(maxTotalMinutesIndex) - cursor.getInt(usedMinutesInIndex)
                            - cursor.getInt(usedMinutesOutIndex);

                    if (phone.level < 0)
                        phone.level = 0;

                    phone.count = cursor.getInt(usedMaxTotalTextsINdex) - cursor.getInt(usedTextsInIndex)
                            - cursor.getInt(usedTextsOutIndex);

                    if (phone.count < 0)
                        phone.count = 0;

                    phone.planCode = cursor.getString(productIdIndex);
                    phone.remark = cursor.getString(planNameIndex);
                    phone.sortOrder = 7;
                    phone.countryCode = 1;
                    // Characters 1 to 3 of the number become the area code, e.g. "1415..." gives
                    // 415. A number shorter than four characters, or with non-digits there, throws
                    // and ends the trial pass.
                    phone.areaCode = Integer.parseInt(phone.phoneNumber.substring(1, 4));

                    double expireTime = cursor.getDouble(endTimeIndex);

                    // Exact match on the stored sentinel. Such rows get quota 0, which keeps the
                    // second pass from turning their sortOrder 4 into 2.
                    if (expireTime == -0.6) {
                        phone.expireTime = -0.6;
                        phone.sortOrder = 4;
                        phone.quota = 0;

                    } else if (expireTime == 0) {
                        // An end time of 0 keeps sortOrder 7, so under type 0 the row is moved
                        // into the main list at the end.
                        phone.expireTime = -0.5;
                        phone.quota = 1;

                    } else {
                        phone.quota = 1;
                        long time = (long) expireTime;
                        String temp1 = String.valueOf(time);
                        length = temp1.length();
                        // an end time stored with fewer digits is scaled up to the precision of the current time
                        if (length < curTimeLength) {
                            // E.g. a 10-digit end time against a 13-digit clock is multiplied by
                            // 10^3.
                            expireTime = time * Math.pow(10, curTimeLength - length);
                            time = (long) expireTime;
                        }

                        // expireTime becomes the remaining time in clock units and is negative
                        // once the end has passed.
                        phone.expireTime = time - curTime;
                        phone.sortOrder = 2;

                    }
                    // Every trial row starts in disables. The second pass takes it out again when
                    // the same number exists in the private-number table.
                    disables.add(phone);
                    // With duplicate numbers in the trial table the map holds the last row, and
                    // earlier duplicates stay in disables.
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

        // closeResources above closed this handle, so the database is opened again for the second
        // table.
        db = openDatabase(AppState.getInstance().getContext());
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

                    // A number absent from the trial table gets a fresh bean marked with the -0.6
                    // sentinel. A known number reuses its trial bean, so its level, count, quota
                    // and expireTime survive, as do a non-empty planCode and a nonzero status.
                    if (!map.containsKey(phonenumber)) {
                        phone = new PhoneBean();
                        phone.expireTime = -0.6;

                        Logger.info(TAG, userId + "" + ", queryPhoneNumbers2, phonenumber:" + phonenumber);
                    } else {
                        phone = map.get(phonenumber);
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
                    // Overwrites the sortOrder set in the trial pass with the status column.
                    phone.sortOrder = cursor.getInt(statusIndex);
                    phone.hidden = cursor.getInt(data1Index) == 1;

                    // A trial row with quota 1 is shown as 2 even when the status column says 4.
                    if (phone.sortOrder == 4 && phone.quota == 1) {
                        phone.sortOrder = 2;
                    }

                    phone.lastSyncTime = cursor.getInt(tradeNoIndex);
                    phone.label = cursor.getString(labelIndex);
                    String code = cursor.getString(productIdIndex);
                    if (StringUtil.isEmpty(phone.planCode)) {
                        phone.planCode = code;
                    }

                    phone.planName = cursor.getString(planNameIndex);
                    phone.sortIndex = cursor.getInt(sortIndexIndex);
                    phone.createTime = cursor.getLong(getNumberTimeIndex);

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
                        // A non-numeric data2 throws, drops this row and ends the pass. Rows read
                        // so far remain.
                        phone.priority = Integer.parseInt(str);
                    }

                    phone.extra = cursor.getString(data3Index);

                    // For types 0 and 2, primary numbers skip the bucket rules and always go to
                    // the main list.
                    if (phone.primaryFlag && (type == 2 || type == 0)) {
                        phones.add(phone);

                        continue;
                    }

                    Logger.info(TAG, userId + "" + ", phonenumber3==: " + phone.phoneNumber);

                    // Rows that match no branch below are left out of the result, e.g. type 1 with
                    // a nonzero status.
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
                        disables.add(phone);

                    } else if (type == 0) {
                        if (phone.sortOrder != 4 && phone.sortOrder != 7) {
                            delay.add(phone);
                        } else {
                            disables.add(phone);
                        }
                    }
                }

            } else {
                Logger.info(TAG, "cursor == null : true");
                // The finally block still closes the database. The list is empty at this point, so
                // trial rows are not returned either.
                return phones;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "queryPhoneNumbers4, e.getmessage:" + e.getMessage());
        } finally {
            DatabaseUtil.closeResources(db, cursor);
        }

        if (type == 0) {
            // Walks backwards so that removing by index does not skip the next element. Under type
            // 0, status-7 rows leave disables for the main list; these include trial rows with an
            // end time of 0.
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

        TelviVexUtils.sortPhoneListByName(phones);
        // Only the head after the name sort is checked for primaryFlag. It is held out of the date
        // sort and put back first.
        if (!phones.isEmpty()) {
            PhoneBean firstPhone = phones.get(0);
            if (firstPhone.primaryFlag) {
                phones.remove(0);
            }

            for (PhoneBean phone : phones) {
                String temp = "";
                try {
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
            // Rows still in disables here are trial-only or status-4 rows, which type 1 never
            // returns.
            disables.clear();
        }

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

}
