package app.telvivex.db;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import app.core.AppState;
import app.alipay.codec.ProductCatalog;
import app.util.Logger;
import app.base.common.util.StringUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.sentry.R;

/**
 * These are static helpers over the private number, call plan, trade number and history tables.
 * Each call opens its own writable database and closes it before returning. Exceptions are printed
 * and then shown only through the boolean result.
 */
public class TelviVexTableOperation {
    @SuppressWarnings("deprecation")
    public static final void deletePlan(String userId,long planId) {
        // An empty userId is a no-op. On failure the transaction is not marked successful, so the
        // delete is rolled back.
        if(StringUtil.isEmpty(userId)){
            return;
        }
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());

        db.beginTransaction();
        try {
            Logger.info("TelviVexTableOperation", userId + ", " + "delete plan id," + ": " + planId);
            db.delete("tb_private_trialcall", "userId = ? and planId=?",
                    new String[] { userId,planId+"" });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("TelviVexTableOperation", userId + ", " + "delete plan id" +", e:" + e.getMessage());
        }finally{
            db.endTransaction();
            DbUtil.close(db,null);
        }
    }

    @SuppressWarnings("deprecation")
    public static final void updatePlanId(String userId, String phoneNumber,long planId) {
        if(StringUtil.isEmpty(userId) || StringUtil.isEmpty(phoneNumber)){
            return;
        }

        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());

        db.beginTransaction();
        try {
            Logger.info("TelviVexTableOperation", userId + ", " + "update PhoneNumber" + ": "
                    + phoneNumber);
            ContentValues cv = new ContentValues();
            // The plan id is stored on the number row in tb_private_number, not in the call plan
            // table.
            cv.put("planId", planId);
            db.update("tb_private_number", cv, "userId=? and phoneNumber=?",
                    new String[] {userId, phoneNumber });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DbUtil.close(db, null);
        }
    }

    @SuppressWarnings("deprecation")
    public static final boolean insertCallPlan(String userId, Callplan callPlan) {
        if(StringUtil.isEmpty(userId) || callPlan == null){
            return false;
        }
        List<Callplan> approvedPlans = new ArrayList<Callplan>();
        approvedPlans.add(callPlan);
        return insertCallPlans(userId,approvedPlans,false);
    }

    /**
     * This is synchronized so two syncs cannot interleave the endTime reset and the upserts. flag
     * true means a full sync: the reset and the ownership filter run only then.
     */
    @SuppressWarnings("deprecation")
    public static final synchronized boolean insertCallPlans(String userId,
                                                             Collection<Callplan> approvedPlans,boolean flag) {
        if (approvedPlans == null) {
            Logger.info("TelviVexTableOperation", flag+", " + "insertCallPlan" + ", userId:" + userId + ", approvedPlans == null");
        } else {
            Logger.info("TelviVexTableOperation", flag+", " + "insertCallPlan" + ", userId:" + userId + ", approvedPlans:" + approvedPlans.size());
        }

        if(StringUtil.isEmpty(userId) || approvedPlans == null){
            return false;
        }

        Set<String> phoneMap = null;
        List<String> allPhoneNumbers = null;
        Set<String> notCurUserIdcallPlanSet = null;
        // The ownership lookups are read before the write transaction is opened.
        if (flag) {
            //query all phonenumbers
            HashMap<String, PhoneBean> localPhoneMap = queryPhoneNumberMap(userId);
            phoneMap = localPhoneMap.keySet();

            allPhoneNumbers = queryAllPhoneNumbers();

            //query call plans from other account
            notCurUserIdcallPlanSet = queryPhoneNumberSetFromCallPlan(userId);
        }

        ContentValues cv = null;
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        db.beginTransaction();
        long count = 0;
        try {
            if (flag) {
                cv = new ContentValues();
                // Every call plan row of this user is first marked with a negative endTime. Rows
                // the loop rewrites get the plan's real endTime back. Rows missing from
                // approvedPlans keep this marker.
                cv.put("endTime", -0.6);
                db.update("tb_private_trialcall", cv, "userId=?",
                        new String[] { userId + "" });
            }

            for (Callplan callPlan : approvedPlans) {
                if (flag) {
                    Logger.info("TelviVexTableOperation", "isAll:" + flag + ", userId:" + userId + ", phone.phoneNumber : " + callPlan.phoneNum + ", !phoneMap.containsKey(phone.phoneNumber):" + !phoneMap.contains(callPlan.phoneNum) +

                                    ", allPhoneNumbers.contains(phone.phoneNumber):"
                                    + (allPhoneNumbers.contains(callPlan.phoneNum))
                                    + ", !notCurUserIdcallPlanSet.contains(callPlan.phoneNum):"
                                    + !notCurUserIdcallPlanSet
                                    .contains(callPlan.phoneNum)

                    );
                    // The literal text "(null)" is treated as no number, so such a plan takes the
                    // gift path below.
                    if (!StringUtil.isEmpty(callPlan.phoneNum) && callPlan.phoneNum.equals("(null)")) {
                        callPlan.phoneNum = "";
                    }
                    // The ownership filter runs on every plan except a gift plan with no number. A
                    // number is skipped when it is not one of this user's numbers but is known in
                    // the local number table or in another account's call plans.
                    if (!StringUtil.isEmpty(callPlan.phoneNum) || (callPlan.giftFlag != 1)) {
                        if (!phoneMap.contains(callPlan.phoneNum)
                                && (allPhoneNumbers
                                .contains(callPlan.phoneNum) || notCurUserIdcallPlanSet
                                .contains(callPlan.phoneNum))) {
                            continue;
                        }
                    }
                }

                cv = new ContentValues();
                cv.put(DbUtil.TrialCallColumns.GIFT_FLAG, callPlan.giftFlag);
                long giftSender = callPlan.giftSender;
                cv.put(DbUtil.TrialCallColumns.GIFT_SENDER, giftSender);
                cv.put("planId", callPlan.planId);
                cv.put("planType", callPlan.planType);

                ProductCatalog pc = new ProductCatalog();
                // The normalized product id is stored, and the display name comes from the
                // catalog. The plan's own name is used only when the catalog has none.
                String productId = pc.normalizeProductCode(callPlan.productId);
                cv.put("productId", productId);

                cv.put("phoneNumber", callPlan.phoneNum);
                String planName = pc.getPlanDisplayName(AppState.getInstance().getContext(), productId);
                if(StringUtil.isEmpty(planName)) {
                    planName = callPlan.planName;
                }
                cv.put("planName", planName);

                cv.put("usedMinutesIn", callPlan.usedMinutesIn);
                cv.put("usedMinutesOut", callPlan.usedMinutesOut);
                cv.put("maxTotalMinutes", callPlan.maxTotalMinutes);
                cv.put("usedTextsIn", callPlan.usedTextsIn);
                cv.put("usedTextsOut", callPlan.usedTextsOut);
                cv.put("maxTotalTexts", callPlan.maxTotalTexts);
                cv.put("expiration", callPlan.expiration);
                cv.put("startTime", callPlan.startTime);
                cv.put("endTime", callPlan.endTime);

                // Brackets are stripped, so [1, 2] is stored as "1, 2". A null array is stored as
                // "null".
                cv.put("callScope",
                        Arrays.toString(callPlan.callScope).replace("[", "")
                                .replace("]", ""));
                cv.put("textScope",
                        Arrays.toString(callPlan.textScope).replace("[", "")
                                .replace("]", ""));
                // A gift plan without a number cannot be keyed by phone number, so it is matched
                // by planId alone, across all users.
                if(callPlan.giftFlag == 1 && StringUtil.isEmpty(callPlan.phoneNum)){
                    boolean isExistGiftPlan = hasTrialCallOfPlan(callPlan.planId+"");
                    Logger.info("TelviVexTableOperation", "local has giftPlanid:"+ callPlan.planId + ", result:" + isExistGiftPlan);
                    // The existing row is updated by planId with no userId in cv, so its current
                    // owner column is kept.
                    if(isExistGiftPlan){
                        long result = db.update("tb_private_trialcall", cv,
                                "planId = ? ",
                                new String[] { callPlan.planId + "" });
                        if(result > 0){
                            Logger.info("TelviVexTableOperation", "callPlan update:planId:" + callPlan.planId +", userId:" + userId + ",  update ok");
                            count = count + result;
                        }else{
                            Logger.info("TelviVexTableOperation", "callPlan update:planId:" + callPlan.planId +", userId:" + userId + ",  update fail");
                        }
                        continue;
                    }

                    // If the gift sender is the open account, the row belongs to userId. Otherwise
                    // it goes to the sender's local user id when one exists, and -1 means none was
                    // found.
                    if(giftSender == AppState.getInstance().openAccount(true).id){
                        cv.put("userId", userId);
                    }else{
                        int myuserId = FriendDbHelper.getLocalUserId(giftSender, AppState.getInstance()
                                .getContext());
                        if(myuserId == -1){
                            cv.put("userId", userId);
                        }else{
                            // userId is reassigned here, and later plans in this same loop see the
                            // new value.
                            userId = myuserId + "";
                            cv.put("userId", userId);
                        }
                    }

                    // Update first, then insert when no row matched, so a planId present in the
                    // table is never inserted twice.
                    long rs = db.update("tb_private_trialcall", cv,
                            "planId = ? ",
                            new String[] { callPlan.planId + "" });
                    if(rs <= 0){
                        Logger.info("TelviVexTableOperation", "callPlan update:planId:" + callPlan.planId +", userId:" + userId + ",  result "+rs +" , so need insert");
                        count += db.insert("tb_private_trialcall", null, cv);
                    }else{
                        Logger.info("TelviVexTableOperation", "callPlan update:planId:" + callPlan.planId +", userId:" + userId + ",  update ok");
                        count = count + rs;
                    }
                }else{
                    cv.put("userId", userId);
                    // A plan with a number is keyed by userId plus phone number, so at most one
                    // plan row per number per user is written here.
                    long rs = db.update("tb_private_trialcall", cv,
                            "userId = ? and phoneNumber = ? ",
                            new String[] { userId, callPlan.phoneNum });
                    if(rs <= 0){
                        Logger.info("TelviVexTableOperation", "callPlan update:planId:" + callPlan.planId +", userId:" + userId + ",  result "+rs +" , so need insert");
                        count += db.insert("tb_private_trialcall", null, cv);
                    }else{
                        Logger.info("TelviVexTableOperation", "callPlan update:planId:" + callPlan.planId +", userId:" + userId + ",  update ok");
                        count = count + rs;
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DbUtil.close(db, null);
        }
        // This is true only when count equals the collection size. Plans skipped by the ownership
        // filter, failed updates and an exception all lower it. An empty collection returns true.
        return count == approvedPlans.size();
    }

    @SuppressWarnings("deprecation")
    public static final boolean isPhoneBeanUsable(String userId, PhoneBean phoneBean) {
        boolean scu = false;
        // Only a primary number or one with a positive expireTime can be usable. The user must
        // have an active number, and a primary one needs another number to take over the primary
        // role.
        if (phoneBean != null
                && (phoneBean.primaryFlag || phoneBean.expireTime > 0)) {
            int nums = countActiveNumbers(userId);
            if (nums <= 0) {
                return false;
            }

            if (phoneBean.primaryFlag) {
                PhoneBean nonPrimaryPhone = getNonPrimaryPhone(userId);
                if (nonPrimaryPhone == null) {
                    return false;// no other number can become the primary one
                }
            }
            scu = true;
        }
        return scu;
    }

    @SuppressWarnings("deprecation")
    public static final boolean updatePhoneItem(String userId, PrivatePhoneItemOfMine phoneItem, boolean borrowFlag) {
        if(StringUtil.isEmpty(userId) || phoneItem == null){
            return false;
        }

        int scu = 0;
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());

        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            // The old primary is cleared before this item's row is written, so this item ends as
            // the only primary.
            if (phoneItem.primaryFlag) {// to set self has primary flag,OLD primary number ONLY to be updated
                cv.put("primaryFlag", 0);
                db.update("tb_private_number", cv,
                        "userId=? and primaryFlag=?", new String[] {userId, String.valueOf(1) });
            } else {
                // When the primary is given up with borrowFlag, another non-primary number is
                // promoted. If there is none, nothing is changed and false is returned.
                if (borrowFlag) {
                    //NEW primary number ONLY to be updated
                    PrivatePhoneItemOfMine phoneBean = getNonPrimaryPhone(userId);
                    if (phoneBean == null) {
                        return false;
                    }
                    cv.clear();
                    cv.put("primaryFlag", 1);
                    db.update("tb_private_number", cv,
                            "userId=? and phoneNumber=?",
                            new String[] {userId, phoneBean.phoneNumber });
                }
            }

            // update phone item
            cv.clear();
            cv.put("displayName", phoneItem.displayName);
            cv.put("primaryFlag", phoneItem.primaryFlag ? 1 : 0);
            cv.put("silentFlag", phoneItem.silentFlag ? 1 : 0);
            cv.put("suspendFlag", phoneItem.suspendFlag ? 1 : 0);
            cv.put("callForwardFlag", phoneItem.callForwardFlag ? 1 : 0);
            cv.put("forwardNumber", phoneItem.forwardNumber);
            // This item's row is written last, so its own primaryFlag overrides the flag changes
            // above when they hit the same row.
            scu = scu
                    + db.update("tb_private_number", cv,
                    "userId=? and phoneNumber=?", new String[] {userId, phoneItem.phoneNumber });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DbUtil.close(db, null);
        }

        return scu > 0;

    }

    //Resets getNumberTime and readFlag of the number bought with the given trade no
    @SuppressWarnings("deprecation")
    public static final boolean updatePhoneNumberGetTimeByTradeNo(String userId, long tradeno) {
        // A negative trade number is rejected. Zero is accepted.
        if (StringUtil.isEmpty(userId) || tradeno < 0) {
            return false;
        }
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        int number = 0;
        Cursor cursor = null;
        String phoneNumber = null;

        try {
            cursor = db.query("tb_private_tradeno", null, "userId=? and tradeno=?", new String[] { userId, String.valueOf(tradeno) }, null, null, null);

            if(cursor == null) {
                return false;
            }

            // Only the first matching trade row is used.
            if (cursor.moveToFirst()) {
                phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.close(db, cursor);
        }
        Logger.info("TelviVexTableOperation", userId + ", " + "updatePhoneNumberGetTimeByTradeNo" + ", " + "phoneNumber:"+ phoneNumber);

        if(!StringUtil.isEmpty(phoneNumber)){
            // The database is opened again because the query block above already closed it.
            db = openWritableDatabase(AppState.getInstance().getContext());
            try {
                ContentValues cv = new ContentValues();
                cv.put("getNumberTime", 0);
                cv.put("readFlag", 0);
                number = number + db.update("tb_private_number", cv, "userId=? and phoneNumber=?", new String[] { userId, phoneNumber });
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DbUtil.close(db, cursor);
            }
        }

        Logger.info("TelviVexTableOperation", userId + ", " + "updatePhoneNumberGetTimeByTradeNo" + ", " + "result:"+ (number>0));
        return number > 0;
    }
    
    //Delete all local phone numbers of the user.
    @SuppressWarnings("deprecation")
    public static final boolean deletePhoneNumbers(String userId) {
        if (StringUtil.isEmpty(userId)) {
            return false;
        }

        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        int nums = 0;
        try {
            // The result is false both when the user had no numbers and when the delete threw.
            nums = db.delete("tb_private_number", "userId=?",
                    new String[] { userId });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.close(db, null);
        }

        return nums > 0;
    }

    //Delete all trade no
    @SuppressWarnings("deprecation")
    public static final boolean deleteAllTradeNo() {
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        int nums = 0;
        try {
            // Trade numbers of every user are removed, not only those of the current one.
            nums = db.delete("tb_private_tradeno", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.close(db, null);
        }

        return nums > 0;
    }

    public static ArrayList<PhoneBean> getPhoneBeans(String userId, String productId) {
        return queryPhoneNumbers(userId, productId,false,false);
    }

    //Update status and getNumberTime of the phone number found by trade no
    @SuppressWarnings("deprecation")
    public static final boolean updatePhoneNumberStatus(String userId,
                                                        long traadeNo, int status, int planType, String couponId,String productId,String paymentId,int flag) {
        if (StringUtil.isEmpty(userId)) {
            return false;
        }

        String phoneNumber = queryPhoneNumberByTradeNo(userId,traadeNo,productId,paymentId,flag);
        PhoneBean phone = getFirstPhoneBean(userId,phoneNumber);
        Logger.info("TelviVexTableOperation",status + ", " + "phone == null:" + (phone == null));
        if (phone == null) {
            return false;
        }

        // A number with sortOrder 0 cannot take status 5 or 1.
        if (phone.sortOrder == 0
                && (status == 5 || status == 1)) {
            return false;
        }

        // For status 0 the SMS gateway request is sent before the row is updated, and it is sent
        // even if the update later fails.
        if (status == 0) {
            // request the SMS gateway for this number
            Vector<String> numberVector = new Vector<String>();
            numberVector.add(phone.getCountryPrefixNumber());
            Jucore.getInstance().getBriveToInst().GetSMSGateway(0,100,numberVector);
        }

        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        int scu = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("status", status);
            cv.put("couponId", couponId);
            // getNumberTime is set to now only for a number with a positive createTime. Otherwise
            // the column is left unchanged.
            if (phone.createTime > 0) {
                cv.put("getNumberTime", System.currentTimeMillis());
            }
            // A positive planType is written into the planId column.
            if (planType > 0) {
                cv.put("planId", planType);
            }

            if (phone.expireTime <= 0) {
                cv.put("suspendFlag", 0);
            }

            // The row is matched by phone number alone, so rows of every user holding this number
            // are changed.
            scu = scu
                    + db.update("tb_private_number", cv,
                    "phoneNumber=?", new String[] { phone.phoneNumber });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.close(db, null);
        }
        Logger.info("TelviVexTableOperation", "updatePhoneNumber==" + "userId:"+userId+", " + "phonenumber:" + phone.phoneNumber + ", " + "status:" + status+",getdatetime:"+phone.createTime);
        return scu > 0;
    }

    @SuppressWarnings("deprecation")
    public static final boolean updateProductId(String userId,String phoneNumber,String productId) {
        if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(phoneNumber)) {
            return false;
        }
        int scu = 0;
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        try {
            ContentValues cv = new ContentValues();
            cv.put("productId", productId);
            // Only call plan rows of this user and number get the new productId, and it may be
            // null.
            scu = scu + db.update("tb_private_trialcall", cv, "userId=? and phoneNumber=?", new String[] { userId, phoneNumber });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.close(db, null);
        }

        return scu > 0;
    }

    //Delete the history records of the user.
    @SuppressWarnings("deprecation")
    public static final boolean deleteHistory(String userId) {
        Logger.info("TelviVexTableOperation", "deleteHistory22" + ", userId:" + userId);
        if (StringUtil.isEmpty(userId)) {
            return false;
        }

        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        int nums = 0;
        try {
            nums = db.delete("tb_private_history", "userId=?", new String[] { userId });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("TelviVexTableOperation", "deleteHistory22" + ", e:" + e.getMessage());
        } finally {
            DbUtil.close(db, null);
        }

        return nums > 0;
    }

    //generate display name
    public static final String generateDisplayName(Resources resources,List<String> displayNames) {
        // Numbering starts at the list size and goes up until a name is free. For example, with
        // two names taken the first try uses 2, then 3, and so on. An empty list starts at 0.
        int i = displayNames.size();
        String displayName = resources.getString(R.string.private_displayname,i);

        while (displayNames.contains(displayName)) {
            displayName = resources.getString(R.string.private_displayname,++i);
        }
        return displayName;
    }


    @SuppressWarnings("deprecation")
    public static final boolean deleteTradeNo(String productId, String paymentId) {
        Logger.info("TelviVexTableOperation", "deleteTradeNo222" + ", productId:" + productId + ", paymentId:" + paymentId);
        if (StringUtil.isEmpty(productId) || StringUtil.isEmpty(paymentId)) {
            return false;
        }

        long count = 0;
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        try {
            ContentValues cv = new ContentValues();
            // The trade row is only flagged with is_delete and stays in the table. The result is
            // true when at least one row was flagged.
            cv.put("is_delete", 1);
            count = db.update("tb_private_tradeno", cv, "productId=? and paymentId=?", new String[] { productId, paymentId });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("TelviVexTableOperation", "deleteTradeNo111" + ", e:" + e.getMessage());
        } finally {
            DbUtil.close(db, null);
        }
        Logger.info("TelviVexTableOperation", "deleteTradeNo333" + ", count:" + count);
        return count > 0;
    }
}
