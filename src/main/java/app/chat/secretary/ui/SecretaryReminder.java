/*
 * Schedules and builds the app's automated "secretary" chat messages. Public entry points decide
 * whether a tip is due, using flags, counters and timestamps kept in SettingPrefs and
 * SettingDatabase. When it is due, they set an AlarmManager broadcast with action
 * "ACTION_SECRETARY", the integer type as the "type" extra and as the request code, and sometimes
 * extra strings for numbers, gifts or names. The message builders (sendSecretaryMessage,
 * getNumberFailedMessage, sendGiftResult, getBriveToMessage) map a type to a string resource and
 * insert it through ChatStore. getMessageText returns the text without inserting it, and
 * getButtonLabel gives the matching button label. Backup size and duration are static state that
 * setBackupInfo writes before it schedules type 126, and the type 126 text reads them.
 */
package app.chat.secretary.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.telvivex.db.ChatStore;
import app.telvivex.db.GatewayRequester;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.core.AppState;
import app.core.session.SessionState;
import app.backup.info.BackupUtils;
import app.util.DateFormats;
import app.util.Logger;
import app.util.StringUtil;
import app.util.SystemCompatibilityUtil;
import app.ui.country.PhoneNumbers;
import sms.model.SmsPlan;

import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.sentry.R;

/**
 * Stateless apart from the two backup fields: every member is static, and the persistent state
 * lives in the settings stores under the "Secretary..." keys.
 */
public class SecretaryReminder {
    /**
     * Backup size and duration shared between setBackupInfo and the type 126 text in
     * sendSecretaryMessage and getMessageText. They are held only in memory, so they stay 0 until
     * setBackupInfo runs in this process.
     */
    public static long backupSize = 0;
    public static long backupDuration = 0;

    public static void sendCallReminder() {
    }

    public static void doNothing() {
    }

    /**
     * Writes the figures before scheduling, so they are already in place when the type 126 text is
     * built about one second later.
     */
    public static void setBackupInfo(Context context, long duration, long size) {
        backupDuration = duration;
        backupSize = size;
        scheduleAlarm(context, 126);
    }

    public static void setSwitch(Context context, boolean secretarySwitch) {
        if (context == null) {
            return;
        }
        SettingPrefs.putBoolean2("SecretarySwitch", secretarySwitch, context);
    }

    /**
     * A null context and a preference that was never written both count as on.
     */
    public static boolean isSwitchOn(Context context) {
        if (context == null) {
            return true;
        }
        return SettingPrefs.getBooleanDefaultTrue("SecretarySwitch", context);
    }

    /**
     * Resolves the friend's display name and schedules a one-shot broadcast 500 ms later that
     * carries the gift and friend names. Type 119 is success and 120 is failure. An unknown friend
     * or a blank name sends an empty friendName rather than null.
     */
    public static void sendGiftResultNotice(String giftName, long friendId,
            boolean isSendSuccess,
            Context appContext) {
        AppState appState = AppState.getInstance();
        Friend friend = appState.getFriends().getFriend(friendId);
        String friendName = "";
        if (friend != null && !StringUtil.isEmpty(friend.getName())) {
            friendName = friend.getName();
        }

        if (isSendSuccess) {
            scheduleGiftAlarm(appContext, 119,
                    500L, giftName, friendName);
        }
        else {
            scheduleGiftAlarm(appContext, 120,
                    500L, giftName, friendName);
        }
    }

    public static void sendSpecialOffer(Context context) {
        scheduleAlarm(context, 129);
    }

    // Returns the button label for the message type, or -1 if it has none
    public static int getButtonLabel(int type) {
        switch (type) {
        case 1:
             return R.string.secretary_invite;

        case 2:
        case 3:
            return R.string.secretary_to_set;

        case 5:
            return R.string.secretary_change_settings;

        case 109:
        case 110:
        case 113:
            return R.string.secretary_refill_now;

        case 111:
            return R.string.secretary_button_enable_now;

        case 112:
            return R.string.secretary_button_block_now;

        case 105:
            return R.string.secretary_get_it_now;

        case 106:
            return R.string.secretary_extend_it_now;

        case 123:
            return R.string.Key_5515_number_failed_choose;

        case 121:
            return R.string.private_number_check;

        case 120:
            return R.string.secretary_send_gift_failed_btn;

        case 114:
            return R.string.secretary_purchase_now;

        case 115:
        case 117:
            return R.string.secretary_msg12_applock_btn;

        case 116:
        case 118:
            return R.string.secretary_msg13_applock_trial_btn;

        case 127:
        case 128:
            return R.string.Key_6636_15_secretary_course;

        case 4:
        case 6:
        case 8:
        case 125:
            return R.string.secretary_learn_more;

        default:
            return -1;
        }
    }

