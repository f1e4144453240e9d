/*
 * Static helpers for SIM, VoIP and private-number calls, SMS sending, opening in-app chats and
 * picking a country from network, SIM or locale. The permission-gated methods (callPhone,
 * callVoip, getPhoneNumber, dialTelviVex) act only when PermissionHelper.requestIfNeeded returns
 * true, and otherwise hand their arguments to a callback object; the dial and phone-number
 * callbacks call their method again. Every chat opener starts ChatListViewActivity with from=false
 * and a groupType: 0 for groups, 9 for SMS numbers, 10 for virtual numbers. Country lookups
 * re-read the raw country_code table on each call, and useSimCard is the only shared state.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingDatabase;
import app.countrycode.Country;
import app.perm.PermissionHelper;
import app.ui.country.PhoneNumbers;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.call.CallActivity;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;
import ws.cysano.sentry.R;

public class PhoneCallUtil {
    /**
     * Process-wide flag. dialTelviVex places a SIM call only when it is true, and
     * selectPhoneToUse passes it to the list screen.
     */
    public static boolean useSimCard;

    /**
     * ACTION_CALL dials at once without the dialer's confirmation, which is why CALL_PHONE is
     * requested first; when requestIfNeeded returns false nothing is dialled here and
     * ActivityActionListener receives the activity and number.
     */
    public static void callPhone(final Activity act, String phoneNumber) {
        String[] permissions = {Manifest.permission.CALL_PHONE};
        if (PermissionHelper.getInstance().requestIfNeeded("CallPhoneUtil", "phone", true, permissions, new ActivityActionListener(act, phoneNumber), act)) {
            Uri uri = Uri.parse("tel:" + phoneNumber);
            Intent it = new Intent(Intent.ACTION_CALL, uri);
            act.startActivity(it);
        }
    }

    /**
     * The button labels are crossed: the negative button shows yes and runs ActivityClickListener
     * with the number, and the positive button shows no and has no listener.
     */
    public static void showSimNumberDialog(final Activity act, final String phoneNumber) {
        CustomDialog dialog = new CustomDialog(act);
        dialog.setTitle(R.string.info);
        dialog.showMessageResource(R.string.contact_call_use_sim_number_tip);
        dialog.setNegativeButton(R.string.yes, new ActivityClickListener(act, phoneNumber));
        dialog.setPositiveButton(R.string.no, null);
        dialog.show();
    }

    /**
     * From API 19 the system SMS app opens via openSmsApp; below that the in-app SMS chat opens
     * with the number reduced by SmsNumberUtil.digitsOnly as groupId, and an empty result opens
     * nothing.
     */
    public static void openSmsChat(final Context context, String phoneNumber) {
        if (Build.VERSION.SDK_INT >= 19) {
            openSmsApp(context, phoneNumber);
        } else {
            String number = SmsNumberUtil.digitsOnly(phoneNumber);
            if (DateTextUtil.isEmpty(number)) {
                return;
            }
            Intent smsChatIntent = new Intent(context, ChatListViewActivity.class);
            smsChatIntent.putExtra("groupType", 9);
            smsChatIntent.putExtra("groupId", number);
            smsChatIntent.putExtra("from", false);
            context.startActivity(smsChatIntent);
        }
    }

    /**
     * Only SIM_STATE_READY gives true; absent, locked, unknown and every other state give false
     * and are logged.
     */
    public static boolean isSimReady(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        boolean result = true;
        switch (simState) {
            case TelephonyManager.SIM_STATE_READY:
                result = true;
                break;
            default:
                result = false;
                Logger.info("getSIMState", "state = " + telMgr.getSimState());
        }
        return result;
    }

    /**
     * Compares the stored phoneCode setting as text, so only exactly "1" or "86" match; "+86" or "
     * 86" do not.
     */
    public static boolean isChinaCode(Context context) {
        String phoneCode = SettingDatabase.getSetting("phoneCode", context);
        if (phoneCode.equals("1") || phoneCode.equals("86")) {
            return true;
        }
        return false;
    }

    /**
     * Sends directly through SmsManager with no app shown; only a delivery intent (action
     * SMS_DELIVERED, extra id) is attached, no sent-status intent.
     */
    public static void sendSms(String phoneNumber, String message, long friendId, Context context) {
        SmsManager smsM = SmsManager.getDefault();
        Intent deliverIntent = new Intent("SMS_DELIVERED");
        deliverIntent.putExtra("id", friendId);
        // The request code is derived from friendId (the callers pass the message's id), so the
        // delivery intent of an earlier send is kept and each one carries its own "id" extra.
        PendingIntent deliverPi = PendingIntent.getBroadcast(context, (int) (friendId ^ (friendId >>> 32)), deliverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Over 70 characters, the limit of one UCS-2 encoded SMS, the text is split by
        // divideMessage and each part is sent separately with the same delivery intent; a rejected
        // part is logged and the remaining parts are still sent.
        if (message.length() > 70) {
            ArrayList<String> divideContents = smsM.divideMessage(message);
            for (String text : divideContents) {
                try {
                    smsM.sendTextMessage(phoneNumber, null, text, deliverPi, null);
                } catch (IllegalArgumentException e) {
                    Logger.info("SmsManager", "send long sms msg FAILED!");
                }
            }
        } else {
            try {
                smsM.sendTextMessage(phoneNumber, null, message, deliverPi, null);
            } catch (IllegalArgumentException e) {
                Logger.info("SmsManager", "send short sms msg FAILED!");
            }
        }
    }

    /**
     * An empty number returns early; starting the compose screen can fail, for example with no SMS
     * app, and that is only logged.
     */
    public static void openSmsApp(Context context, String phoneNumber) {
        if (DateTextUtil.isEmpty(phoneNumber)) {
            return;
        }
        try {
            Uri uri = Uri.parse("smsto:" + phoneNumber);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            context.startActivity(it);
        } catch (Exception e) {
            Logger.error("sms", "exception:" + e.getCause());
        }
    }

    public static String getDomainName(Context context) {
        return SettingDatabase.getSetting("domainName", context);
    }

    /**
     * The address is normalized loosely for groupId and then formatted for display; numberId must
     * be a decimal long, or Long.parseLong throws NumberFormatException before anything starts.
     */
    public static void openVirtualChat(Context context, String tvAddress, String numberId, String numberName) {
        Intent virtualChatIntent = new Intent(context, ChatListViewActivity.class);
        virtualChatIntent.putExtra("from", false);
        virtualChatIntent.putExtra("groupType", 10);
        String groupId = PhoneNumbers.normalizeNumberLoose(tvAddress);
        virtualChatIntent.putExtra("groupId", groupId);
        virtualChatIntent.putExtra("myBriveTo", Long.parseLong(numberId));
        virtualChatIntent.putExtra("contactBriveToName", PhoneNumbers.formatNumber(groupId));
        context.startActivity(virtualChatIntent);
    }

    /**
     * Opens the SMS app prefilled with message through the sms_body extra; unlike openSmsApp the
     * number is not checked for emptiness, and failures are only logged.
     */
    public static void sendMessage(String phoneNumber, String message, Activity act) {
        String uriString = "smsto:" + phoneNumber;
        try {
            Uri uri = Uri.parse(uriString);
            Intent msgIntent = new Intent(Intent.ACTION_SENDTO, uri);
            msgIntent.putExtra("sms_body", message);
            act.startActivity(msgIntent);
        } catch (Exception e) {
            Logger.error("sendMessage", "exception:" + e.getCause());
        }
    }

    /**
     * Returns the first source that matches a table entry: network country ISO, then SIM country
     * ISO when the SIM is ready, then the locale's country, then CN for app language zh and US
     * otherwise. Unlike detectDefaultCountry, the last step can still return null when the table
     * lacks that code.
     */
    public static Country detectNetworkCountry(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = telMgr.getNetworkCountryIso();
        Country country;
        if (!DateTextUtil.isEmpty(countryCode)) {
            country = findCountryByIso(context, countryCode);
            if (country != null) {
                return country;
            }
        }

        if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
            countryCode = telMgr.getSimCountryIso();
            country = findCountryByIso(context, countryCode);
            if (country != null) {
                return country;
            }
        }

        Configuration config = context.getResources().getConfiguration();
        String cCountry = config.locale.getCountry();
        if (!DateTextUtil.isEmpty(cCountry)) {
            country = findCountryByIso(context, cCountry);
            if (country != null) {
                return country;
            }
        }

        if ("zh".equals(ActivityStateUtil.getLanguage())) {
            country = findCountryByIso(context, "CN");
        } else {
            country = findCountryByIso(context, "US");
        }
        return country;
    }

    /**
     * Numbers are joined with semicolons and the trailing one is cut, e.g. ["111", "222"] gives
     * smsto:111;222. An empty list leaves "smsto:", which the cut turns into "smsto".
     */
    public static void sendGroupSms(Context context, List<String> phones, String msg) {
        StringBuffer uriPart = new StringBuffer();
        uriPart.append("smsto:");
        for (String str : phones) {
            uriPart.append(str);
            uriPart.append(";");
        }
        String uriString = uriPart.toString();
        Uri uri = Uri.parse(uriString.substring(0, uriString.length() - 1));
        Intent msgIntent = new Intent(Intent.ACTION_SENDTO, uri);
        msgIntent.putExtra("sms_body", msg);
        context.startActivity(msgIntent);
    }

    /**
     * A null friend does nothing; otherwise CallActivity starts once READ_EXTERNAL_STORAGE and
     * RECORD_AUDIO are granted, and when requestIfNeeded returns false FriendActionListener holds
     * the arguments.
     */
    public static void callVoip(final Activity activity, final Friend friend, final String name) {
        if (friend == null) {
            return;
        }
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        if (PermissionHelper.getInstance().requestIfNeeded("CallVoipPhoneUtil", "microphone", true, permissions, new FriendActionListener(activity, friend, name), activity)) {
            Intent intent = new Intent(activity, CallActivity.class);
            // NEW_TASK puts the call screen in its own task, and EXCLUDE_FROM_RECENTS keeps that
            // task out of the recent apps list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("friend", friend);
            intent.putExtra("name", name);

            intent.putExtra("friendKId", friend.kID);
            activity.startActivity(intent);
        }
    }

    public static void openGroupChat(Context context, long groupId) {
        Intent i = new Intent(context, ChatListViewActivity.class);
        i.putExtra("groupType", 0);
        i.putExtra("groupId", groupId + "");
        i.putExtra("from", false);
        context.startActivity(i);
    }

    /**
     * Unlike openVirtualChat, the address goes through normalizeNumber rather than the loose form,
     * and friendName is shown instead of the formatted number; briveToId must parse as a long.
     */
    public static void openVirtualChatWithName(Context context, String tvAddress, String briveToId,
                                               String friendName) {
        Intent virtualChatIntent = new Intent(context, ChatListViewActivity.class);
        virtualChatIntent.putExtra("from", false);
        virtualChatIntent.putExtra("groupType", 10);
        String groupId = PhoneNumbers.normalizeNumber(tvAddress);
        virtualChatIntent.putExtra("groupId", groupId);
        virtualChatIntent.putExtra("myBriveTo", Long.parseLong(briveToId));
        virtualChatIntent.putExtra("contactBriveToName", friendName);
        context.startActivity(virtualChatIntent);
    }

    /**
     * Same split as openSmsChat, carrying message: from API 19 as sendMessage's sms_body, below it
     * as the inviteString extra of the in-app SMS chat.
     */
    public static void openChat(Activity activity, String phoneNumber, String message) {
        if (Build.VERSION.SDK_INT >= 19) {
            sendMessage(phoneNumber, message, activity);
        } else {
            String number = SmsNumberUtil.digitsOnly(phoneNumber);
            if (DateTextUtil.isEmpty(number)) {
                return;
            }
            Intent smsChatIntent = new Intent(activity, ChatListViewActivity.class);
            smsChatIntent.putExtra("groupType", 9);
            smsChatIntent.putExtra("groupId", number);
            smsChatIntent.putExtra("from", false);
            smsChatIntent.putExtra("inviteString", message);
            activity.startActivity(smsChatIntent);
        }
    }

    /**
     * Numbers PhoneNumbers.isLocalNumber accepts get a list of the phone beans stored under
     * request: one or more opens the picker for a result with requestCode code, and none falls
     * back to SmsFallbackUtil.sendSms. Other numbers get a dialog whose yes button, again in the
     * negative slot, opens the SMS chat through SmsChatClickListener.
     */
    public static void selectPhoneToUse(int request, String from, int code, String number, Activity activity) {
        boolean sameCountry = PhoneNumbers.isLocalNumber(number);
        if (sameCountry) {
            ArrayList<PhoneBean> phoneBeans = TelviVexTableOperation.getPhoneBeans("" + request, "query_text");
            int size = phoneBeans.size();
            if (size >= 1) {
                Intent phoneListIntent = new Intent(activity, PrivatePhoneNumberSelectToUseActivity.class);
                phoneListIntent.putExtra("from", from);
                phoneListIntent.putExtra("title", "query_text");
                phoneListIntent.putParcelableArrayListExtra("phone_list", phoneBeans);
                phoneListIntent.putExtra("is_show_sim", PhoneCallUtil.useSimCard); // 是否已将sim卡纳入列表
                activity.startActivityForResult(phoneListIntent, code);
            } else if (size == 0) {
                SmsFallbackUtil.sendSms(activity, number);
            }
        } else {
            CustomDialog dialog = new CustomDialog(activity);
            dialog.setTitle(R.string.info);
            dialog.showMessageResource(R.string.contact_send_sms_use_sim_number_tip);
            dialog.setNegativeButton(R.string.yes, new SmsChatClickListener(activity, number));
            dialog.setPositiveButton(R.string.no, null);
            dialog.show();
        }
    }

    /**
     * Same chain as detectNetworkCountry without the network ISO step. If the table has no CN or
     * US entry, a bare Country is built from the code, so this never returns null, which
     * getCountryIso relies on when it reads domainName.
     */
    public static Country detectDefaultCountry(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String countryCode = telMgr.getSimCountryIso();
            Country country = findCountryByIso(context, countryCode);
            if (country != null) {
                return country;
            }
        }

        Configuration config = context.getResources().getConfiguration();
        String cCountry = config.locale.getCountry();
        if (!DateTextUtil.isEmpty(cCountry)) {
            Country country;
            country = findCountryByIso(context, cCountry);
            if (country != null) {
                return country;
            }
        }

        Country country;
        if ("zh".equals(ActivityStateUtil.getLanguage())) {
            country = findCountryByIso(context, "CN");
            if (country == null) {
                country = new Country("CN");
            }
        } else {
            country = findCountryByIso(context, "US");
            if (country == null) {
                country = new Country("US");
            }
        }
        return country;
    }

    /**
     * Returns the first entry whose domainName equals iso upper-cased, e.g. "us" matches "US"; a
     * null iso, a null parse result or no match gives null.
     */
    public static Country findCountryByIso(Context context, String iso) {
        InputStream is = context.getResources().openRawResource(R.raw.country_code);
        List<Country> countries = CountryCodeParser.parse(is);
        if (countries == null || iso == null) {
            return null;
        }
        for (Country country : countries) {
            iso = iso.toUpperCase();
            if (iso.equals(country.domainName)) {
                return country;
            }
        }
        return null;
    }

    /**
     * Returns the englishName of the first entry whose id equals code; code 0, a null parse result
     * or no match gives an empty string.
     */
    public static String findIsoByCode(Context context, int code) {
        InputStream is = context.getResources().openRawResource(R.raw.country_code);
        List<Country> countries = CountryCodeParser.parse(is);
        if (countries == null || code == 0) {
            return "";
        }
        for (Country country : countries) {
            if (country.id == code) {
                return country.englishName;
            }
        }
        return "";
    }

    /**
     * When requestIfNeeded returns false this returns "" at once, and
     * PhoneNumberPermissionCallback later calls it again without using the result. getLine1Number
     * can be null or empty when the SIM does not store the number.
     */
    public static String getPhoneNumber(Activity act) {
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        if (!PermissionHelper.getInstance().requestIfNeeded("GetPhoneNumberPhoneUtil", "phone", true, permissions, new PhoneNumberPermissionCallback(act), act)) {
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getLine1Number();
    }

    /**
     * Once RECORD_AUDIO and READ_EXTERNAL_STORAGE are granted, a bean with filterString
     * "is_show_sim" takes the SIM path: a normal callPhone when useSimCard is true, else a toast.
     * Any other bean needs a working network, then opens PrivateCallActivity with the number split
     * into a country code and a local part. When requestIfNeeded returns false,
     * PrivateDialPermissionCallback later repeats this call with the same arguments.
     */
    public static void dialTelviVex(PhoneBean phoneBean, Activity act, String phoneNumber) {
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (PermissionHelper.getInstance().requestIfNeeded("PrivateDailPhoneUtil", "microphone", true, permissions, new PrivateDialPermissionCallback(phoneBean, act, phoneNumber), act)) {
            if (!DateTextUtil.isEmpty(phoneBean.filterString) && phoneBean.filterString.equals("is_show_sim")) {
                if (useSimCard) {
                    callPhone(act, phoneNumber);
                } else {
                    Toast.makeText(act, R.string.contactsdetailshow_activity_unuse_SIM, Toast.LENGTH_SHORT).show();
                }
            } else {
                // A true result from TelviVexUtils.checkNetworkError ends the dial before the call
                // screen is built.
                if (TelviVexUtils.checkNetworkError(act)) {
                    return;
                }
                Intent intent = new Intent(act, PrivateCallActivity.class);
                // Fixed prefixes are tried in order and stripped, with "86" kept as the code for
                // the first two; e.g. "+15551234" gives code "1" and "5551234", and "8613800"
                // gives "86" and "13800".
                String targetCountryCode = "86";
                if (phoneNumber.startsWith("86")) {
                    phoneNumber = phoneNumber.substring(2, phoneNumber.length()).trim();
                } else if (phoneNumber.startsWith("+86")) {
                    phoneNumber = phoneNumber.substring(3, phoneNumber.length()).trim();
                } else if (phoneNumber.startsWith("+1")) {
                    targetCountryCode = "1";
                    phoneNumber = phoneNumber.substring(2, phoneNumber.length()).trim();
                } else if (phoneNumber.startsWith("44")) {
                    targetCountryCode = "44";
                    phoneNumber = phoneNumber.substring(2, phoneNumber.length()).trim();
                } else if (phoneNumber.startsWith("52")) {
                    targetCountryCode = "52";
                    phoneNumber = phoneNumber.substring(2, phoneNumber.length()).trim();
                } else if (phoneNumber.startsWith("31")) {
                    targetCountryCode = "31";
                    phoneNumber = phoneNumber.substring(2, phoneNumber.length()).trim();
                } else if (phoneNumber.startsWith("34")) {
                    targetCountryCode = "34";
                    phoneNumber = phoneNumber.substring(2, phoneNumber.length()).trim();
                } else if (phoneNumber.startsWith("46")) {
                    targetCountryCode = "46";
                    phoneNumber = phoneNumber.substring(2, phoneNumber.length()).trim();
                } else {
                    // A code from getRegionCode, or else the bean's own code as text, is stripped
                    // only when the number starts with it, e.g. code "49" turns "4930123" into
                    // "30123".
                    targetCountryCode = PhoneNumbers.getRegionCode(phoneNumber);
                    if (DateTextUtil.isEmpty(targetCountryCode)) {
                        targetCountryCode = "" + phoneBean.countryCode;
                    }
                    if (phoneNumber.startsWith(targetCountryCode)) {
                        phoneNumber = phoneNumber.substring(targetCountryCode.length(), phoneNumber.length()).trim();
                    }
                }

                // Shows an error toast and stops in two cases: the bean's country is special and
                // the target code differs from it, or the bean's country is not special but the
                // target's is. A non-numeric targetCountryCode makes Integer.valueOf throw
                // NumberFormatException.
                if (PhoneNumbers.isSpecialCountry(phoneBean.countryCode) && phoneBean.countryCode != Integer.valueOf(targetCountryCode)
                        || !PhoneNumbers.isSpecialCountry(phoneBean.countryCode) && PhoneNumbers.isSpecialCountry(Integer.valueOf(targetCountryCode))) {
                    Toast.makeText(act, R.string.contact_phone_number_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The code is put back in front without a plus, e.g. "1" + "5551234" gives
                // "15551234", and the bean's own code and number go as separate extras.
                intent.putExtra("phoneNumber", targetCountryCode + phoneNumber);
                intent.putExtra("targetCountryCode", targetCountryCode);
                intent.putExtra("localCountryCode", String.valueOf(phoneBean.countryCode));
                intent.putExtra("localNumber", phoneBean.phoneNumber);
                act.startActivity(intent);
            }
        }
    }

    /** Calls the number through the user's private number callBackNumber. An unknown private number does nothing. */
    public static void callBack(Activity act, String phoneNumber, String callBackNumber, String name) {
        PhoneBean phoneBean = TelviVexTableOperation.getPhoneBean("" + AppState.getInstance().getUserId(), callBackNumber);
        if (phoneBean != null) {
            dialTelviVex(phoneBean, act, phoneNumber);
        }
    }

    /** The ISO code (e.g. "CN") of the country detectDefaultCountry finds. */
    public static String getCountryIso(Context context) {
        return detectDefaultCountry(context).domainName;
    }

    /** The contacts can be read: READ_CONTACTS is granted. */
    public static boolean isContactsEnabled(Context context) {
        return !PermissionHelper.isPermissionDenied(context, Manifest.permission.READ_CONTACTS);
    }
}
