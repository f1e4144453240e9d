/*
 * Turns incoming push payloads into Android status-bar notifications, choosing text, sound,
 * vibration and click target from the push's msgType string. showNotification is the single entry
 * path. It first drops pushes through activation, installed-package, duplicate and AppState
 * checks, then decodes call payloads into the shared AppState pendingAction and cache, then picks
 * a NotifySetting per sender, group or number and builds the notification. Ticker text comes from
 * buildPushText through getTickerText unless a setting supplies its own text, and tones come from
 * getRingtoneUri or getRingtoneUriById. The static notificationManager, notificationId and
 * pushFilters are shared by all calls, and cancelLast relies on notificationId as the last
 * showNotification left it.
 */
package k.a.a.h.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import app.telvivex.db.FriendDbHelper;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.trial.model.CallDetail;
import app.trial.model.BillingRecord;
import app.trial.model.ClientState;
import app.core.AppState;
import app.core.call.CallRecord;
import app.countrycode.CallCache;
import app.countrycode.CallStateFlags;
import app.settings.NotifySetting;
import app.settings.NotificationSettings;
import app.settings.SecuritySettings;
import app.telvivex.MessageEncoder;
import app.pstn.call.PstnCallSender;
import app.media.profile.ResultInfo;
import app.broadcast.BroadcastActions;
import app.ui.country.BriveToCodec;
import app.ui.country.PhoneNumbers;
import sms.meta.SmsMetaParser;
import app.premium.analytics.PremiumFeatureTypes;
import app.util.ActivityStateUtil;
import app.util.ActivationUtil;
import app.util.AppInstalledUtil;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.Logger;
import app.util.NotificationBuilderFactory;
import app.util.TelviVexUtils;
import app.util.VibratorUtils;
import k.a.a.h.u.player.VoiceMailInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.chat.secretary.ServerSecretaryActivity;
import ws.cysano.sentry.R;

/**
 * Every member is static, so all state lives across calls in the class itself rather than in
 * instances.
 */
public class AppNotifier {

    /**
     * Maps "msgType:<type>_<kexinId>" to the wall-clock millis of the last accepted push with that
     * key; in this class only isDuplicatePush reads or writes it, and entries are overwritten
     * rather than removed.
     */
    public static HashMap<String, Long> pushFilters = new HashMap<>();
    /**
     * Created lazily by showNotification and the cancel helpers, or eagerly by init; once set,
     * every later call reuses it.
     */
    public static NotificationManager notificationManager;
    /**
     * Id of the most recent notification attempt, starting at 1; showNotification sets it from
     * kexinId before deciding whether to post, and cancelLast cancels whatever it holds.
     */
    public static int notificationId = 1;