    // Inserts the secretary message of the given type; returns the insert result, or -1
    public static long sendSecretaryMessage(Context context, int type) {
        if (context == null) {
            return -1;
        }

        // resId stays -1 for any type without a case, so such types reach the tail below and
        // insert nothing unless the type is 124.
        Resources res = context.getResources();
        int resId = -1;
        switch (type) {
        case 1:
            resId = R.string.secretary_msg2_invite;
            break;

        case 2:
            resId = R.string.secretary_msg4_decoy;
            break;

        case 3:
            resId = R.string.secretary_msg5_hack;
            break;

        case 101:
            resId = R.string.secretary_msg1_login;
            break;

        case 6:
            resId = R.string.secretary_msg6_notify;
            break;

        case 4:
            resId = R.string.secretary_msg7_security;
            break;

        case 102:
            resId = R.string.secretary_msg8_vibrate;
            break;

        case 103:
            resId = R.string.secretary_msg9_unuse;
            break;

        case 5:
            resId = R.string.secretary_msg10_lock;
            break;

        case 122:
            if (SessionState.isRewriteMode())
            {
                resId = R.string.rewrite_Key_5170_set_master_password_done;
            }
            else
            {
                resId =R.string.Key_5170_set_master_password_done;
            }

            break;

        case 121:
             resId = R.string.Key_5256_master_password_uncompleted;
             break;

        case 8:
            // Type 8 is only used for users who are not free users. For a free user resId stays
            // -1, no message is inserted and -1 is returned.
            if (!SystemCompatibilityUtil.isFreeUser(context)) {
                resId = R.string.hide_content;
            }
            break;

        case 127:
            resId = R.string.Key_6635_15_secretary_before;
            break;

        case 128:
            resId = R.string.Key_6637_15_secretary_after;
            break;

        case 117:
            resId = R.string.secretary_msg14_applock_root;
            break;

        case 118:
            resId = R.string.secretary_msg15_applock_root_trial;
            break;

        case 115:
            resId = R.string.secretary_msg12_applock_unroot;
            break;

        case 116:
            resId = R.string.secretary_msg13_applock_unroot_trial;
            break;

        case 114:
            resId = R.string.secretary_buy_premium_feature_to_friend;
            break;
            
        case 126:
            resId = R.string.Key_6284_backup_completed;
            break;
            
        case 125:
            resId = R.string.cmn_online_push;
            break;
            
        case 129:
            resId = R.string.Key_6757;
            break;

        default:
            break;
        }// end switch

        // Type 126 gets a second line with the backup duration and size taken from the static
        // fields, so setBackupInfo must have run in this process or both print as 0.
        if (-1 != resId) {
            String contentText =  res.getString(resId);
            if(126 == type){
                contentText = contentText+"\n"+BackupUtils.formatDurationAndSize(context, backupSize, backupDuration);
            }
            return ChatStore.insertMessage(context, contentText,
                    3, 0,
                    type, "");
        }
        else{
            // Type 124 has no string resource, so its text is inline and inserted with the same
            // fixed arguments. Every other unmatched type returns -1 without touching ChatStore.
            if(124 == type){
                String text = "尊敬的SafeChat用户，由于SafeChat的部分功能与中国（大陆）的法律法规有冲突，SafeChat可能会因为网络受到限制而无法正常使用，您可以使用VPN代理解决网络问题，"
                    +"也可以下载并安装“畅聊——中国（大陆）专版“作为代替。详情请访问www.app-cn.example ，对此为您带来的不便，我们深表歉意。";
                return ChatStore.insertMessage(context, text,
                        3, 0,
                        type, "");
            }
        }

        return -1;
    }

