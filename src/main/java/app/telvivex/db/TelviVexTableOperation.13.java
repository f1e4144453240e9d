package app.telvivex.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.core.AppState;
import app.alipay.codec.ProductCatalog;
import app.util.Logger;
import app.util.TelviVexUtils;
import app.util.StringUtil;
import ws.cysano.im.telvivex.bean.PhoneBean;

public class TelviVexTableOperation {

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
                cursor.getColumnIndex(DatabaseUtil.TrialCallColumns.CALL_TYPE);
                // The clock is read once so every row's remaining time is measured against the
                // same instant.
                long lastDateString = System.currentTimeMillis();
                int lastDateLength = String.valueOf(lastDateString).length();

                while (cursor.moveToNext()) {
                    PhoneBean phoneBean = new PhoneBean();

                    phoneBean.phoneNumber = cursor.getString(phoneNumberIndex);
                    // A null or empty phone number is stored as "".
                    if (StringUtil.isEmpty(phoneBean.phoneNumber)) {
                        phoneBean.phoneNumber = "";
                    }

                    phoneBean.planCode = cursor.getString(productIdIndex);

                    String temp = cursor.getString(planIdIndex);
                    // A non-numeric planId leaves status at its default; a digit string too long
                    // for an int throws and ends the loop.
                    if (temp != null && TelviVexUtils.isAllDigits(temp)) {
                        phoneBean.status = Integer.parseInt(temp);
                    }

                    // callTime(total time - used time - used out time)
                    phoneBean.level = (int) (cursor.getInt(maxCallTimeOutIndex)
                            - cursor.getInt(remainCallTimeIndex)
                            - cursor.getInt(usedCallTimeOutIndex));
                    // Usage beyond the total is clamped, e.g. max 100 minus 80 in minus 30 out
                    // gives -10, shown as 0.
                    phoneBean.level = (phoneBean.level >= 0 ? (phoneBean.level) : 0);

                    // smsCountOut(total sms count - used sms count - used out sms count)
                    phoneBean.count = (int) (cursor.getInt(maxSMSCountOutIndex)
                            - cursor.getInt(remainSMSCountIndex)
                            - cursor.getInt(usedSMSCountOutIndex));
                    phoneBean.count = (phoneBean.count >= 0 ? (phoneBean.count) : 0);

                    // planName
                    String planName = new ProductCatalog().getPlanName(
                            AppState.getInstance().getContext(), phoneBean.planCode);

                    // The stored plan name is used only when the catalog has no name for the
                    // product id.
                    if (StringUtil.isEmpty(planName)) {
                        planName = cursor.getString(planNameIndex);
                    }

                    phoneBean.remark = planName;

                    int type = cursor.getInt(giftFlagIndex);
                    if(type != 1){
                        phoneBean.sortOrder = 2;
                    }else{
                        phoneBean.sortOrder = 8;
                    }
                    double temptime = cursor.getDouble(endTimeIndex);
                    // Only an exact stored -0.6 takes this branch; it overrides the gift sort
                    // order with 4 and sets quota to 0.
                    if (temptime == -0.6) {
                        phoneBean.expireTime = -0.6;
                        phoneBean.sortOrder = 4;
                        phoneBean.quota = 0;
                    } else if (temptime == 0) {
                        // A zero end time keeps the gift-based sort order and is reported as -0.5
                        // rather than as a time difference.
                        phoneBean.expireTime = -0.5;
                        phoneBean.quota = 1;
                    } else {
                        phoneBean.quota = 1;
                        long temp2 = (long) temptime;
                        int len = String.valueOf(temp2).length();
                        // scale the end time up to the digit count of the current millisecond time
                        if (len < lastDateLength) {
                            // An end time with fewer digits than the current millisecond time is
                            // padded with zeros, so a 10-digit value against a 13-digit clock is
                            // multiplied by 10^3 before subtracting.
                            temp2 = (long) (temp2 * Math.pow(10, lastDateLength - len));
                        }
                        phoneBean.expireTime = (temp2 - lastDateString);
                    }

                    phoneBeanList.add(phoneBean);
                    Logger.info("TelviVexTableOperation", "query gift : userid:" + userId +", planid:" + phoneBean.status + ", productId:" + phoneBean.planCode + ", is gift:" + (type == 1));
                }
            }
        } catch (Exception e) {
            // Any exception stops reading further rows, but rows already added are still returned.
            e.printStackTrace();
            Logger.error("TelviVexTableOperation","queryGiftCallPlanByGiftFlag, e.getmessage:" + e.getMessage());
        }finally {
            // Closes the cursor and database whether the query succeeded or threw.
            DatabaseUtil.closeResources(db, cursor);
        }

        return phoneBeanList;
    }
}