    /**
     * msgType selects the branch; kexinId is the sender or target key, the notification id source
     * and a click-intent extra; meta is a payload whose JSON shape depends on msgType; locKey and
     * pushContent are read only for type 181; template is compared with the two new-device login
     * texts for type 1. Each filter below returns early, and no notification is posted after such
     * a return.
     */
    public static void showNotification(
            Context context,
            String msgType,
            String kexinId,
            String meta,
            String locKey,
            String pushContent,
            String template
    ) {
        Logger.info(
                "showNotification",
                "msgType:" + msgType + ",pushContent:" + pushContent + ",kexinId:" + kexinId + ",locKey:" + locKey + ",template:" + template);

        // Nothing is shown before activation; this runs before any use of msgType, so a null
        // msgType is tolerated only here and in the vault branch.
        if (!ActivationUtil.isActivated(context)) {
            Logger.info("PushNotification", "AppSwitcher.hasActivated is false");
            return;
        }

        // In the vault package only type 181 does anything: its text, if any, goes to
        // showSecretaryPush instead of a notification, and every type returns here.
        if (AppInstalledUtil.isVaultPackage(context)) {
            if (msgType != null && msgType.equals("181")) {
                String activatedText;

                // getAccountActivatedText gives text only for locKey "EB1" and null otherwise; a
                // non-empty pushContent then overrides whatever it gave.
                if (!DateTextUtil.isEmpty(locKey)) {
                    activatedText = getAccountActivatedText(context, locKey);
                } else {
                    activatedText = "";
                }

                if (!DateTextUtil.isEmpty(pushContent)) {
                    activatedText = pushContent;
                }

                if (!DateTextUtil.isEmpty(activatedText)) {
                    showSecretaryPush(activatedText, context);
                }
            }
            return;
        } else if (AppInstalledUtil.isCysaNoPackage(context) && !AppState.isEnabled) {
            Logger.info("PushNotification", "I am in dataMigrating, can not acceptPushNotification, skip receive msgType:" + msgType);
            return;
        } else if (AppInstalledUtil.isCysaNoPackage(context) && AppInstalledUtil.isCmnInstalled(context)
                && AppInstalledUtil.hasSuperPassword(context)) {
            Logger.info("PushNotification", "I am cysano, data has migrate to cmn,and has installed cmn app, skip receive msgType:"
                    + msgType);
            return;
        }

        // block duplicated push
        if (msgType.equals("18")) {
            // From here msgType must be non-null. Type 18 pushes repeating the same kexinId within
            // 20 seconds are dropped.
            if (isDuplicatePush(msgType, kexinId)) return;
        } else if (msgType.equals("1") && !template.equals("Your CysaNo account was accessed from a new device.")
                && !template.equals("您在新设备上登陆了CoverMe。")) {
            // Ordinary type 1 pushes use the same 20 second filter; the two new-device login
            // templates skip it, so repeated login alerts are not suppressed. template must be
            // non-null for type 1.
            if (isDuplicatePush(msgType, kexinId)) return;
        } else if (msgType.equals("181") && "notifyCN".equalsIgnoreCase(locKey)) {
            // A 181 push whose locKey is "notifyCN" in any letter case only records
            // needNoticeUpdateForChineseKey and shows nothing.
            SettingDatabase.saveSetting(SettingPrefs.needNoticeUpdateForChineseKey, true, context);
            return;
        }

        // Type 18 continues only when meta is a JSON array whose first element is the number 0;
        // for example "[0]" goes on, while "[42]", a null meta or malformed JSON all return.
        if (msgType.equals("18")) {
            if (meta == null) {
                Logger.debug("PushNotification", "skip showNotification");
                return;
            }
            try {
                final JSONArray dataArray = new JSONArray(meta);
                long mediaId = dataArray.getLong(0);
                if (mediaId != 0) {
                    Logger.debug("PushNotification", "skip showNotification");
                    return;
                }
            } catch (JSONException e) {
                Logger.debug("PushNotification", "skip showNotification");
                return;
            }
        }

        Logger.debug("PushNotification", "showNotification");

        // AppState is a shared singleton; the check reads its isBusy, state and isVerified fields
        // plus the account's deactivation status for this context.
        AppState service = AppState.getInstance();
        boolean deactive = service.getAccount().isDeactivated(context);
        // Any one of the four conditions aborts; for example state 2 alone is enough even with
        // isBusy false.
        if (service.isBusy == true
                || service.state == 2
                || service.isVerified == true
                || deactive) {
            Logger.debug("PushNotification",
                    "abort showNotification : isOnline=" + service.isBusy + " connectStatus=" + service.state
                            + " inRegisting=" + service.isVerified + " deactive=" + deactive);
            return;
        }

        // A fresh NotificationSettings is made per push; needNotification and
        // getNotificationSetting take a key and an integer category chosen per msgType below.
        NotificationSettings notifySettings = new NotificationSettings();

        // For call pushes, meta must be a JSON object with a URL-safe, unwrapped Base64 "info"
        // field and an integer "k1"; any parse or decode failure returns before AppState is
        // touched.
        if (msgType.equals("252") || msgType.equals("250") || msgType.equals("254")) {
            JSONObject jsonObj;
            byte[] info = null;
            int subType = 0;
            String msgTypeText = msgType;
            try {
                jsonObj = new JSONObject(meta);
                String infoStr = jsonObj.getString("info");
                info = Base64.decode(infoStr, Base64.URL_SAFE | Base64.NO_WRAP);
                subType = jsonObj.getInt("k1");
            } catch (Exception e) {
                Logger.info("PSTN push call", "get meta failed!");
                e.printStackTrace();
                return;
            }

            // 254 wraps a PSTN call; map it onto 252 (incoming) or 250 (missed)
            if (msgType.equals("254")) {
                // For 254, k1 picks the mapped type: 8 defers to the optional "st" field (0 or 1
                // give 252, 6 gives 250), 595 gives 252 and 596 gives 250. Any other value keeps
                // "254", which takes the decodeCallDetail path below and later reaches the default
                // branch, where buildPushText has no text for it, so nothing is shown.
                if (subType == 8) {
                    int st = 0;
                    try {
                        st = jsonObj.getInt("st");
                    } catch (Exception e) {
                        // "st" is optional, keep 0
                    }
                    Logger.info("Push", "start convert 254 msg->container(8), subType:" + st);
                    if (st == 1 || st == 0) {
                        msgTypeText = "252";
                    } else if (st == 6) {
                        msgTypeText = "250";
                    } else {
                        Logger.error("OnPSTNCallMessageIn", "Dont handle 254 msg->container(8) subType:"
                                + st);
                    }
                } else if (subType == 595) {
                    msgTypeText = "252";
                } else if (subType == 596) {
                    msgTypeText = "250";
                } else {
                    Logger.warn("OnPSTNCallMessageIn", "Dont handle 254 msg subType:" + msgType);
                }
            }

            // The 252 path decodes a BillingRecord, resets pendingAction, hands the call to
            // PstnCallSender and stores the raw push as a CallCache in AppState.cache. When the
            // app is in the foreground outside the cmn package it only broadcasts
            // actionSigninIncomingPushCall and posts nothing.
            if (msgTypeText.equals("252")) {
                if (info == null) return;
                MessageEncoder messageEncoder = new MessageEncoder();
                BillingRecord callingInfo = messageEncoder.decodeBilling(info);
                AppState.getInstance().pendingAction = new ClientState();
                new PstnCallSender().handleInboundCall(callingInfo);
                CallCache cache = new CallCache(msgTypeText, kexinId, meta, true);
                AppState.getInstance().cache = cache;
                if (ActivityStateUtil.isAppForeground(context) && !AppInstalledUtil.isCmnPackage(context)) {
                    Logger.debug("PushNotification", "app foreground, not cmn, private call in");
                    BroadcastActions.sendBroadcast(BroadcastActions.actionSigninIncomingPushCall, context);
                    return;
                }
            } else {
                // Every non-252 value lands here, which means 250 and an unmapped 254. A
                // CallDetail is decoded, the pendingAction fields that buildPushText formats are
                // filled from it, and the cache is cleared.
                MessageEncoder messageEncoder = new MessageEncoder();
                CallDetail callDetail = messageEncoder.decodeCallDetail(info);
                AppState.getInstance().pendingAction = new ClientState();
                AppState.getInstance().pendingAction.height = 2;
                // label holds the rate field as a decimal string, and shortCode holds its country
                // code from the Jucore phone number parser; when the lookup gives 0 both times,
                // shortCode falls back to 1.
                AppState.getInstance().pendingAction.label = String.valueOf(callDetail.rate);
                AppState.getInstance().pendingAction.shortCode =
                        Jucore.getInstance().getPhoneNumberParser().GetCountryCode(AppState.getInstance().pendingAction
                                .label);

                if (AppState.getInstance().pendingAction.shortCode == 0) {
                    AppState.getInstance().pendingAction.shortCode =
                            Jucore.getInstance().getPhoneNumberParser().GetCountryCode(
                                    AppState.getInstance().pendingAction.label);

                    if (AppState.getInstance().pendingAction.shortCode == 0) {
                        AppState.getInstance().pendingAction.shortCode = 1;
                    }
                }

                // Values below 10000000000 get 10000000000 added before use as a number string;
                // for example 5551234567 becomes 15551234567, while 12345678901 is left as is. The
                // result becomes token, and its country code becomes flags, which likewise
                // defaults to 1.
                if (callDetail.balance < 10000000000L) {
                    callDetail.balance = callDetail.balance + 10000000000L;
                }

                AppState.getInstance().pendingAction.token = String.valueOf(callDetail.balance);
                AppState.getInstance().pendingAction.flags =
                        Jucore.getInstance().getPhoneNumberParser().GetCountryCode(AppState.getInstance().pendingAction
                                .token);

                if (AppState.getInstance().pendingAction.flags == 0) {
                    AppState.getInstance().pendingAction.flags =
                            Jucore.getInstance().getPhoneNumberParser().GetCountryCode(
                                    AppState.getInstance().pendingAction.token);

                    if (AppState.getInstance().pendingAction.flags == 0) {
                        AppState.getInstance().pendingAction.flags = 1;
                    }
                }

                AppState.getInstance().cache = null;
            }
            // From here msgType holds the mapped type, so a 254 push is treated as 252 or 250 in
            // every later branch, including the msgType extra of the click intent.
            msgType = msgTypeText;
        } else if (msgType.equals("6")) {
            // Type 6 stores the raw push in AppState.cache, while type 7 clears it.
            CallCache cache = new CallCache(msgType, kexinId, meta, true);
            AppState.getInstance().cache = cache;
        } else if (msgType.equals("7")) {
            AppState.getInstance().cache = null;
        }

        if (notificationManager == null) {
            // Obtained from the passed context itself, whereas the cancel helpers use its
            // application context.
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Notification.Builder builder = new NotificationBuilderFactory(context).createBuilder();
        builder.setLights(0xFF00FF00, 1000, 500);
        // setDefaults replaces the defaults field, so later calls that pass DEFAULT_SOUND |
        // DEFAULT_LIGHTS supersede this lights-only default.
        builder.setDefaults(Notification.DEFAULT_LIGHTS);

        boolean hideMode = SecuritySettings.isHideMode(context);
        // Hide mode outside the cmn package uses a blank small icon and, further down, a null
        // content title; otherwise Lollipop and later get the white icon.
        if (hideMode && !AppInstalledUtil.isCmnPackage(context)) {
            builder.setSmallIcon(R.drawable.welcome_blank_icon32);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.welcome_white_icon32);
            } else {
                builder.setSmallIcon(R.drawable.welcome_icon32);
            }
        }
        builder.setWhen(System.currentTimeMillis());