    /**
     * Only type 123 is mapped, and the number fills the resource's format argument. Any other
     * type, or a null context, returns -1 without inserting.
     */
    public static long getNumberFailedMessage(Context context, int type, String number) {
        if (context == null) {
            return -1;
        }

        Resources res = context.getResources();
        int resId = -1;
        switch (type) {
            case 123:
                resId = R.string.Key_5514_number_failed;
                break;
        }
        if (-1 != resId) {
            return ChatStore.insertMessage(context,
                    res.getString(resId, number),
                    3,
                    0, type, "");
        }
        else {
            return -1;
        }
    }

    /**
     * Types 119 and 120 are formatted with giftName first and friendName second, the same pair
     * scheduleGiftAlarm places in the intent. Other types and a null context return -1.
     */
    public static long sendGiftResult(Context context, int type, String giftName, String friendName) {
        if (context == null) {
            return -1;
        }

        Resources res = context.getResources();
        int resId = -1;
        switch (type) {
            case 119:
                resId = R.string.secretary_send_gift_success;
                break;
            case 120:
                resId = R.string.secretary_send_gift_failed;
                break;
        }

        if (-1 != resId) {
            return ChatStore.insertMessage(context,
                    res.getString(resId, giftName, friendName),
                    3, 0,
                    type, "");
        }
        else {
            return -1;
        }
    }

    /**
     * Returns the text for a type without inserting it. Unlike sendSecretaryMessage it uses 0 as
     * the "no resource" marker, also covers types 109 to 112, and maps type 8 whether or not the
     * user is free. Unmatched types return null.
     */
    public static String getMessageText(Context context, int type) {
        if (context == null) {
            return null;
        }

        int resId = 0;
        String text = null;

        switch (type) {
        case 1:
            resId = R.string.secretary_msg2_invite;
            break;

        case 2:
            resId = R.string.secretary_msg4_decoy;
            break;

        case 3:
            resId = R.string.secretary_msg5_hack;
            break;

        case 101:
            resId = R.string.secretary_msg1_login;
            break;

        case 6:
            resId = R.string.secretary_msg6_notify;
            break;

        case 4:
            resId = R.string.secretary_msg7_security;
            break;

        case 102:
            resId = R.string.secretary_msg8_vibrate;
            break;

        case 103:
            resId = R.string.secretary_msg9_unuse;
            break;

        case 5:
            resId = R.string.secretary_msg10_lock;
            break;

        case 111:
            resId = R.string.secretary_msg_not_open_voice_mail_and_in_contacts;
            break;

        case 112:
            resId = R.string.secretary_msg_not_open_voice_mail_and_not_in_contacts;
            break;

        case 109:
            resId = R.string.secretary_call_plan_phone_no_remain;
            break;

        case 110:
            resId = R.string.secretary_call_plan_sms_no_remain;
            break;
        case 122:
            if (SessionState.isRewriteMode()) {
                resId = R.string.rewrite_Key_5170_set_master_password_done;
            }
            else {
                resId = R.string.Key_5170_set_master_password_done;
            }
            break;

        case 121:
            resId = R.string.Key_5256_master_password_uncompleted;
            break;
            
        case 127:
            resId = R.string.Key_6635_15_secretary_before;
            break;
            
        case 128:
            resId = R.string.Key_6637_15_secretary_after;
            break;
            
        case 117:
            resId = R.string.secretary_msg14_applock_root;
            break;

        case 118:
            resId = R.string.secretary_msg15_applock_root_trial;
            break;

        case 115:
            resId = R.string.secretary_msg12_applock_unroot;
            break;

        case 116:
            resId = R.string.secretary_msg13_applock_unroot_trial;
            break;
            
        case 114:
            resId = R.string.secretary_buy_premium_feature_to_friend;
            break;   
        case 8:
            resId = R.string.hide_content;
            break;
            
        case 125:
            resId = R.string.cmn_online_push;
            break;
            
        case 126:
            resId = R.string.Key_6284_backup_completed;
            break;
            
        case 129:
            resId = R.string.Key_6757;
            break;

        default:
            break;
        }

        if (resId != 0) {
            text = context.getResources().getString(resId);
        }
        // For type 126 the backup figures are appended directly, with no separating newline. Type
        // 124 replaces the text with the inline notice because it has no resource.
        if(126 == type){
            text = text+BackupUtils.formatDurationAndSize(context, backupSize, backupDuration);
        }
        else{
            if(124 == type){
                text = "尊敬的SafeChat用户，由于SafeChat的部分功能与中国（大陆）的法律法规有冲突，SafeChat可能会因为网络受到限制而无法正常使用，您可以使用VPN代理解决网络问题，"
                    +"也可以下载并安装“畅聊——中国（大陆）专版“作为代替。详情请访问www.app-cn.example ，对此为您带来的不便，我们深表歉意。";
            }
        }
        
        return text;
    }

