package app.telvivex.db;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.AppState;
import app.telvivex.parcel.DefaultValueHolder;
import app.util.Logger;
import app.util.StringUtil;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.sentry.R;

/**
 * 副号码表相关操作
 */
public class TelviVexTableOperation {

    private static final String TAG = TelviVexTableOperation.class.getSimpleName();

    // 判断是否是靓号
    public final static boolean isPrettyNumber(String userId, String phoneNum) {
        if (StringUtil.isEmpty(userId)) {
            return false;
        }
        boolean isPrettyNum = false;
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance()
                .getContext());
        Cursor cursor = null;
        try {
            cursor = db.query("tb_private_trialcall", null,
                    "userId=? and phoneNumber=?", new String[]{userId, phoneNum}, null, null,
                    null);

            if (null != cursor) {
                int productIdColumn = cursor.getColumnIndex("productId");
                // Only the first matching row is checked. No row, an empty userId or a query
                // failure all give false.
                if (cursor.moveToNext()) {
                    String productId = cursor.getString(productIdColumn);

                    // 以下这几种productId都属于靓号
                    if ("ST_AND_IAP_CALLINGPLAN_06".equals(productId)
                            || "ST_AND_IAP_NEW_CALLINGPLAN_06".equals(productId)
                            || "ST_AND_IAP_NEW_CALLINGPLAN_06".equals(productId)
                            || "ST_AND_IAP_CALLINGPLAN_11".equals(productId)) {
                        isPrettyNum = true;
                    }
                    Logger.info(TAG, userId + ", queryIsPrettyNumber1 : phone.phoneNumber:"
                            + phoneNum);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "queryIsPrettyNumber, e.getmessage:" + e.getMessage());
        } finally {
            DatabaseHelper.closeDBSource(db, cursor);
        }

        return isPrettyNum;
    }

    // 用户是否有有效的副号码
    public final static boolean hasActivePhoneNumber(String userId) {
        List<PhoneBean> phoneBeans = queryPhoneBeans(userId);
        for (PhoneBean phoneBean : phoneBeans) {
            // A number counts as active only when sortOrder is not 3 and expireTime is positive.
            // An expireTime of 0 or below is treated as expired, and an empty bean list gives
            // false.
            if (phoneBean.sortOrder != 3 && !(phoneBean.expireTime <= 0)) {
                return true;
            }
        }
        return false;
    }