        try {
            // The kexinId digits become the id, so "12345" gives 12345. A value beyond the int
            // range keeps only its low 32 bits, so 4294967297 gives 1, and null or non-numeric
            // input gives 1001. This runs before any branch can return, so notificationId may name
            // a notification that is never posted.
            notificationId = (int) Long.parseLong(kexinId);
        } catch (Exception e) {
            notificationId = 1001;
        }

        NotifySetting setting = null;
        // Every post carries FLAG_SHOW_LIGHTS; only the 252 custom-tone path adds FLAG_INSISTENT,
        // and FLAG_AUTO_CANCEL is added for all types just before posting.
        int notifyFlag = Notification.FLAG_SHOW_LIGHTS;
        String tickerText = null;
        // Read once; isVibrateMode decides between the default sound and a custom tone for types
        // 252 and 6, and between the two vibration calls after posting.
        CallStateFlags env = AppState.getInstance().getSettings();
        if (msgType.equals("252")) {

            // buildPushText dereferences pendingAction for 252 and 250, so a null one returns
            // here.
            if (AppState.getInstance().pendingAction == null) return;

            // Category 8 is keyed by the number held in label; when needNotification is false the
            // push is dropped.
            if (notifySettings.needNotification(AppState.getInstance().pendingAction.label, 8)) {
                setting = notifySettings.getNotificationSetting(AppState.getInstance().pendingAction.label, 8);

                // This pattern repeats in most branches. With no setting the default text is used.
                // A setting whose text is null or "default" in any letter case also gets the
                // default text and is marked usesDefaultText, which later lets the cmn package
                // swap in its generic text.
                if (setting == null) {
                    tickerText = getTickerText(context, msgType, kexinId);
                } else {
                    tickerText = setting.inviteText;

                    if (tickerText == null || tickerText.equalsIgnoreCase("default")) {
                        tickerText = getTickerText(context, msgType, kexinId);
                        setting.usesDefaultText = true;
                    }

                    // setting.soundName must be non-null here, and "off" keeps only lights. In
                    // vibrate mode the default sound is used, and the cmn package sets no sound.
                    // Otherwise the named tone plays insistently, repeating until the notification
                    // is canceled or the shade is opened.
                    if (!(setting.soundName.equals("off"))) {
                        if (env.isVibrateMode()) {
                            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                        } else if (AppInstalledUtil.isCmnPackage(context)) {
                            //cmn ignore sound
                        } else {
                            builder.setSound(getRingtoneUri(context, setting.soundName));
                            notifyFlag = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_INSISTENT;
                        }
                    }
                }
            } else {
                Logger.info("PushNotification", "ignore pstn invitation notify");
                return;
            }
        } else if (msgType.equals("250")) {

            if (AppState.getInstance().pendingAction == null) return;

            // Type 250 uses category 9 with missedText. Unless soundName is "off" it plays
            // setting.soundId through getRingtoneUriById, so a soundId of 0 gives the system
            // default tone.
            if (notifySettings.needNotification(AppState.getInstance().pendingAction.label, 9)) {
                setting = notifySettings.getNotificationSetting(AppState.getInstance().pendingAction.label, 9);

                if (setting == null) {
                    tickerText = getTickerText(context, msgType, kexinId);
                } else {
                    tickerText = setting.missedText;

                    if (tickerText == null || tickerText.equalsIgnoreCase("default")) {
                        tickerText = getTickerText(context, msgType, kexinId);
                        setting.usesDefaultText = true;
                    }

                    if (!(setting.soundName.equals("off"))) {
                        builder.setSound(getRingtoneUriById(context, setting.soundId));
                    }
                }
            } else {
                Logger.info("PushNotification", "ignore pstn missed call notify");
                return;
            }
        } else if (msgType.equals("6")) {
            // Type 6 uses category 3 keyed by kexinId with inviteText; it adds the default sound
            // only in vibrate mode and never sets a custom tone.
            if (notifySettings.needNotification(kexinId, 3)) {
                setting = notifySettings.getNotificationSetting(kexinId, 3);
                if (setting == null) {
                    tickerText = getTickerText(context, msgType, kexinId);
                } else {
                    tickerText = setting.inviteText;

                    if (tickerText == null || tickerText.equalsIgnoreCase("default")) {
                        tickerText = getTickerText(context, msgType, kexinId);
                        setting.usesDefaultText = true;
                    }

                    if (!(setting.soundName.equals("off"))) {
                        if (env.isVibrateMode()) {
                            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                        }
                    }
                }
            } else {
                Logger.info("PushNotification", "ignore invitation notify");
                return;
            }
        } else if (msgType.equals("7")) {
            // Type 7 mirrors 250 but uses category 5 keyed by kexinId.
            if (notifySettings.needNotification(kexinId, 5)) {
                setting = notifySettings.getNotificationSetting(kexinId, 5);
                if (setting == null) {
                    tickerText = getTickerText(context, msgType, kexinId);
                } else {
                    tickerText = setting.missedText;

                    if (tickerText == null || tickerText.equalsIgnoreCase("default")) {
                        tickerText = getTickerText(context, msgType, kexinId);
                        setting.usesDefaultText = true;
                    }

                    if (!(setting.soundName.equals("off"))) {
                        builder.setSound(getRingtoneUriById(context, setting.soundId));
                    }
                }
            } else {
                Logger.info("PushNotification", "ignore missed call notify");
                return;
            }
        } else if (msgType.equals("253")) {
            // For type 253 the settings key is the target number decoded from the parsed meta's
            // info field, not kexinId, while the ticker text still uses kexinId.
            SmsMetaParser smsMetaParser = new SmsMetaParser(meta);
            BriveToCodec codec = new BriveToCodec();
            String briveTo = codec.decodeDetail(smsMetaParser.info, true).getTargetNumber();
            if (notifySettings.needNotification(briveTo, 7)) {
                setting = notifySettings.getNotificationSetting(briveTo, 7);
                if (setting == null) {
                    tickerText = getTickerText(context, msgType, kexinId);
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                } else {
                    tickerText = setting.messageText;

                    if (tickerText == null || tickerText.equalsIgnoreCase("default")) {
                        tickerText = getTickerText(context, msgType, kexinId);
                        setting.usesDefaultText = true;
                    }

                    // A soundId of 0 sets no tone, so only the initial lights-only defaults apply.
                    if (setting.soundId != 0) {
                        builder.setSound(getRingtoneUriById(context, setting.soundId));
                    }
                }
            } else {
                Logger.info("PushNotification", "ignore private msg notify");
                return;
            }
        } else if ("249".equals(msgType)) {
            // For type 249 the setting is looked up in category 7 by the voicemail's sender
            // number. kexinId is then replaced by the formatted recipient number, which feeds the
            // ticker text and the click intent but not notificationId, already computed.
            ResultInfo resultInfo = new ResultInfo(meta);
            BriveToCodec briveToCodec = new BriveToCodec();
            VoiceMailInfo voiceMailInfo = briveToCodec.decodeRecord(resultInfo.info);
            String fromPhoneNum = voiceMailInfo.getFromPhoneNum();
            String toPhoneNum = voiceMailInfo.getToPhoneNum();
            if (notifySettings.needNotification(fromPhoneNum, 7)) {
                setting = notifySettings.getNotificationSetting(fromPhoneNum, 7);
                kexinId = PhoneNumbers.formatNumber(toPhoneNum);
                if (setting == null) {
                    tickerText = getTickerText(context, msgType, kexinId);
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                } else {
                    tickerText = setting.messageText;

                    if (tickerText == null || tickerText.equalsIgnoreCase("default")) {
                        tickerText = getTickerText(context, msgType, kexinId);
                        setting.usesDefaultText = true;
                    }

                    if (setting.soundId != 0) {
                        builder.setSound(getRingtoneUriById(context, setting.soundId));
                    }
                }
            } else {
                Logger.info("PushNotification", "ignore private voice mail msg notify");
                return;
            }
        } else if (msgType.equals("1") && (template.equals("Your CysaNo account was accessed from a new device.") ||
                template.equals("您在新设备上登陆了CoverMe。"))) {
            // The two login templates get a fixed localized text with the default sound. setting
            // stays null, so in the cmn package the generic text replaces it.
            tickerText = getNewDeviceLoginText(context, template);
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            setting = null;
        } else if (msgType.equals("1") || msgType.equals("2") || msgType.equals("3") || msgType.equals("4")
                || msgType.equals("5") || msgType.equals("18") || msgType.equals("19") || msgType.equals("60")
                || msgType.equals("22") || msgType.equals("25")) {
            // isPushVisible decides whether the push is handled per sender in category 2 or per
            // group; for example, a type 2 meta whose element 8 is not "4_0_6" takes the group
            // path.
            if (isPushVisible(msgType, meta)) {
                if (notifySettings.needNotification(kexinId, 2)) {
                    setting = notifySettings.getNotificationSetting(kexinId, 2);
                    if (setting == null) {
                        tickerText = getTickerText(context, msgType, kexinId);
                        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                    } else {
                        tickerText = setting.messageText;

                        if (tickerText == null || tickerText.equalsIgnoreCase("default")) {
                            tickerText = getTickerText(context, msgType, kexinId);
                            setting.usesDefaultText = true;
                        }

                        if (setting.soundId != 0) {
                            builder.setSound(getRingtoneUriById(context, setting.soundId));
                        }
                    }
                } else {
                    Logger.info("PushNotification", "ignore msg notify");
                    return;
                }
            } else {
                // The group id is element 2 of meta. With no positive id, no needNotification
                // check is made, the setting stays null, and the push gets the default text and
                // sound.
                String groupId = getGroupIdFromMeta(meta);
                if (!DateTextUtil.isEmpty(groupId)) {
                    boolean needNotify = notifySettings.needNotification(groupId, 4);
                    if (!needNotify) {
                        Logger.info("PushNotification", "ignore group msg notify");
                        return;
                    }
                }

                setting = DateTextUtil.isEmpty(groupId) ? null : notifySettings
                        .getNotificationSetting(groupId, 4);
                if (setting == null) {
                    tickerText = getTickerText(context, msgType, kexinId);
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                } else {
                    // Group pushes read groupText and groupMsgTone instead of messageText and
                    // soundId.
                    tickerText = setting.groupText;

                    if (tickerText == null || tickerText.equalsIgnoreCase("default")) {
                        tickerText = getTickerText(context, msgType, kexinId);
                        setting.usesDefaultText = true;
                    }

                    if (setting.groupMsgTone != 0) {
                        builder.setSound(getRingtoneUriById(context, setting.groupMsgTone));
                    }
                }
            }
        } else if (msgType.equals("29") || msgType.equals("30")) {
            // Types 29 and 30 are caught here in category 2, so the next branch only receives 20,
            // 21, 10 and 28. The ticker always comes from getTickerText, ignoring any custom text,
            // and the default sound is used when the setting is null or its soundId is 0.
            if (notifySettings.needNotification(kexinId, 2)) {
                setting = notifySettings.getNotificationSetting(kexinId, 2);
                tickerText = getTickerText(context, msgType, kexinId);
                if (setting != null && setting.soundId != 0) {
                    builder.setSound(getRingtoneUriById(context, setting.soundId));
                } else {
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                }
            } else {
                Logger.info("PushNotification", "ignore circle or friend-invite msg notify");
                return;
            }
        } else if (msgType.equals("29") || msgType.equals("30") || msgType.equals("20") || msgType.equals("21")
                || msgType.equals("10") || msgType.equals("28")) {
            // Category 6 always uses the default text and default sound; the setting is kept only
            // for its vibrate flag after posting.
            if (notifySettings.needNotification(kexinId, 6)) {
                setting = notifySettings.getNotificationSetting(kexinId, 6);
                tickerText = getTickerText(context, msgType, kexinId);
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            } else {
                Logger.info("PushNotification", "ignore circle or friend-invite msg notify");
                return;
            }
        } else if (msgType.equals("181")) {
            // Type 181 has text only for locKey "EB1"; any other locKey yields null, and the
            // ticker check below drops the push.
            tickerText = getAccountActivatedText(context, locKey);
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            setting = null;
        } else if ("40".equals(msgType)) {
            // Type 40 follows the per-sender pattern in category 2 with messageText and soundId.
            if (notifySettings.needNotification(kexinId, 2)) {
                setting = notifySettings.getNotificationSetting(kexinId, 2);
                if (setting == null) {
                    tickerText = getTickerText(context, msgType, kexinId);
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                } else {
                    tickerText = setting.messageText;

                    if (tickerText == null || tickerText.equalsIgnoreCase("default")) {
                        tickerText = getTickerText(context, msgType, kexinId);
                        setting.usesDefaultText = true;
                    }

                    if (setting.soundId != 0) {
                        builder.setSound(getRingtoneUriById(context, setting.soundId));
                    }
                }
            } else {
                Logger.info("PushNotification", "ignore read alert msg notify");
                return;
            }
        } else {
            // buildPushText has no text for any type that reaches this branch, such as an unmapped
            // 254, so these pushes end at the ticker check below.
            tickerText = getTickerText(context, msgType, kexinId);
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            setting = null;
        }