    /**
     * Runs once per stored preferences. The flag is written before scheduling, so a repeated call
     * does nothing. It schedules type 101 (about 2 days out) and type 1 (about 1 day out).
     */
    public static void sendFirstRunTips(Context context) {
        if (context == null) {
            return;
        }

        boolean oneTimeInvoke = SettingPrefs.getBoolean2("SecretaryOneTimeInvoke", context);
        if (!oneTimeInvoke) {
            SettingPrefs.putBoolean2("SecretaryOneTimeInvoke", true, context);
            scheduleAlarm(context, 101);
            scheduleAlarm(context, 1);
        }
    }

    /**
     * A stored 0 means not yet recorded, so only the first call saves the current time and later
     * calls leave it unchanged.
     */
    public static void recordFirstLoginTime(Context context) {
        long firstLoginTime = SettingDatabase.getLongSetting("SecretaryFirstLoginTime", context);
        if (0 == firstLoginTime) {
            firstLoginTime = System.currentTimeMillis();
            SettingDatabase.saveSetting("SecretaryFirstLoginTime", firstLoginTime, context);
        }
    }

    /**
     * shouldSendDecoyTip both decides and updates the stored counter and timestamp, so every call
     * here advances the decoy state, even when nothing is scheduled.
     */
    public static void sendDecoyReminder(Context context) {
        if (context == null) {
            return;
        }

        if (shouldSendDecoyTip(context)) {
            scheduleAlarm(context, 2);
        }
    }

    /**
     * Once set, this flag makes shouldSendDecoyTip return false permanently.
     */
    public static void markAddDecoy(Context context) {
        if (context == null) {
            return;
        }

        SettingPrefs.putBoolean2("SecretaryAddDecoy", true, context);
    }

    /**
     * Uses the application-wide context. Each call counts one received message, and type 6 is
     * scheduled one day out only on the call that brings the count to 10.
     */
    public static void sendReceiveMsgReminder() {
        AppState appState = AppState.getInstance();
        Context context = appState.getContext();

        if (shouldNotifyReceiveMsg(context)) {
            scheduleAlarm(context, 6);
        }
    }

    public static void sendVpnNotice(Context context) {
        scheduleAlarm(context, 124);
    }

    public static void sendMasterPasswordReminder(Context context) {
        scheduleAlarm(context, 121);
    }

    /**
     * Schedules type 122 only while SessionState reports no master password set. Once it is set,
     * calls do nothing.
     */
    public static void sendMasterPasswordDone(Context context) {
        if (!SessionState.isMasterPasswordSet()) {
            scheduleAlarm(context, 122);
        }
    }

    /**
     * Once set, this flag stops shouldNotifyReceiveMsg from counting or firing.
     */
    public static void markSetFriendNotify(Context context) {
        if (context == null) {
            return;
        }

        SettingPrefs.putBoolean2("SecretarySetFriendNotify", true, context);
    }

    /**
     * Each call counts one sent message. Type 4 is scheduled two days out on the call that reaches
     * 10, unless markSecurityLevelChange has already set its flag.
     */
    public static void sendSecurityLevelReminder() {
        Context context = AppState.getInstance().getContext();

        if (shouldNotifySendMsg(context)) {
            scheduleAlarm(context, 4);
        }
    }

    public static void markSecurityLevelChange(Context context) {
        if (context == null) {
            return;
        }

        SettingPrefs.putBoolean2("SecretarySecurityLevelChange", true, context);
    }