    // 查询该用户副号码表和tradeno表中的tradeNo
    public final static List<Long> queryNotValidTradeNos(String userId) {
        List<Long> tradeNos = new ArrayList<Long>();
        Logger.info(TAG, "queryNotValidPhoneNumbers0, userId:" + userId);
        // An empty userId yields an empty list without opening the database.
        if (StringUtil.isEmpty(userId)) {
            return tradeNos;
        }
        // A set merges trade numbers found in both tables, so each appears once and the returned
        // list has no fixed order. Values of 0 or below are dropped.
        Set<Long> validTradeNos = new HashSet<Long>();
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance()
                .getContext());
        Cursor cursor = null;
        try {
            // Only rows with status 1 and payWay 1 contribute.
            cursor = db.query("tb_private_number",
                    new String[]{"tradeNo"}, "userId=? and status=? and payWay=?", new String[]{userId, String.valueOf(1), String.valueOf(1)}, null, null, null);
            if (cursor != null) {
                int tradeNoCol = cursor.getColumnIndex("tradeNo");
                long tradeNo;
                while (cursor.moveToNext()) {
                    tradeNo = cursor.getLong(tradeNoCol);
                    Logger.info(TAG, "queryNotValidPhoneNumbers1, tradeNo:" + tradeNos.size());
                    if (tradeNo > 0) {
                        validTradeNos.add(tradeNo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(TAG, "queryNotValidPhoneNumbers1, Exception:" + e.getMessage());
        } finally {
            DatabaseHelper.closeDBSource(db, cursor);
        }

        // The first block handed db to closeDBSource, so a new handle is opened for the second
        // table. The cursor variable is reused.
        db = openWritableDatabase(AppState.getInstance()
                .getContext());
        try {
            // Only trade records with is_delete = 0 are counted.
            cursor = db.rawQuery("select * from tb_private_tradeno where userId=? and is_delete = 0 ", new String[]{userId});
            if (cursor != null) {
                int tradeNoCol = cursor.getColumnIndex("tradeno");
                long tradeNo;
                while (cursor.moveToNext()) {
                    tradeNo = cursor.getLong(tradeNoCol);
                    Logger.info(TAG, "queryNotValidPhoneNumbers2, tradeNo:" + tradeNos.size());
                    if (tradeNo > 0) {
                        validTradeNos.add(tradeNo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(TAG, "queryNotValidPhoneNumbers2, Exception:" + e.getMessage());
        } finally {
            DatabaseHelper.closeDBSource(db, cursor);
        }

        tradeNos.addAll(validTradeNos);
        Logger.info(TAG, "queryNotValidPhoneNumbers, userId:" + userId + ", tradeNos:" + tradeNos.size());
        return tradeNos;
    }

    // 查询私密提醒设置值
    public final static ArrayList<DefaultValueHolder> queryNotificationSettings(String userId) {
        ArrayList<DefaultValueHolder> valueHolders = new ArrayList<DefaultValueHolder>();
        // An empty userId yields an empty list, and no defaults are written.
        if (StringUtil.isEmpty(userId)) {
            return valueHolders;
        }

        SQLiteDatabase db = openWritableDatabase(AppState.getInstance()
                .getContext());
        Cursor cursor = null;
        try {
            cursor = db.query("tb_private_infonotification", null,
                    "phoneNumber=?", new String[]{userId}, null, null, null);

            if (null != cursor) {
                int typeColumn = cursor
                        .getColumnIndex("notification_type");
                int resultColumn = cursor.getColumnIndex("result");
                while (cursor.moveToNext()) {
                    DefaultValueHolder holder = new DefaultValueHolder();
                    holder.key = cursor.getString(typeColumn);
                    holder.value = cursor.getString(resultColumn);
                    valueHolders.add(holder);
                }

                // Fewer than 7 rows, including none, counts as incomplete. Whatever was read is
                // discarded and replaced by the full set of 10 defaults. Exactly 7 rows is the
                // older layout and is upgraded in the next branch. More than 7 rows are returned
                // as read.
                if (valueHolders.size() < 7) {
                    // 设置不全时写入默认值
                    valueHolders.clear();
                    {
                        DefaultValueHolder holder = new DefaultValueHolder();
                        holder.key = "cm:private_sms";
                        holder.value = "0";
                        valueHolders.add(holder);
                    }
                    {
                        DefaultValueHolder holder = new DefaultValueHolder();
                        holder.key = "cm:private_phone";
                        holder.value = "0";
                        valueHolders.add(holder);
                    }
                    {
                        DefaultValueHolder holder = new DefaultValueHolder();
                        holder.key = "cm:private_sms_content";
                        holder.value = null;
                        valueHolders.add(holder);
                    }
                    {
                        DefaultValueHolder holder = new DefaultValueHolder();
                        holder.key = "cm:private_phone_sms_choice";
                        holder.value = "0";
                        valueHolders.add(holder);
                    }

                    {
                        DefaultValueHolder holder = new DefaultValueHolder();
                        holder.key = "cm:private_sms_voice";
                        holder.value = "1";
                        valueHolders.add(holder);
                    }

                    {
                        DefaultValueHolder holder = new DefaultValueHolder();
                        holder.key = "cm:private_phone_call";
                        holder.value = null;
                        valueHolders.add(holder);
                    }

                    {
                        DefaultValueHolder holder = new DefaultValueHolder();
                        holder.key = "cm:private_phone_call_choice";
                        holder.value = "0";
                        valueHolders.add(holder);
                    }

                    {
                        DefaultValueHolder holder = new DefaultValueHolder();
                        holder.key = "private_phone_missed_call";
                        holder.value = null;
                        valueHolders.add(holder);
                    }
                    {
                        DefaultValueHolder holder = new DefaultValueHolder();
                        holder.key = "cm:private_phone_missed_call_choice";
                        holder.value = "0";
                        valueHolders.add(holder);
                    }
                    {
                        DefaultValueHolder holder = new DefaultValueHolder();
                        holder.key = "cm:private_phone_ring";
                        holder.value = "default";
                        valueHolders.add(holder);
                    }

                    saveNotificationList(userId, valueHolders);
                } else if (valueHolders.size() == 7) {
                    // The loop walks a shallow clone because it appends to valueHolders, and
                    // appending to the list being iterated would throw
                    // ConcurrentModificationException. The holder objects are shared with the
                    // clone, so clearing holder.value below also changes the entry that is saved
                    // and returned.
                    ArrayList<DefaultValueHolder> copy = (ArrayList<DefaultValueHolder>) valueHolders.clone();
                    for (DefaultValueHolder holder : copy) {
                        // 旧版7项设置：为铃声项补充对应的choice项
                        if (holder.key.equals("private_phone_missed_call")) {
                            DefaultValueHolder tempHolder = new DefaultValueHolder();
                            tempHolder.key = "cm:private_phone_missed_call_choice";
                            // A stored "default" becomes choice "0" and the tone value is cleared
                            // to null. Any other value keeps the tone and gets choice "1". For
                            // example, when all three source keys are present, 7 rows come in, 3
                            // choice rows are appended, and 10 rows are saved and returned.
                            if (holder.value.equals("default")) {
                                tempHolder.value = "0";
                                holder.value = null;
                            } else {
                                tempHolder.value = "1";
                            }
                            valueHolders.add(tempHolder);
                        } else if (holder.key.equals("cm:private_phone_call")) {
                            DefaultValueHolder tempHolder = new DefaultValueHolder();
                            tempHolder.key = "cm:private_phone_call_choice";
                            if (holder.value.equals("default")) {
                                tempHolder.value = "0";
                                holder.value = null;
                            } else {
                                tempHolder.value = "1";
                            }
                            valueHolders.add(tempHolder);
                        } else if (holder.key.equals("cm:private_sms_content")) {
                            DefaultValueHolder tempHolder = new DefaultValueHolder();
                            tempHolder.key = "cm:private_phone_sms_choice";
                            if (holder.value.equals("default")) {
                                tempHolder.value = "0";
                                holder.value = null;
                            } else {
                                tempHolder.value = "1";
                            }
                            valueHolders.add(tempHolder);
                        }
                    }
                    saveNotificationList(userId, valueHolders);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeDBSource(db, cursor);
        }

        return valueHolders;
    }

    // 查询calling plan
    public final static Callplan queryCallPlan(String userId, String phoneNum) {
        // Returns null for empty arguments, no matching row or a query failure. Otherwise it
        // returns a plan built from the first matching row.
        if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(phoneNum)) {
            return null;
        }

        SQLiteDatabase db = openWritableDatabase(AppState.getInstance()
                .getContext());
        Cursor cursor = null;
        Callplan callplan = null;
        try {
            cursor = db.query("tb_private_trialcall", null,
                    "userId=? and phoneNumber=?", new String[]{userId, phoneNum}, null, null,
                    null);

            if (null == cursor) {
                return null;
            }
            int planIdColumn = cursor.getColumnIndex("planId");
            int planTypeColumn = cursor.getColumnIndex("planType");
            int productIdColumn = cursor.getColumnIndex("productId");
            int planNameColumn = cursor.getColumnIndex("planName");
            int usedMinutesInColumn = cursor.getColumnIndex("usedMinutesIn");
            int usedMinutesOutColumn = cursor.getColumnIndex("usedMinutesOut");
            int maxTotalMinutesColumn = cursor.getColumnIndex("maxTotalMinutes");
            int usedTextsInColumn = cursor.getColumnIndex("usedTextsIn");
            int usedTextsOutColumn = cursor.getColumnIndex("usedTextsOut");
            int maxTotalTextsColumn = cursor.getColumnIndex("maxTotalTexts");
            int expirationColumn = cursor.getColumnIndex("expiration");
            int startTimeColumn = cursor.getColumnIndex("startTime");
            int endTimeColumn = cursor.getColumnIndex("endTime");
            if (cursor.moveToNext()) {
                callplan = new Callplan();
                callplan.planId = cursor.getInt(planIdColumn);
                callplan.planType = cursor.getInt(planTypeColumn);
                callplan.productId = cursor.getString(productIdColumn);
                callplan.planName = cursor.getString(planNameColumn);
                callplan.usedMinutesIn = cursor.getInt(usedMinutesInColumn);
                callplan.usedMinutesOut = cursor.getInt(usedMinutesOutColumn);
                callplan.maxTotalMinutes = cursor.getInt(maxTotalMinutesColumn);
                callplan.usedTextsIn = cursor.getInt(usedTextsInColumn);
                callplan.usedTextsOut = cursor.getInt(usedTextsOutColumn);
                callplan.maxTotalTexts = cursor.getInt(maxTotalTextsColumn);
                // expiration is read as int, while startTime and endTime are read as long.
                callplan.expiration = cursor.getInt(expirationColumn);
                callplan.startTime = cursor.getLong(startTimeColumn);
                callplan.endTime = cursor.getLong(endTimeColumn);
                // phoneNum comes from the argument, not from a column.
                callplan.phoneNum = phoneNum;
                Logger.info(TAG, "phone callplan detail : callplan.productId:"
                        + callplan.productId + ", callplan.phoneNum:" + callplan.phoneNum
                        + ", callplan.planName:" + callplan.planName
                        + ", callplan.usedMinutesIn:" + callplan.usedMinutesIn
                        + ", callplan.usedMinutesout:" + callplan.usedMinutesOut
                        + ", callplan.maxTotalMinutes:" + callplan.maxTotalMinutes
                        + ", callplan.usedTextsIn:" + callplan.usedTextsIn
                        + ", callplan.usedTextsOut:" + callplan.usedTextsOut
                        + ", callplan.maxTotalTexts:" + callplan.maxTotalTexts);
                return callplan;
            }
        } catch (Exception e1) {
            Logger.info(TAG, "callplan detail: " + e1.toString());
            e1.printStackTrace();
        } finally {
            DatabaseHelper.closeDBSource(db, cursor);
        }

        return callplan;
    }

    // to update phone number
    public final static boolean updatePhoneNumber(String userId, String oldPhoneNumber,
                                                  String newPhoneNumber) {
        // Only the two numbers are checked here, not userId.
        if (StringUtil.isEmpty(oldPhoneNumber) || StringUtil.isEmpty(newPhoneNumber)) {
            Logger.info(TAG, "updatePhoneNumber=2=null");
            return false;
        }

        int result = 0;

        SQLiteDatabase db = openWritableDatabase(AppState.getInstance()
                .getContext());
        try {

            ContentValues createValues = new ContentValues();
            createValues.put("phoneNumber", newPhoneNumber);

            // The update runs inside a transaction. If it throws, setTransactionSuccessful is
            // skipped and endTransaction in finally rolls the change back.
            db.beginTransaction();
            result = db.update("tb_private_trialcall", createValues,
                    "userId=? and phoneNumber=?", new String[]{userId, oldPhoneNumber});
            db.setTransactionSuccessful();
        } catch (final Exception e) {
            e.printStackTrace();
            Logger.error(TAG, userId + "updatePhoneNumber== e:" + e.getMessage());
        } finally {
            db.endTransaction();
            DatabaseHelper.closeDBSource(db, null);
        }

        Logger.info(TAG, userId + "updatePhoneNumber== result:" + (result > 0)
                + "updatePhoneNumber==oldPhoneNumber:" + oldPhoneNumber + ", newPhoneNumber:"
                + newPhoneNumber);
        // Returns true only when at least one row matching userId and the old number was
        // rewritten.
        return (result > 0);
    }

    // 查询副号码和对应的txplanid
    public final static HashMap<String, String> getCallPlanMap(String userId) {
        Logger.error(TAG, "queryCallPlan1, queryCallPlan,userId:" + userId);

        HashMap<String, String> callPlanMap = new HashMap<String, String>();
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance()
                .getContext());
        Cursor cursor = null;
        try {
            // Only plans with endTime greater than 0 are included.
            cursor = db.query("tb_private_trialcall", null,
                    "userId=? and endTime>0", new String[]{userId}, null, null, null);

            if (null != cursor) {
                int phoneNumberColumn = cursor.getColumnIndex("phoneNumber");
                int planIdColumn = cursor.getColumnIndex("planId");
                while (cursor.moveToNext()) {
                    String phoneNumber = cursor.getString(phoneNumberColumn);
                    String txPlanId = cursor.getString(planIdColumn);
                    // Keyed by phone number. If two rows share a number, the row read later
                    // replaces the earlier one. planId is read as text.
                    callPlanMap.put(phoneNumber, txPlanId);
                    Logger.info(TAG, "queryCallPlan1= phoneNumber:" + phoneNumber);
                }
                Logger.info(TAG, "queryCallPlan1= callPlanMap:" + callPlanMap.size());
            } else {
                Logger.error(TAG, "queryCallPlan1, cursor == null");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "queryCallPlan1, " + e.getMessage());
            Logger.info(TAG, "queryCallPlan1= callPlanMap:" + callPlanMap.size());
        } finally {
            DatabaseHelper.closeDBSource(db, cursor);
        }

        return callPlanMap;
    }

    // 查询已有的显示名称
    public final static String getDisplayName() {
        List<String> displayNames = queryDisplayNames(String.valueOf(AppState.getInstance()
                .getUserId()));
        int scale = displayNames.size();
        Resources r = AppState.getInstance().getContext().getResources();
        // With no existing names, the first name is formatted with the number 1. Otherwise
        // generateDisplayName works from the existing list.
        if (scale == 0) {
            return r.getString(R.string.private_displayname, 1);
        } else {
            return generateDisplayName(r, displayNames);
        }
    }

    // 根据购买记录找到号码，并重置该号码的getNumberTime和readFlag
    public final static boolean updatePhoneNumberGetTime(String userId, String productId, String paymentId) {

        if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(productId) || StringUtil.isEmpty(paymentId)) {
            return false;
        }
        Logger.info(TAG, "updatePhoneNumberGetTimeByTradeNo, userId:" + userId + ", productId:" + productId + ", paymentId:" + paymentId);
        int result = 0;
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        Cursor cursor = null;
        String phoneNumber = null;
        try {
            // This works in two steps. First it finds the phone number recorded for this purchase
            // in tb_private_tradeno. Then it resets getNumberTime and readFlag to 0 for that
            // number in tb_private_number.
            cursor = db.query("tb_private_tradeno", null, "userId=? and productId=? and paymentId=?", new String[]{userId, productId, paymentId}, null, null, null);

            if (null == cursor) {
                return false;
            }
            // Only the first matching purchase record is used.
            if (cursor.moveToFirst()) {
                phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            DatabaseHelper.closeDBSource(db, cursor);
        }
        // With no matching record or an empty number, the method returns false, because result is
        // still 0.
        if (StringUtil.isEmpty(phoneNumber)) {
            return result > 0;
        }
        Logger.info(TAG, "updatePhoneNumberGetTimeByTradeNo, userId:" + userId + ", productId:" + productId + ", paymentId:" + paymentId);
        db = openWritableDatabase(AppState.getInstance().getContext());
        try {
            ContentValues createValues = new ContentValues();
            createValues.put("getNumberTime", 0);
            createValues.put("readFlag", 0);
            result = db.update("tb_private_number", createValues, "userId=? and phoneNumber=?", new String[]{userId, phoneNumber});
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeDBSource(db, cursor);
        }
        // Returns true only when at least one row was reset. A failed update leaves result at 0.
        return result > 0;
    }

    // 该号码是否有未删除的tradeno记录
    public final static boolean hasUndeletedTradeNo(String userId, String phoneNumber) {
        if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(phoneNumber)) {
            return false;
        }
        SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
        Cursor cursor = null;
        try {
            cursor = db.query("tb_private_tradeno", null, "userId=? and phone_number=? and is_delete=0", new String[]{userId, phoneNumber}, null, null, null);
            // One row with is_delete = 0 is enough to return true. A query failure counts as
            // false.
            if (cursor == null || !cursor.moveToNext()) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            DatabaseHelper.closeDBSource(db, cursor);
        }
        return true;
    }
}
