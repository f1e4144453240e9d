/*
 * Handles PSTN signalling messages whose JSON meta carries an integer "k1" type and a URL-safe
 * Base64 "info" payload, which MessageEncoder parses into a typed record. onPstnServiceMessage
 * acts on the call already held in AppState.pendingAction: it ends the call, sends
 * acknowledgements, or creates a session and subscribes voice through PstnSessionManager.
 * onPSTNCallMessage first maps extension type 254 onto call types, then handles incoming,
 * cancelled and missed calls, some of which replace pendingAction with a fresh ClientState.
 * Results reach the UI as what 21010 messages with an arg1 code posted to the shared static
 * handler, and the notify methods post the same kind of message for other callers.
 */
package app.pstn.call;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import app.telvivex.db.TelviVexTableOperation;
import k.a.a.h.push.AppNotifier;
import app.settings.NotifySetting;
import app.settings.NotificationSettings;
import app.settings.SecuritySettings;
import app.telvivex.CallEndHelper;
import app.telvivex.MessageEncoder;
import app.trial.model.BillingRecord;
import app.trial.model.CallDetail;
import app.trial.model.ClientState;
import app.trial.model.ExtendedRecord;
import app.trial.model.NumberInfo;
import app.trial.model.AccountInfo;
import app.trial.model.SessionInfo;
import app.trial.model.StatusRecord;
import app.trial.model.UsageRecord;
import app.core.AppState;
import app.countrycode.CallStateFlags;
import app.call.listeners.RingtonePlayer;
import app.chat.secretary.ui.SecretaryReminder;
import app.util.ActivityStateUtil;
import app.util.AppInstalledUtil;
import app.util.DateTextUtil;
import app.util.VibratorUtils;
import app.util.Logger;
import app.util.NotificationBuilderFactory;
import app.analytics.GaReporter;

import org.json.JSONObject;

import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;
import ws.cysano.im.ui.telvivex.PrivateReceiveCallActivity;
import ws.cysano.sentry.R;

public class PstnMessageHandler {
    /**
     * Static, so it is shared by every instance even though callers create a new handler object
     * each time. Every post checks it for null, so UI updates are silently dropped while it is
     * unset.
     */
    public static Handler handler;