    /**
     * Type 102 is scheduled one day out only on the call where shouldVibrate reaches its third
     * daily step.
     */
    public static void sendVibrateReminder() {
        Context context = AppState.getInstance().getContext();

        if (shouldVibrate(context)) {
            scheduleAlarm(context, 102);
        }
    }

    public static void markVibrated(Context context) {
        if (context == null) {
            return;
        }

        SettingPrefs.putBoolean2("SecretaryVibrated", true, context);
    }

    /**
     * Only type 109 is acted on. The phone goes into the intent as phoneNumber with an empty days
     * text and fires 20 s later through scheduleBriveToAlarm. Other types are ignored.
     */
    public static void notifyPhoneNoRemain(int type, String phone) {
        AppState appState = AppState.getInstance();
        if (null == appState) {
            return;
        }

        Context context = appState.getContext();
        if (109 == type) {
            scheduleAlarmWithText(context, 109, phone);
        }
    }

    /**
     * Only types 111 and 112 schedule anything. Both go through scheduleBriveToAlarm with a 20 s
     * delay and an empty days text.
     */
    public static void notifyVoiceMailState(String phone, int type) {
        AppState appState = AppState.getInstance();
        if (null == appState) {
            return;
        }

        if (111 == type
                || 112 == type) {
            Context context = appState.getContext();
            scheduleBriveToAlarm(context, type, phone, "");
        }
    }

    /**
     * Sets the flag with the application-wide context, since no context parameter is taken.
     */
    public static void enableAutoLockScreen() {
        SettingPrefs.putBoolean2("SecretaryAutoLockScreen", true, AppState.getInstance().getContext());
    }

    // Schedules the secretary broadcast for the type with a type-specific delay
    public static void scheduleAlarm(Context context, int intentType) {
        if (context == null) {
            return;
        }

        Logger.error("slm",  "alarm type=" + intentType);
        // Types not listed here, such as 109, 119 or 123, schedule nothing through this method.
        // Delays are 1 day for 1, 2, 3, 6 and 102; 2 days for 4 and 101; 20 s for 5 and 103; 2 s
        // for 114; and 1 s for 115 to 118 and 121 to 129.
        switch (intentType) {
        case 1:
        case 2:
        case 3:
        case 6:
        case 102:
            scheduleAlarmDelayed(context, intentType, 86400000L);
            break;

        case 4:
        case 101:
            scheduleAlarmDelayed(context, intentType, 172800000L);
            break;

        case 5:
        case 103:
            scheduleAlarmDelayed(context, intentType, 20000L);
            break;

        case 114:
            scheduleAlarmDelayed(context, intentType, 2000L);
            break;

        case 115:
        case 116:
        case 117:
        case 118:
            scheduleAlarmDelayed(context, intentType, 1000L);
            break;
            
        case 104:
            long now = System.currentTimeMillis();
            
            // The target is a fixed wall-clock point built from constant Date fields. Once it has
            // passed, delayTime is not positive and nothing is scheduled.
            Date date = new Date(114, 1, 28, 24, 0, 0);
            long specialOfferTime = date.getTime();

            long delayTime = specialOfferTime - now;
            if (delayTime > 0) {
                scheduleAlarmDelayed(context, intentType, delayTime);
            }
            break;
            
        case 121:
        case 122:
        case 124:
        case 125:
        case 126:
        case 127:
        case 128:
        case 129:
            scheduleAlarmDelayed(context, intentType, 1000L);
            break;
        }// end switch
    }

    public static void sendSecretaryAfterTip(Context context){
        scheduleAlarm(context, 128);
    }
    