        // A null text here comes from an unlisted type, a non-"EB1" 181 push or a null login text.
        // Nothing has been posted yet, but changes made above to AppState cache, pendingAction and
        // pushFilters remain.
        if (tickerText == null) {
            Logger.debug("PushNotification", "abort showNotification, tickerText empty");
            return;
        }

        notifyFlag = notifyFlag | Notification.FLAG_AUTO_CANCEL;

        // The click intent is a broadcast limited to this package. It carries msgType, kexinId and
        // meta, which the PendingIntent below hands back when the notification is tapped.
        Intent intent = new Intent("ws.cysano.im.push.notification.CLICK");
        intent.putExtra("msgType", msgType);
        intent.putExtra("kexinId", kexinId);
        intent.putExtra("meta", meta);
        intent.setPackage(context.getPackageName());

        // In the cmn package, an absent setting or default setting text is replaced by one generic
        // string. Otherwise type 6 also broadcasts the click intent immediately, before posting.
        // Because this is an else-if, a cmn type 6 push with default text is not broadcast.
        if (AppInstalledUtil.isCmnPackage(context) && (setting == null || setting.usesDefaultText)) {
            tickerText = context.getString(R.string.cmn_pushmsg_offline_receive_msg);
        } else if (msgType.equals("6")) {
            context.sendBroadcast(intent);
        }