    /**
     * Returns false when the meta cannot be parsed (no "k1", no "info", or bad Base64) or when
     * there is no current call. In every other case it returns true, including types that are
     * ignored.
     */
    public boolean onPstnServiceMessage(IncomingMessage msg) {
        ExtendedRecord singleInviteMsg;
        StatusRecord statusRecord;
        UsageRecord callEnd;
        SessionInfo sessionInfo;
        AccountInfo callCallbackInfo;
        int k1;
        byte[] infoDATA;
        try {
            // The bytes are decoded with the platform default charset.
            JSONObject metaObj = new JSONObject(new String(msg.msg.pUTF8_Meta));
            k1 = metaObj.getInt("k1");
            // URL_SAFE expects '-' and '_' in place of '+' and '/'. Malformed input throws
            // IllegalArgumentException, which is caught below like a JSON error.
            infoDATA = Base64.decode(metaObj.getString("info"), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Logger.info("OnPSTNServiceMessageIn", "k1,msgType = " + k1);
        // Service messages only refer to a call that already exists, so nothing is parsed into
        // state without one.
        ClientState pstnCallEnv = AppState.getInstance().pendingAction;
        if (pstnCallEnv == null) {
            Logger.info("OnPSTNServiceMessageIn", "unexpectedly pstnCallEnv == null, abort!");
            return false;
        }
        switch (k1) {
            case 8: {
                // Invitation from Service
                singleInviteMsg = (new MessageEncoder()).parseInvite(infoDATA);
                Logger.info("OnPSTNServiceMessageIn", "invitetype = " + singleInviteMsg.flag2);
                // For flag2 4, the named stream id and the voice and SMS counts are stored in
                // pendingAction and then subscribed. For flag2 7 the call is ended. Any other
                // flag2 is only logged.
                if (singleInviteMsg.flag2 == 4) {
                    PstnSessionManager pstnSessioMgmt = new PstnSessionManager();
                    pstnSessioMgmt.subscribeVoice(singleInviteMsg.streamId, singleInviteMsg.voiceCount, singleInviteMsg.smsCount);
                } else if (singleInviteMsg.flag2 == 7) {
                    // An invite whose startTime differs from the current call's callOut belongs to
                    // another call and is ignored.
                    if (singleInviteMsg.startTime != pstnCallEnv.callOut) {
                        break;
                    }
                    PstnCallSender pstnSender = new PstnCallSender();
                    // The order is: end the call, refresh the call history, then post arg1 3 so
                    // the UI updates after state is torn down. Types 515 and 250 use the same
                    // sequence.
                    pstnSender.endCall(false, true);
                    CallLogUpdater logUpdater = new CallLogUpdater();
                    logUpdater.refreshCallHistory();
                    if (null != handler) {
                        Message msg1 = handler.obtainMessage();
                        msg1.what = 21010;
                        msg1.arg1 = 3;
                        handler.sendMessage(msg1);
                    }
                }

                break;
            }
            case 520: {
                // The local ringtone is stopped first. The parsed ring record is then passed
                // straight back as the acknowledgement.
                RingtonePlayer.getInstance().stopRingtone();
                statusRecord = (new MessageEncoder()).parseRingNotification(infoDATA);
                PstnCallSender pstnSender = new PstnCallSender();
                pstnSender.sendRingNotificationAck(statusRecord);
                break;
            }
            // These types are recognised but need no action; the method still returns true.
            case 545:
            case 544:
            case 584:
                break;
            case 515: {
                callEnd = (new MessageEncoder()).parseCallEnd(infoDATA);
                Logger.info("PSTN_CALL_END", "receive call end message, sessionid = " + callEnd.total + ", reason = " + callEnd.count);
                // As the log line shows, total carries the session id. Only a message for the
                // current call's callOut ends anything.
                if (callEnd.total == pstnCallEnv.callOut) {
                    PstnCallSender pstnSender = new PstnCallSender();
                    pstnSender.endCall(false, true);
                    CallLogUpdater logUpdater = new CallLogUpdater();
                    logUpdater.refreshCallHistory();
                    if (null != handler) {
                        Message msg1 = handler.obtainMessage();
                        msg1.what = 21010;
                        msg1.arg1 = 3;
                        handler.sendMessage(msg1);
                    }
                }

                break;
            }
            case 513: {
                sessionInfo = (new MessageEncoder()).parseCallResponse(infoDATA);
                Logger.info("CallRequestResponse",
                        "errCode = " + sessionInfo.count + ", pac userid = " + sessionInfo.start + ", transactionid = " + sessionInfo.last + ", silenceCheck = " + sessionInfo.kind);
                // The returned user id is stored in lastSeen whatever the error code.
                pstnCallEnv.lastSeen = sessionInfo.start;
                // An errCode of 0 goes on to create a session. Any nonzero code posts arg1 3, the
                // same signal an ended call sends.
                if (sessionInfo.count == 0) {
                    PstnSessionManager sessionManager = new PstnSessionManager();
                    sessionManager.createSession();
                } else {
                    if (null != handler) {
                        Message msg1 = handler.obtainMessage();
                        msg1.what = 21010;
                        msg1.arg1 = 3;
                        handler.sendMessage(msg1);
                    }
                }
                break;
            }
            // The payload is not parsed; this type only posts arg1 4.
            case 516: {
                if (null != handler) {
                    Message msg1 = handler.obtainMessage();
                    msg1.what = 21010;
                    msg1.arg1 = 4;
                    handler.sendMessage(msg1);
                }
                break;
            }
            case 514: {
                // The acknowledgement is sent before level is inspected, so every result is
                // acknowledged, even levels that trigger no further action.
                callCallbackInfo = (new MessageEncoder()).parseCallResult(infoDATA);
                PstnCallSender pstnSender = new PstnCallSender();
                pstnSender.sendCallResultAck(callCallbackInfo);
                // Level 0 marks the call connected (count 1, createdAt set to now), as
                // notifyCallConnected does, and posts arg1 2. Level 3 sends the invite again.
                if (callCallbackInfo.level == 0) {
                    pstnCallEnv.count = 1;
                    pstnCallEnv.createdAt = System.currentTimeMillis();
                    if (null != handler) {
                        Message msg1 = handler.obtainMessage();
                        msg1.what = 21010;
                        msg1.arg1 = 2;
                        handler.sendMessage(msg1);
                    }
                } else if (callCallbackInfo.level == 3) {
                    PstnCallSender sender = new PstnCallSender();
                    sender.sendCallInvite();
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Parses meta the same way as onPstnServiceMessage but does not require a current call up
     * front. It returns false on a parse failure and on the msgFlag 16 exits below.
     */
    public boolean onPSTNCallMessage(IncomingMessage msg) {
        int k1;
        byte[] infoDATA;
        try {
            JSONObject metaObj = new JSONObject(new String(msg.msg.pUTF8_Meta));
            k1 = metaObj.getInt("k1");
            infoDATA = Base64.decode(metaObj.getString("info"), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Logger.info("OnPSTNCallMessageIn", "enumMsgType = " + msg.msg.enumMsgType + "; k1,msgType = " + k1);

        // extension messages (254) are converted to the matching call message types
        if (msg.msg.enumMsgType == 254) {
            switch (k1) {
                // 595 becomes an incoming call. k1 is forced to 8 because the 252 branch acts only
                // on k1 8.
                case 595:
                    msg.msg.enumMsgType = 252;
                    k1 = 8;
                    break;
                // 596 becomes a cancelled call; k1 is left unchanged, since the 250 branch does
                // not read it.
                case 596:
                    msg.msg.enumMsgType = 250;
                    break;
                // The meta is parsed a second time to read "st", and a missing field counts as 0.
                // For example, st 1 becomes 252, st 6 becomes 250, and st 3 is logged and stays
                // 254, which the switch below ignores.
                case 8: {
                    int subType;
                    try {
                        JSONObject metaObj = new JSONObject(new String(msg.msg.pUTF8_Meta));
                        subType = metaObj.getInt("st");
                    } catch (Exception e) {
                        subType = 0;
                    }
                    Logger.info("OnPSTNCallMessageIn", "start convert 254 msg->container(8), subType:" + subType);
                    if (subType == 1 || subType == 0) {
                        msg.msg.enumMsgType = 252;
                    } else if (subType == 6) {
                        msg.msg.enumMsgType = 250;
                    } else {
                        Logger.error("OnPSTNCallMessageIn", "Dont handle 254 msg->container(8) subType:" + subType);
                    }
                    break;
                }
                default:
                    // Any other k1 keeps type 254 and falls through to the default case below.
                    Logger.warn("OnPSTNCallMessageIn", "Dont handle 254 msg subType:" + k1);
                    break;
            }
        }

        switch (msg.msg.enumMsgType) {
            case 252: // incoming call
                Logger.info("OnPSTNCallMessageIn", "enumMSGType_Inbound_Call");
                // Type 252 with any k1 other than 8 is ignored, yet the method still returns true.
                if (k1 == 8) {
                    GaReporter.logEventIfNotNull(AppState.getInstance().getContext(), "Call PSTN", "call_pstn_start_receiver", null, 0L);
                    PstnCallSender pstnSender = new PstnCallSender();
                    BillingRecord mcc = (new MessageEncoder()).parseInboundCall(infoDATA);
                    CallEndHelper callEndHelper = new CallEndHelper();
                    // The parsed amount field, turned into a string, is the number that is
                    // prepared and then checked for availability.
                    callEndHelper.prepareNumber(String.valueOf(mcc.amount));
                    CallStateFlags settings = AppState.getInstance().getSettings();
                    boolean isPstnCallingAvailable = new CallEndHelper().isNumberAvailable(String.valueOf(mcc.amount));
                    // The incoming call is refused when any call activity flag is set or the
                    // number is not available.
                    if (settings.inVideoCall || settings.inVoiceCall || settings.inConference || settings.isCalling || settings.inPstnCall || !isPstnCallingAvailable) {
                        // With msgFlag 16, the method returns false before any refusal is sent.
                        if (msg.msgFlag == 16L) {
                            return false;
                        }

                        Logger.info("OnPSTNCallMessageIn", "incoming call refused -- in calling status");
                        // The refusal is built on a separate ClientState so the ongoing call's
                        // pendingAction is left untouched.
                        ClientState reqPstnCallEnv = new ClientState();
                        pstnSender.fillInboundCall(reqPstnCallEnv, mcc);
                        pstnSender.sendRefuseCall(reqPstnCallEnv);
                        ClientState currentPstnCallEnv = AppState.getInstance().pendingAction;
                        if (currentPstnCallEnv != null) {
                            // A log entry is written only when both tokens are non-empty and
                            // differ. With no current call, or an empty token, nothing is logged.
                            if (!DateTextUtil.isEmpty(currentPstnCallEnv.token) &&
                                    !DateTextUtil.isEmpty(reqPstnCallEnv.token) &&
                                    !currentPstnCallEnv.token.equals(reqPstnCallEnv.token)) {
                                CallLogUpdater logUpdater = new CallLogUpdater();
                                logUpdater.recordCallLog(reqPstnCallEnv);
                            }
                        }
                    } else {
                        AppState appState = AppState.getInstance();
                        // pendingAction is replaced before handleInboundCall fills it in.
                        // enviroment is read afterwards, so it sees the filled state.
                        appState.pendingAction = new ClientState();
                        pstnSender.handleInboundCall(mcc);
                        ClientState enviroment = appState.pendingAction;

                        // With msgFlag 16, the ask-call-me request is sent and no UI is shown, but
                        // pendingAction stays replaced.
                        if (msg.msgFlag == 16L) {
                            pstnSender.sendAskCallMe();
                            return false;
                        }

                        String launchState;
                        // launchState is passed to the activity as an extra and, on the
                        // notification path, is also kept in appState.locale.
                        if (ActivityStateUtil.isSecurityLocked()) {
                            launchState = "locked";
                        } else {
                            launchState = "none";
                        }

                        // check if current user is matching
                        if (!TelviVexTableOperation.getUserIdByPhone(enviroment.label).equals(String.valueOf(appState.getUserId()))) {
                            Logger.info("OnPSTNCallMessageIn", "incoming call refused -- phonenum not belongs to current psw");
                            pstnSender.refuseCall();
                            CallLogUpdater logUpdater = new CallLogUpdater();
                            logUpdater.refreshCallHistory();
                            break;
                        }
                        Context context = appState.getContext();
                        Intent intent = new Intent(context, PrivateReceiveCallActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an
                        // application context rather than an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        intent.putExtra("launchState", launchState);

                        // When either condition holds, the call is announced by a notification
                        // whose tap opens this intent. Otherwise the activity is started directly.
                        if (ActivityStateUtil.isAppProcessRunning(context, "PSTN Call") || (ActivityStateUtil.isInRssActivity(context) && AppInstalledUtil.isCmnPackage(context))) {
                            NotificationSettings nSettings = new NotificationSettings();
                            String contentTitle = context.getString(R.string.cysano);
                            String contentText = null;
                            int notificationFlags = 0;
                            int defaultFlags = 0;

                            NotificationBuilderFactory notificationBuilderFactory = new NotificationBuilderFactory(context);
                            android.app.Notification.Builder builder = notificationBuilderFactory.createBuilder();

                            // Outside the CMN package, the per-number settings for type 8 decide
                            // whether to notify. Returning false here also leaves inPstnCall
                            // unset.
                            if (!AppInstalledUtil.isCmnPackage(context)) { // not CMN version
                                ClientState currentEnv = appState.pendingAction;
                                if (currentEnv == null) {
                                    return false;
                                }
                                if (!nSettings.needNotification(currentEnv.label, 8)) {
                                    Logger.info("PushNotification", "ignore pstn invitation notify");
                                    return false;
                                }
                                NotifySetting notifySetting = nSettings.getNotificationSetting(appState.pendingAction.label, 8);
                                if (notifySetting != null) {
                                    contentText = notifySetting.alertText;
                                    // A null alert text, or "default" in any case, falls back to
                                    // the generic text for message type "252".
                                    if (contentText == null || contentText.equalsIgnoreCase("default")) {
                                        contentText = AppNotifier.getNotificationText(context, "252", "");
                                    }
                                    // ringtone
                                    if (!notifySetting.ringtone.equals("off")) {
                                        if (settings.useDefaultSound()) {
                                            defaultFlags = Notification.DEFAULT_SOUND;
                                            builder.setDefaults(Notification.DEFAULT_SOUND);
                                        } else {
                                            if (!AppInstalledUtil.isCmnPackage(context)) {
                                                notificationFlags |= Notification.FLAG_INSISTENT;
                                                builder.setSound(AppNotifier.getSoundUri(context, notifySetting.ringtone));
                                            }
                                        }
                                    }

                                    // icon
                                    if (SecuritySettings.isHideMode(context)) {
                                        builder.setSmallIcon(R.drawable.welcome_blank_icon32);
                                    } else {
                                        // From API 21 the white icon is used, because small icons
                                        // are drawn as a silhouette there.
                                        if (Build.VERSION.SDK_INT >= 21) {
                                            builder.setSmallIcon(R.drawable.welcome_white_icon32);
                                        } else {
                                            builder.setSmallIcon(R.drawable.welcome_icon32);
                                        }
                                    }
                                } else {
                                    // With no stored setting, only the generic text is chosen; no
                                    // sound is configured.
                                    contentText = AppNotifier.getNotificationText(context, "252", "");
                                }
                            } else {
                                // icon
                                contentText = context.getString(R.string.cmn_pushmsg_offline_receive_msg);
                                if (Build.VERSION.SDK_INT >= 21) {
                                    builder.setSmallIcon(R.drawable.welcome_white_icon32);
                                } else {
                                    builder.setSmallIcon(R.drawable.welcome_icon32);
                                }
                            }

                            builder.setWhen(System.currentTimeMillis());
                            builder.setTicker(contentText);
                            // This call replaces the earlier setDefaults, which is why
                            // defaultFlags carries the sound bit forward and combines it with the
                            // lights.
                            builder.setDefaults(defaultFlags | Notification.DEFAULT_LIGHTS);
                            // Green light, 1000 ms on and 500 ms off.
                            builder.setLights(0xff00ff00, 1000, 500);

                            // FLAG_UPDATE_CURRENT makes an existing pending intent with request
                            // code 0 take the new launchState extra.
                            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            // the next two lines initialize the Notification, using the configurations above
                            builder.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent);
                            builder.setAutoCancel(true);
                            Notification notification = builder.getNotification();

                            // FLAG_INSISTENT and FLAG_SHOW_LIGHTS are OR'd into the built
                            // notification directly.
                            notification.flags |= notificationFlags | Notification.FLAG_SHOW_LIGHTS;

                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Id 200 is also cancelled by the cancelled-call branch, so both
                            // places must use the same id.
                            notificationManager.notify(200, notification);

                            NotificationSettings notificationSettings = new NotificationSettings();
                            // Vibration is read separately from the ringtone setting, so the
                            // device can vibrate even when the sound is off.
                            NotifySetting vibrateSetting = notificationSettings.getNotificationSetting(appState.pendingAction.label, 8);
                            if (vibrateSetting != null && vibrateSetting.vibrate) {
                                VibratorUtils.vibratePattern();
                            }
                            // These two values are recorded only on the notification path.
                            appState.getSettings().lockState = 2;
                            appState.locale = launchState;
                        } else {
                            context.startActivity(intent);
                        }
                        // Set on both the notification and direct-start paths. While it is set,
                        // later incoming calls are refused by the busy check; the cancelled-call
                        // branch clears it.
                        AppState.getInstance().getSettings().inPstnCall = true;
                    }
                }
                break;
            case 250: // cancelled call
                Logger.info("OnPSTNCallMessageIn", "enumMSGType_Canceled_Call_Notify");
                GaReporter.logEventIfNotNull(AppState.getInstance().getContext(), "Call PSTN", "call_pstn_end_receiver", null, 0L);
                // The cancelled call is filled into a separate ClientState so its callOut can be
                // compared with the current call's.
                CallDetail cancelCallDetail = (new MessageEncoder()).parseCancelledCall(infoDATA);
                ClientState pstnCallEnv = AppState.getInstance().pendingAction;
                ClientState cancelPstnCallEnv = new ClientState();
                PstnCallSender pstnSender = new PstnCallSender();
                pstnSender.fillCancelledCall(cancelPstnCallEnv, cancelCallDetail);
                // The branch acts when there is no current call or the ids match, so a cancel
                // meant for a different call is ignored.
                if (pstnCallEnv == null || pstnCallEnv.callOut == cancelPstnCallEnv.callOut) {

                    CallLogUpdater logUpdater = new CallLogUpdater();
                    logUpdater.refreshCallHistory();

                    // With msgFlag 16, only the history is refreshed; the call is not ended and
                    // the UI is not told.
                    if (msg.msgFlag == 16L)
                        return false;
                    pstnSender.endCall(false, true);
                    AppNotifier.cancelNotification(AppState.getInstance().getContext(), 200);
                    // The call set inPstnCall when it came in; with no ringing screen to end it, it is cleared here.
                    AppState.getInstance().getSettings().inPstnCall = false;

                    VibratorUtils.vibrateIfEnabledNow();

                    if (null != handler) {
                        Message msg1 = handler.obtainMessage();
                        msg1.what = 21010;
                        msg1.arg1 = 3;
                        handler.sendMessage(msg1);
                    }
                }

                break;
            case 251: // missed call
                Logger.info("OnPSTNCallMessageIn", "enumMSGType_Missed_Call_Notify");
                NumberInfo pNumInfo = (new MessageEncoder()).parseMissedCall(infoDATA);
                boolean needRefresh = false;
                // A flag4 of 1 fires a reminder and refreshes, 3 does nothing, and any other value
                // refreshes without a reminder; for example, 2 only refreshes.
                if (pNumInfo.flag4 == 1) {
                    SecretaryReminder.notifyPhoneNoRemain(109, pNumInfo.label);
                    needRefresh = true;
                } else if (pNumInfo.flag4 != 3) {
                    needRefresh = true;
                }

                if (needRefresh) {
                    AppState appState = AppState.getInstance();
                    // This replaces any current call state with a new one: height 2, label and
                    // token taken from the missed call, and formatted copies of them in shortCode
                    // and flags.
                    appState.pendingAction = new ClientState();
                    ClientState enviroment = appState.pendingAction;
                    enviroment.height = 2;
                    enviroment.label = pNumInfo.label;
                    enviroment.shortCode = new CallEndHelper().formatNumber(enviroment.label);
                    enviroment.token = pNumInfo.number;
                    enviroment.flags = new CallEndHelper().formatNumber(enviroment.token);

                    CallLogUpdater logUpdater = new CallLogUpdater();
                    logUpdater.refreshCallHistory();
                }
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Applies the same connected marking as call result level 0. It requires pendingAction to be
     * set, because it is dereferenced without a check.
     */
    public void notifyCallConnected() {
        ClientState pstnCallEnv = AppState.getInstance().pendingAction;
        pstnCallEnv.count = 1;
        pstnCallEnv.createdAt = System.currentTimeMillis();
        if (null != handler) {
            Message msg = handler.obtainMessage();
            msg.what = 21010;
            msg.arg1 = 2;
            handler.sendMessage(msg);
        }
    }

    /**
     * This method and the ones below only post what 21010 with a fixed arg1 code (busy 5, dropped
     * 7, ringing 8, ended 6) and change no state.
     */
    public void notifyCallBusy() {
        if (null != handler) {
            Message msg = handler.obtainMessage();
            msg.what = 21010;
            msg.arg1 = 5;
            handler.sendMessage(msg);
        }
    }

    public void notifyCallDropped() {
        if (null != handler) {
            Message msg = handler.obtainMessage();
            msg.what = 21010;
            msg.arg1 = 7;
            handler.sendMessage(msg);
        }
    }

    public void notifyCallRinging() {
        if (null != handler) {
            Message msg = handler.obtainMessage();
            msg.what = 21010;
            msg.arg1 = 8;
            handler.sendMessage(msg);
        }
    }

    public void notifyCallEnded() {
        if (null != handler) {
            Message msg = handler.obtainMessage();
            msg.what = 21010;
            msg.arg1 = 6;
            handler.sendMessage(msg);
        }
    }
}