    /**
     * Rebuilds the intent with the same action, package and type request code that
     * scheduleAlarmDelayed uses. PendingIntent matching ignores extras, so the request code picks
     * which type's alarm is cancelled. A null context falls back to the application-wide one.
     */
    public static void cancelAlarm(Context context, int type) {
        if (null == context) {
            context = AppState.getInstance().getContext();
        }

        Intent intent = new Intent("ACTION_SECRETARY");
        intent.putExtra("type", type);
        intent.setPackage(context.getPackageName());

        Logger.error("slm",  "cancelalarm type=" + type);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Passes the text as the phone number with an empty days text, so only the types accepted by
     * scheduleBriveToAlarm are actually scheduled.
     */
    public static void scheduleAlarmWithText(Context context, int type, String text) {
        if (context == null) {
            return;
        }
        scheduleBriveToAlarm(context, type, text, "");
    }

    /**
     * Schedules a one-shot type 123 broadcast one second out, with the number in the "nameParams"
     * extra. getNumberFailedMessage later formats that number into the text.
     */
    public static void sendNumberFailed(Context context, String number) {
        scheduleNameAlarm(context, 123, 1000L, number);
    }

    /**
     * Schedules type 125 one second out and then records in SettingDatabase that the online push
     * was sent.
     */
    public static void sendOnlinePush(Context context) {
        scheduleAlarm(context, 125);
        SettingDatabase.saveSetting(SettingPrefs.CMN_ONLINE_SECRETARY_KEY, true, context);
    }

    /**
     * Unlike scheduleAlarm there is no null check, so the caller must supply a context.
     * FLAG_ONE_SHOT lets the PendingIntent be sent only once. RTC is wall-clock time and does not
     * wake the device, so delivery waits until it is awake.
     */
    public static void scheduleNameAlarm(Context context, int intentType, long delayTime,
            String name) {
        Intent intent = new Intent("ACTION_SECRETARY");
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", intentType);
        intent.putExtra("nameParams", name);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                intentType, intent, PendingIntent.FLAG_ONE_SHOT);
        long time = System.currentTimeMillis() + delayTime;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, time, pendingIntent);
    }
    
    /**
     * For each SMS plan it decides whether a number's expiry reminder is due, schedules it through
     * scheduleBriveToAlarm, and records the alarm time per plan id through GatewayRequester.
     */
    public static void addBriveToTrialAlarms(Context context) {
        if (null == context) {
            return;
        }

        ArrayList<SmsPlan> smsPlansArrayList = GatewayRequester
                .getSmsPlans();

        long currentTime = System.currentTimeMillis();
        for (SmsPlan smsPlan : smsPlansArrayList) {
            // Worked skip test: a value of 0 always passes, one 3 hours before now is skipped, one
            // 2 days before now passes, and -1 is always skipped.
            long expireTime = smsPlan.getExpireTime();
            String phoneNumber = smsPlan.getPlanId();

            // -1 means no more reminders; otherwise remind at most once a day
            if (-1 == expireTime || (0 != expireTime && currentTime - expireTime <= 86400000L)) {
                continue;
            }

            // The phone record is looked up by the current user id as a string plus the plan id.
            // When none exists, the plan is logged and skipped without storing anything.
            PrivatePhoneItemOfMine bean = TelviVexTableOperation.getFirstPhoneBean(
                    AppState.getInstance().getUserId() + "", phoneNumber);
            if (null == bean) {
                Logger.info("addVirtualNumberTrialLast7DaysAlarm", "not alarm . phoneNumber = "
                        + phoneNumber + " bean is null");
                continue;
            }

            // 距离过期时间不超过7天，则发送提醒
            int remainDays = DateFormats.millisToDays((long) bean.expireTime);
            // remainDays of 1 to 7 schedules a reminder, and a negative value schedules the
            // expired notice. Exactly 0, or more than 7, schedules nothing and stores no time, so
            // the next call checks again.
            if (remainDays <= 7 && remainDays > 0) {

                int type = 105;
                // A payType of 1 selects type 105. Any other value selects type 106, which
                // getBriveToMessage maps to a different string.
                if (1 == bean.payType) {
                    type = 105;
                } else {
                    type = 106;
                }

                scheduleBriveToAlarm(context, type, phoneNumber,
                        remainDays + "");
                // 保存最新的提醒时间（与该次提醒的时间一致）
                GatewayRequester.saveAlarmSetting("briveToPreviousAlarmTime",
                        currentTime + "",
                        phoneNumber);
            }

            // 已经过期
            if (remainDays < 0) {
                // The stored -1 is the value the skip test at the top of the loop treats as "no
                // more reminders" for this plan id.
                int type = 113;// 虚拟号已过期
                scheduleBriveToAlarm(context, type, phoneNumber,
                        remainDays + "");
                // 保存最新的提醒时间（禁止再提醒）
                GatewayRequester.saveAlarmSetting(
                        "briveToPreviousAlarmTime",
                        "-1", phoneNumber);
            }
        }

    }


    /**
     * Only types 105 and 106 produce a message. Type 113 and any other type return -1 here. The
     * text shows the formatted number and lastDays, while the raw number is passed as the insert's
     * last argument.
     */
    public static long getBriveToMessage(Context context, int type, String number,
            String lastDays) {
        if (null == context) {
            return -1;
        }

        Resources res = context.getResources();
        int resId = -1;
        switch (type) {
        case 105:
            resId = R.string.secretary_msg11_virtual_number_trial_last_7_days;
            break;

        case 106:
            resId = R.string.secretary_msg11_virtual_number_calling_plan_last_days;
            break;
        }

        String formatNumber = PhoneNumbers.formatNumber(number);
        if (-1 != resId) {
            return ChatStore.insertMessage(context,
                    res.getString(resId, formatNumber, lastDays),
                    3,
                    0, type, number);
        }
        else {
            return -1;
        }
    }

    /**
     * First call only records the time. After that, each call at least one day after the last
     * recorded one bumps the count. Example: calls on days 0, 1, 2, 3, 4 and 5 give counts 0
     * through 5, so day 5 returns true. From then on count is at least 5 and the result is always
     * false. Calls less than a day apart change nothing.
     */
    public static boolean shouldSendDecoyTip(Context context) {
        boolean added = SettingPrefs.getBoolean2("SecretaryAddDecoy", context);
        if (added) {
            return false;
        }

        int count = SettingPrefs.getInt2("SecretaryCountForDecoy", context);
        if (count >= 5) {
            return false;
        }

        long previousTime = SettingPrefs.getLong2("SecretaryLastTime4Decoy", context);
        long currentTime = System.currentTimeMillis();
        if (0 == previousTime) {// first
            SettingPrefs.putLong2("SecretaryLastTime4Decoy", currentTime, context);
            return false;
        }
        else if (currentTime - previousTime >= 86400000L) {
            count++;
            Logger.error("slm",  "SECRETARY_COUNT_FOR_DECOY count=" + count);
            SettingPrefs.putLong2("SecretaryLastTime4Decoy", currentTime, context);
            SettingPrefs.putInt2("SecretaryCountForDecoy", count, context);

            if (count == 5) {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts every call, with no time spacing. Calls 1 to 9 return false and call 10 returns true.
     * After that the stored count stays at 10 and every later call returns false without writing.
     */
    public static boolean shouldNotifyReceiveMsg(Context context) {
        boolean setFriend = SettingPrefs.getBoolean2("SecretarySetFriendNotify", context);
        if (setFriend) {
            return false;
        }

        int count = SettingPrefs.getInt2("SecretaryReceiveMsgCnt", context);
        if (count >= 10) {
            return false;
        }
        else {
            count++;
            SettingPrefs.putInt2("SecretaryReceiveMsgCnt", count, context);
        }

        return (count == 10);
    }

    /**
     * Same counting as shouldNotifyReceiveMsg, with its own key and stop flag: true on exactly the
     * tenth call, false on every other call.
     */
    public static boolean shouldNotifySendMsg(Context context) {
        boolean set = SettingPrefs.getBoolean2("SecretarySecurityLevelChange", context);
        if (set) {
            return false;
        }

        int count = SettingPrefs.getInt2("SecretarySendMessageCount", context);
        if (count >= 10) {
            return false;
        }
        else {
            count++;
            SettingPrefs.putInt2("SecretarySendMessageCount", count, context);
        }

        return (count == 10);
    }

    /**
     * Same daily-step rule as shouldSendDecoyTip with a limit of 3. With calls on days 0, 1, 2 and
     * 3, day 3 returns true, and every call after that returns false.
     */
    public static boolean shouldVibrate(Context context) {
        boolean added = SettingPrefs.getBoolean2("SecretaryVibrated", context);
        if (added) {
            return false;
        }

        int count = SettingPrefs.getInt2("SecretaryCountForVibrate", context);
        if (count >= 3) {
            return false;
        }

        long previousTime = SettingPrefs.getLong2("SecretaryLastTime4Vibrate", context);
        long currentTime = System.currentTimeMillis();
        if (0 == previousTime) {// first
            SettingPrefs.putLong2("SecretaryLastTime4Vibrate", currentTime, context);
            return false;
        }
        else if (currentTime - previousTime >= 86400000L) {
            count++;
            Logger.error("slm",  "SECRETARY_COUNT_FOR_VIBRATE count=" + count);
            SettingPrefs.putLong2("SecretaryLastTime4Vibrate", currentTime, context);
            SettingPrefs.putInt2("SecretaryCountForVibrate", count, context);

            if (count == 3) {
                return true;
            }
        }

        return false;
    }

    /**
     * 2160000000 ms is 25 days. Every call after the first overwrites the stored time, so the gap
     * is measured between consecutive calls, not from the first login. A gap longer than that
     * schedules type 103 about 20 s later.
     */
    public static void sendLoginReminder(Context context) {
        if (context == null) {
            return;
        }

        long previousLoginTime = SettingPrefs.getLong2("SecretaryLastLoginTime", context);
        long currentTime = System.currentTimeMillis();
        if (0 == previousLoginTime) {// first
            SettingPrefs.putLong2("SecretaryLastLoginTime", currentTime, context);
            return;
        }
        else if (currentTime - previousLoginTime > 2160000000L) {
            scheduleAlarm(context, 103);
        }
        SettingPrefs.putLong2("SecretaryLastLoginTime", currentTime, context);
    }

    /**
     * Adds intentType * 2 ms to the delay. For example, type 101 with 172800000 fires at now +
     * 172800202 ms. The request code is the type and FLAG_UPDATE_CURRENT is used, so scheduling
     * the same type again replaces the pending alarm instead of adding another. There is no null
     * check on context.
     */
    public static void scheduleAlarmDelayed(Context context, int intentType, long delayTime) {
        Intent intent = new Intent("ACTION_SECRETARY");
        intent.putExtra("type", intentType);
        intent.setPackage(context.getPackageName());

        Logger.error("slm",  "addalarm type=" + intentType);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, intentType, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(System.currentTimeMillis() + delayTime + intentType * 2);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC,
                currentTime.getTimeInMillis(), pendingIntent);
    }

    /**
     * Only the listed number-related types are scheduled, each 20 s out. Any other type is dropped
     * silently.
     */
    public static void scheduleBriveToAlarm(Context context, int intentType,
            String phoneNumber,
            String daysText) {
        if (null == context) {
            return;
        }
        switch (intentType) {
        case 105:
        case 106:
        case 109:
        case 110:
        case 111:
        case 112:
        case 113:
            scheduleNumberAlarm(context, intentType, 20000L, phoneNumber, daysText);
            break;

        }
    }

    /**
     * Puts phoneNumber and lastDays into the intent for getBriveToMessage to format. It uses the
     * type as the request code with FLAG_ONE_SHOT, and RTC wall-clock time that does not wake the
     * device.
     */
    public static void scheduleNumberAlarm(Context context, int intentType, long delayTime,
            String phoneNumber, String dayText) {
        Intent intent = new Intent("ACTION_SECRETARY");
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", intentType);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("lastDays", dayText);
        Logger.error("slm",  "addalarm type=" + intentType + " phoneNumber = "
                + phoneNumber);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                intentType, intent, PendingIntent.FLAG_ONE_SHOT);
        long time = System.currentTimeMillis() + delayTime;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, time, pendingIntent);
    }

    /**
     * Gift names travel as intent extras and the broadcast fires once after delayTime.
     * sendGiftResultNotice uses 500 ms.
     */
    public static void scheduleGiftAlarm(Context context, int intentType, long delayTime,
            String giftName, String friendName) {
        Intent intent = new Intent("ACTION_SECRETARY");
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", intentType);
        intent.putExtra("giftName", giftName);
        intent.putExtra("friendName", friendName);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                intentType, intent, PendingIntent.FLAG_ONE_SHOT);
        long time = System.currentTimeMillis() + delayTime;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, time, pendingIntent);
    }
    
    /**
     * Schedules type 114 two seconds out only when the friend list has at least one entry.
     */
    public static void sendFriendPurchaseTip(Context context){
        AppState appState = AppState.getInstance();
        if(appState != null && appState.getFriends().size() > 0){
            scheduleAlarm(context, 114);
        }
    }
}