        // Used as the content title unless hide mode outside the cmn package sets a null title.
        String localString = context.getString(R.string.cysano);

        Logger.info("PushNotification", "tickerText=" + tickerText + " ,kexinId=" + kexinId + " ,msgType=" + msgType);

        builder.setTicker(tickerText);
        // The notification id is the request code, because extras do not make intents distinct.
        // Each notification slot keeps its own PendingIntent and a tap delivers that slot's
        // msgType, kexinId and meta.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (hideMode && !AppInstalledUtil.isCmnPackage(context)) {
            builder.setContentTitle(null).setContentText(tickerText).setContentIntent(pendingIntent);
        } else {
            builder.setContentTitle(localString).setContentText(tickerText).setContentIntent(pendingIntent);
        }

        // getNotification is the older name of build. Assigning flags afterwards replaces every
        // flag the builder set, so notifyFlag is the full flag set.
        Notification notification = builder.getNotification();
        notification.flags = notifyFlag;

        // Type 6 also writes a "missed" CallRecord stamped with the local time as yyyy-MM-dd
        // HH:mm:ss. notificationId, which is the numeric kexinId or 1001, serves both as the
        // record's id argument and as the friend lookup key.
        if (msgType.equals("6")) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            int friendId = FriendDbHelper.getFriendId(notificationId, context);
            CallRecord record = new CallRecord(notificationId, 1, "missed", time, 1, friendId);
            record.insert(context);
            // For types 6 and 252 the setting's vibrate flag decides whether to vibrate at all;
            // vibrate mode then calls vibrateIfEnabled and other modes call vibratePattern.
            if (setting != null && setting.vibrate) {
                if (env.isVibrateMode())
                    VibratorUtils.vibrateIfEnabled(context);
                else
                    VibratorUtils.vibratePattern();
            }
            notificationManager.notify(notificationId, notification);
            Logger.info("PushNotification", "notify");
        } else if (msgType.equals("7")) {
            if (setting != null && setting.vibrate) {
                VibratorUtils.vibrateIfEnabled(context);
            }
            notificationManager.notify(notificationId, notification);
            // After posting, type 7 broadcasts actionMissVoipPushCall and type 250 broadcasts
            // actionMissPstnPushCall.
            BroadcastActions.sendBroadcast(BroadcastActions.actionMissVoipPushCall, context);
            Logger.info("PushNotification", "notify");
        } else if (msgType.equals("252")) {
            if (setting != null && setting.vibrate) {
                if (env.isVibrateMode())
                    VibratorUtils.vibrateIfEnabled(context);
                else
                    VibratorUtils.vibratePattern();
            }
            notificationManager.notify(notificationId, notification);
            Logger.info("PushNotification", "notify");
        } else if (msgType.equals("250")) {
            if (setting != null && setting.vibrate) {
                VibratorUtils.vibrateIfEnabled(context);
            }
            notificationManager.notify(notificationId, notification);
            BroadcastActions.sendBroadcast(BroadcastActions.actionMissPstnPushCall, context);
            Logger.info("PushNotification", "notify");
        } else if (msgType.equals("253") || "249".equals(msgType)) {
            if (setting != null && setting.vibrate) {
                VibratorUtils.vibrateIfEnabled(context);
            }
            notificationManager.notify(notificationId, notification);
            Logger.info("PushNotification", "notify");
        } else if (msgType.equals("1") || msgType.equals("2") || msgType.equals("3") || msgType.equals("4")
                || msgType.equals("5") || msgType.equals("18") || msgType.equals("19") || msgType.equals("60")
                || msgType.equals("22") || msgType.equals("25")) {
            if (setting != null && setting.vibrate) {
                VibratorUtils.vibrateIfEnabled(context);
            }
            notificationManager.notify(notificationId, notification);
            Logger.info("PushNotification", "notify");
        } else if (msgType.equals("29") || msgType.equals("30") || msgType.equals("20") || msgType.equals("21")
                || msgType.equals("10") || msgType.equals("28")) {
            if (setting != null && setting.vibrate) {
                VibratorUtils.vibrateIfEnabled(context);
            }
            notificationManager.notify(notificationId, notification);
            Logger.info("PushNotification", "notify");
        } else {
            // Only types 181 and 40 reach this branch, and they call vibrateIfEnabled whatever the
            // setting's vibrate flag says.
            VibratorUtils.vibrateIfEnabled(context);
            notificationManager.notify(notificationId, notification);
            Logger.info("PushNotification", "notify");
        }
    }

    /**
     * NotificationManager.cancelAll removes every notification this app has posted, not only those
     * made by showNotification.
     */
    public static void cancelAll(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notificationManager.cancelAll();
    }

    /**
     * The id must match the one given to notify, which is the int derived from kexinId or 1001.
     */
    public static void cancelById(Context context, int notificationId) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notificationManager.cancel(notificationId);
    }

    /**
     * Cancels the id left by the most recent showNotification, or 1 before any call; each push
     * overwrites it, so only the latest id can be canceled this way.
     */
    public static void cancelLast(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notificationManager.cancel(notificationId);
    }

    /**
     * Maps a sound name, compared ignoring case, to a raw resource URI in this package; for
     * example "Beach" gives R.raw.beach. A null name, "default", an unknown name or isSupported
     * returning false all give R.raw.notification.
     */
    public static Uri getRingtoneUri(Context context, String sound) {

        if (sound == null || sound.equalsIgnoreCase("default") || !PremiumFeatureTypes.isSupported()) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification);
        }

        if (sound.equalsIgnoreCase("ring")) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ring);
        } else if (sound.equalsIgnoreCase("chords")) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.chords);
        } else if (sound.equalsIgnoreCase("brisk")) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.brisk);
        } else if (sound.equalsIgnoreCase("rhythm")) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.rhythm);
        } else if (sound.equalsIgnoreCase("taiko")) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.taiko);
        } else if (sound.equalsIgnoreCase("relax")) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.relax);
        } else if (sound.equalsIgnoreCase("beach")) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.beach);
        } else if (sound.equalsIgnoreCase("humor")) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.humor);
        } else if (sound.equalsIgnoreCase("lady dy")) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.bldy);
        } else if (sound.equalsIgnoreCase("les premiers")) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.les_premiers);
        } else
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification);
    }

    /**
     * Ids 2 through 29 map to bundled raw tones, so 7 gives R.raw.bell. Id 1, 0, negatives, values
     * above 29, or isSupported returning false give the system default notification sound, as 30
     * does.
     */
    public static Uri getRingtoneUriById(Context context, int id) {
        if (id == 1 || !PremiumFeatureTypes.isSupported()) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        switch (id) {
            case 2:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.beep_beep_beep);
            case 3:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.cartoon_metal_hit);
            case 4:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.birds_outside);
            case 5:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.chinese_wedding);
            case 6:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.country);
            case 7:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.bell);
            case 8:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.complete);
            case 9:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.guitar);
            case 10:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.strum_cord);
            case 11:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.mission_complete);
            case 12:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ding);
            case 13:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.flipper_bells);
            case 14:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.tick_tock);
            case 15:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.drum_menu);
            case 16:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.asdf);
            case 17:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.evolution);
            case 18:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.space_harp);
            case 19:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.zipper);
            case 20:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.digital_song);
            case 21:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.cartoon);
            case 22:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.baby);
            case 23:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alice_in_wonderland);
            case 24:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.fun);
            case 25:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.digital_music);
            case 26:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.game_over);
            case 27:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sax);
            case 28:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.eat_by_fire);
            case 29:
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.deliver);
            default:
                return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
    }


    /**
     * Passes no UI meta, so the result is exactly what buildPushText returns and may be null.
     */
    public static String getTickerText(Context ctx, String msgType, String kexinId) {
        return buildPushText(ctx, msgType, kexinId, null);
    }

    /**
     * Returns the localized login text only for the two exact template strings, otherwise null,
     * which makes showNotification abort.
     */
    public static String getNewDeviceLoginText(Context ctx, String string) {
        String text = null;

        if (string != null && (string.equals("Your CysaNo account was accessed from a new device.")
                || string.equals("您在新设备上登陆了CoverMe。"))) {
            text = ctx.getString(R.string.my_account_email_login_on_new_device);
        }

        return text;
    }

    /**
     * Only the exact, case-sensitive locKey "EB1" yields text; everything else, null included,
     * gives null.
     */
    public static String getAccountActivatedText(Context ctx, String string) {
        String text = null;

        if (string != null && string.equals("EB1")) {
            text = ctx.getString(R.string.my_account_email_actived);
        }

        return text;
    }

    /**
     * With key "msgType:18_42", a first call at time 0 stores 0 and returns false. A call 5000 ms
     * later returns true and leaves the stamp alone. A call at 25000 ms exceeds 20000, stores
     * 25000 and returns false, so the window runs from the last accepted push, not the last one
     * seen.
     */
    public static boolean isDuplicatePush(String msgType, String kexinId) {
        String keyValue = "msgType:" + msgType + "_" + kexinId;
        Long time = pushFilters.get(keyValue);
        if (time == null) {
            pushFilters.put(keyValue, System.currentTimeMillis());
            return false;
        } else {
            long duration = System.currentTimeMillis() - time.longValue();
            Logger.debug("PushNotification", "filter = " + keyValue + ", duration = " + duration);
            if (duration > 20000) {// 20s
                pushFilters.put(keyValue, Long.valueOf(System.currentTimeMillis()));
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Empty meta counts as visible. Type 1 compares element 0 with "3_0_2", type 253 is always
     * true, and every other type compares element 8 with "4_0_6". A missing element or malformed
     * JSON throws JSONException, which yields true for 60, 2, 3, 4, 5 and 18 but false otherwise;
     * for example, a two-element array gives true for type 2 and false for type 19.
     */
    public static boolean isPushVisible(String msgType, String meta) {
        boolean isReceiverSelf = true;

        if (DateTextUtil.isEmpty(meta)) {
            return true;
        }

        if (msgType.equals("1")) {
            try {
                JSONArray metaArray = new JSONArray(meta);
                String toNumber = metaArray.getString(0);
                if (!toNumber.equals("3_0_2")) {
                    isReceiverSelf = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            if (isReceiverSelf)
                return true;
            else
                return false;
        } else if (msgType.equals("253")) {
            return true;
        } else if (msgType.equals("60") || msgType.equals("2") || msgType.equals("4")
                || msgType.equals("5") || msgType.equals("18") || msgType.equals("3")) {

            try {
                JSONArray metaArray = new JSONArray(meta);
                String toNumber = metaArray.getString(8);
                if (!toNumber.equals("4_0_6")) {
                    isReceiverSelf = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return true;
            }
            if (isReceiverSelf)
                return true;
            else
                return false;
        } else {
            try {
                JSONArray metaArray = new JSONArray(meta);
                String toNumber = metaArray.getString(8);
                if (!toNumber.equals("4_0_6")) {
                    isReceiverSelf = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            if (isReceiverSelf)
                return true;
            else
                return false;
        }
    }

    /**
     * Reads element 2 as a long and returns it as a decimal string only when positive, so an array
     * whose third element is 77 gives "77". Zero, negatives, a missing element or bad JSON give
     * "".
     */
    public static String getGroupIdFromMeta(String meta) {
        if (DateTextUtil.isEmpty(meta)) {
            return "";
        }
        try {
            JSONArray metaArray = new JSONArray(meta);
            long groupId = metaArray.getLong(2);
            if (groupId > 0) {
                return String.valueOf(groupId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Three outcomes follow from AppState. When not ready, ServerSecretaryActivity opens with the
     * text. When ready but not busy, an offline push is marked and handled through FileUtils. When
     * ready and busy, Jucore is asked for web offline messages. A null AppState or null text does
     * nothing.
     */
    public static void showSecretaryPush(String pushContent, Context context) {
        AppState service = AppState.getInstance();
        if (service == null || pushContent == null) {
            return;
        }

        if (service.isReady == false) {
            Logger.info("push 181", "notiStr = " + pushContent);
            Intent intent = new Intent();
            intent.setClass(context, ServerSecretaryActivity.class);
            intent.putExtra("pushContent", pushContent);
            intent.putExtra("from", "push");
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
            // Activity, and CLEAR_TOP closes activities above an existing instance in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return;
        }

        if (!service.isBusy) {
            Logger.info("push 181", "offline");
            FileUtils.markOfflinePush(true);
            FileUtils.handleOfflinePush();
            return;
        }

        Logger.info("push 181", "online");
        Jucore.getInstance().getMessageInstance().GetWebOfflineMessage(0L, 0, true);
    }

    /**
     * Picks a localized format string per msgType, mostly with kexinId as the argument. Types it
     * does not list, such as 19, give null.
     */
    public static String buildPushText(Context ctx, String msgType, String kexinId, byte[] uiMetaUtf8)
    {
        String text = null;

        if (msgType.equals("253")) {
            return nonNullText(ctx, ctx.getString(R.string.kexin_pushmsg_secretary, kexinId));
        } else if (msgType.equals("249")) {
            return nonNullText(ctx, ctx.getString(R.string.chat_top_notification_talk, kexinId));
        } else if (msgType.equals("40")) {
            // The type 40 text passes through nonNullTextWithId with the tag "Key_5016" and comes
            // back unchanged.
            return nonNullTextWithId(ctx, ctx.getString(R.string.Key_5016_received_push_switch, kexinId), "Key_5016");
        } else if (msgType.equals("252") || msgType.equals("250")) {
            ClientState pendingAction = AppState.getInstance().pendingAction;
            // fromNumber is formatted from token and flags, and toNumber from label and shortCode;
            // pendingAction must be non-null. The 250 text uses only fromNumber.
            String fromNumber = TelviVexUtils.formatPhoneNumberDisplay(pendingAction.token, pendingAction.flags);
            String toNumber = TelviVexUtils.formatPhoneNumberDisplay(pendingAction.label, pendingAction.shortCode);
            if (msgType.equals("252")) {
                text = ctx.getString(R.string.kexin_pushmsg_offline_receive_pstn_call, fromNumber, toNumber);
            } else if (msgType.equals("250")) {
                text = ctx.getString(R.string.kexin_pushmsg_offline_receive_pstn_missed_call, fromNumber);
            }
        } else if (msgType.equals("1") || "22".equals(msgType) || "25".equals(msgType)) {
            text = ctx.getString(R.string.kexin_pushmsg_offline_receive_msg, kexinId);
        } else if (msgType.equals("2")) {
            text = ctx.getString(R.string.kexin_pushmsg_offline_receive_photo, kexinId);
        } else if (msgType.equals("3")) {
            text = ctx.getString(R.string.kexin_pushmsg_offline_receive_location, kexinId);
        } else if (msgType.equals("4")) {
            text = ctx.getString(R.string.kexin_pushmsg_offline_receive_contact, kexinId);
        } else if (msgType.equals("5")) {
            text = ctx.getString(R.string.kexin_pushmsg_offline_receive_video, kexinId);
        } else if (msgType.equals("6")) {
            text = ctx.getString(R.string.kexin_pushmsg_offline_receive_call, kexinId);
        } else if (msgType.equals("7")) {
            text = ctx.getString(R.string.kexin_pushmsg_offline_recieve_missed_call, kexinId);
        } else if (msgType.equals("18")) {
            text = ctx.getString(R.string.kexin_pushmsg_offline_receive_voice, kexinId);
        } else if (msgType.equals("10")) {
            text = ctx.getString(R.string.kexin_pushmsg_offline_receive_friend_req, kexinId);
        } else if (msgType.equals("60")) {
            text = ctx.getString(R.string.kexin_pushmsg_offline_receive_note, kexinId);
        } else if (msgType.equals("29")) {
            text = ctx.getString(R.string.push_circle_invitate);
        } else if (msgType.equals("30")) {
            text = ctx.getString(R.string.push_circle_receive_message);
        } else if (msgType.equals("20")) {
            text = ctx.getString(R.string.push_circle_recommend);
        } else if (msgType.equals("21")) {
            text = ctx.getString(R.string.push_circle_receive_message);
        } else if (msgType.equals("28")) {
            text = ctx.getString(R.string.kexin_pushmsg_offline_receive_friend_invite_confirm, kexinId);
        }

        return nonNullText(ctx, text);
    }

    /**
     * Returns text unchanged, null included, so callers must still check for null.
     */
    public static String nonNullText(Context ctx, String text) {
        return text;
    }

    /**
     * Returns text unchanged, including null; the tag has no effect on the result.
     */
    public static String nonNullTextWithId(Context ctx, String text, String tag) {
        return text;
    }

    // ---- the same helpers under the names other screens use

    /** Keeps the notification manager the notifier posts to. */
    public static void init(Context context) {
        // Replaces any existing manager unconditionally, using the passed context rather than its
        // application context.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void clearNotifications(Context context) {
        // Forwards to cancelAll, which creates the manager if needed.
        cancelAll(context);
    }

    public static void cancelNotification(Context context, int notificationId) {
        // Forwards to cancelById with the same id rules.
        cancelById(context, notificationId);
    }

    /**
     * The text of a push of this type, or, where a caller hands over a text with its key
     * (ReadAlertPushHandler: the text, "Key_5016"), that text.
     */
    public static String getNotificationText(Context context, String msgType, String kexinId) {
        // A kexinId starting with "Key_" makes the msgType argument come back unchanged as the
        // text; any other id goes through getTickerText and may yield null.
        if (kexinId != null && kexinId.startsWith("Key_")) {
            return nonNullTextWithId(context, msgType, kexinId);
        }
        return getTickerText(context, msgType, kexinId);
    }

    public static Uri getSoundUri(Context context, String sound) {
        // The overloads are chosen by argument type: a String name goes to getRingtoneUri.
        return getRingtoneUri(context, sound);
    }

    public static Uri getSoundUri(Context context, int soundId) {
        // An int id goes to getRingtoneUriById, where 1 and unmapped ids give the system default.
        return getRingtoneUriById(context, soundId);
    }

    public static String formatTicker(Context context, String text) {
        // Returns text unchanged through nonNullText.
        return nonNullText(context, text);
    }

    public static String formatText(Context context, String text) {
        // Identical to formatTicker; the text, null included, comes back as given.
        return nonNullText(context, text);
    }
}
