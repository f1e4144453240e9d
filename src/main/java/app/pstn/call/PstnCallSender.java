package app.pstn.call;

import app.analytics.GaReporter;
import app.core.AppContext;
import app.core.FileLog;
import app.telvivex.CallEndHelper;
import app.telvivex.MessageEncoder;
import app.trial.model.AccountInfo;
import app.trial.model.BillingRecord;
import app.trial.model.CallDetail;
import app.trial.model.CallRecord;
import app.trial.model.CallSummary;
import app.trial.model.ClientState;
import app.trial.model.PendingRecord;
import app.trial.model.QuotaRecord;
import app.trial.model.StatusRecord;
import app.trial.model.TimeRange;
import app.ui.country.PhoneNumbers;
import app.util.DateTextUtil;
import app.util.Logger;
import app.util.PhoneCallUtil;

import org.json.JSONObject;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ApplyPSTNCallRequestParam;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PSTNPhoneNumber;

public class PstnCallSender {
    /**
     * Static and separate from AppContext's pendingAction field: 0 means callOut queued an invite,
     * 1 means answerCall queued an answer. Any other value, including the initial 99999, makes
     * dispatchPendingAction do nothing.
     */
    public static int pendingAction = 99999;

    public void dispatchPendingAction() {
        if (pendingAction == 0) {
            sendCallInvite();
        } else if (pendingAction == 1) {
            ClientState pstnCallEnv = AppContext.getInstance().pendingAction;
            PstnSessionManager sessionManager = new PstnSessionManager();
            // The voice subscription is made before the answer is sent.
            sessionManager.subscribeVoice(pstnCallEnv.nextSync, pstnCallEnv.lastCall, pstnCallEnv.lastSms);
            sendAnswerCall();
        }
    }

    public boolean answerCall() {
        Logger.info("answerCall", " ");
        ClientState pstnCallEnv = AppContext.getInstance().pendingAction;
        if (pstnCallEnv == null) {
            Logger.info("answerCall", "pstnCallEnv is null, can't answer!");
            return false;
        }
        // Set before joinSession, so it stays 1 even when joining fails and false is returned.
        pendingAction = 1;
        PstnSessionManager sessionManager = new PstnSessionManager();
        if (!sessionManager.joinSession(pstnCallEnv.callOut)) {
            return false;
        }
        return true;
    }

    public boolean sendAnswerCall() {
        Logger.info("sendAnswerCall", " ");
        // No null check here: callers must ensure a current ClientState exists.
        ClientState pstnCallEnv = AppContext.getInstance().pendingAction;

        CallRecord callRecord = new CallRecord();
        callRecord.flag2 = 4;
        callRecord.startTime = pstnCallEnv.callOut;
        callRecord.endTime = 0;
        callRecord.flag3 = 2;
        callRecord.startTime2 = pstnCallEnv.data;
        callRecord.endTime2 = pstnCallEnv.smsIn;
        callRecord.count = pstnCallEnv.version;
        callRecord.elapsed = pstnCallEnv.balanceHigh;
        callRecord.total = pstnCallEnv.balanceLow;
        callRecord.code2 = 0;
        long localMsgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
        MessageEncoder msgProcess = new MessageEncoder();
        String meta = msgProcess.encodeCallRecord(callRecord, localMsgId);
        byte[] sendBuffer = buildJsonRequest(8, meta);
        return sendMessage(localMsgId, pstnCallEnv.lastSeen, sendBuffer);
    }

    public boolean sendAskCallMe() {
        Logger.info("sendAskCallMe", " ");

        CallSummary eventSummary = new CallSummary();
        eventSummary.type = 1;
        eventSummary.firstTime = 0;
        eventSummary.lastTime = AppContext.getInstance().getAccount().userId;
        long localMsgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
        MessageEncoder msgProcess = new MessageEncoder();
        String meta = msgProcess.encodeCallSummary(eventSummary, localMsgId);
        byte[] sendBuffer = buildJsonRequest(8, meta);
        // Dereferences the current ClientState directly, so one must exist.
        return sendMessage(localMsgId, AppContext.getInstance().pendingAction.lastSeen, sendBuffer);
    }

    public boolean sendCallInvite() {
        Logger.info("sendCallInvite", " ");
        ClientState pstnCallEnv = AppContext.getInstance().pendingAction;
        QuotaRecord quotaRecord = new QuotaRecord();
        quotaRecord.type = 1;
        quotaRecord.limit = pstnCallEnv.callOut;
        quotaRecord.used = 0;
        quotaRecord.reset = pstnCallEnv.zoneId;
        quotaRecord.window = pstnCallEnv.zoneOffset;
        quotaRecord.flag = 1;
        quotaRecord.level = pstnCallEnv.flags;
        try {
            // The target number must parse as a long; otherwise the invite is abandoned before any
            // id is allocated or anything is sent.
            quotaRecord.expires = Long.parseLong(pstnCallEnv.token);
        } catch (Exception e) {
            Logger.info("sendCallInvite", "can't get target phone number! abort!");
            return false;
        }
        quotaRecord.active = 4;
        quotaRecord.granted = pstnCallEnv.data;
        // remaining gets the same value as window, the zoneOffset.
        quotaRecord.remaining = quotaRecord.window;
        quotaRecord.retries = pstnCallEnv.version;
        quotaRecord.created = pstnCallEnv.balanceHigh;
        quotaRecord.updated = pstnCallEnv.balanceLow;
        long localMsgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
        MessageEncoder msgProcess = new MessageEncoder();
        String meta = msgProcess.encodeQuotaRecord(quotaRecord, localMsgId);
        byte[] sendBuffer = buildJsonRequest(8, meta);
        return sendMessage(localMsgId, pstnCallEnv.lastSeen, sendBuffer);
    }

    public boolean refuseCall() {
        ClientState pstnCallEnv = AppContext.getInstance().pendingAction;
        return sendRefuseCall(pstnCallEnv);
    }

    public void callOut(String targetNum, String targetCC, String myNum, String myCC, String lastSsid) {
        Logger.info("callOut", "target:" + targetNum + ", tcc:" + targetCC + ", mine:" + myNum + ", mycc:" + myCC);
        // Returns silently when any argument is empty, before any state is touched.
        if (DateTextUtil.isEmpty(targetNum) || DateTextUtil.isEmpty(targetCC) || DateTextUtil.isEmpty(myNum) || DateTextUtil.isEmpty(myCC)) {
            return;
        }

        // Replaces any previous call state before the later checks. An abort after this point
        // leaves this partly filled state in place, and after the flag below is set also leaves
        // pendingAction at 0.
        AppContext.getInstance().pendingAction = new ClientState();
        ClientState pstnClientState = AppContext.getInstance().pendingAction;

        String currentCountryCode = PhoneCallUtil.detectNetworkCountry(AppContext.getInstance().getContext()).phoneCode;
        // myCC must be numeric: a non-numeric value throws NumberFormatException here and is not
        // caught.
        if (PhoneNumbers.isSpecialCountry(Integer.valueOf(myCC))) {
            currentCountryCode = myCC;
        }
        // Falls back to 1 when the detected country code does not parse as a short.
        short ccode = 1;
        try {
            ccode = Short.parseShort(currentCountryCode);
        } catch (Exception exception) {
        }

        pendingAction = 0;

        pstnClientState.height = 1;
        pstnClientState.smsIn = pstnClientState.zoneOffset;
        pstnClientState.shortCode = Short.parseShort(myCC);
        pstnClientState.label = myNum;
        pstnClientState.flags = Short.parseShort(targetCC);
        pstnClientState.token = targetNum;
        pstnClientState.width = 8;
        ApplyPSTNCallRequestParam param = new ApplyPSTNCallRequestParam();
        param.callerId = AppContext.getInstance().getAccount().userId;
        param.enum_pstn_call_type = 2;
        long startTime = AppContext.getInstance().startTime;
        // Low 16 bits go to callerESId and the next 16 to callerESCloudId; e.g. 0x12345678 gives
        // 0x5678 and 0x1234. Bits above 32 are dropped.
        param.callerESId = (int) (startTime & 0x0000FFFF);
        param.callerESCloudId = (int) (startTime >> 16 & 0x0000FFFF);
        param.networkId = lastSsid;
        PSTNPhoneNumber pstnPhoneNumber = new CallEndHelper().wrapPSTNPhoneNumber(targetNum, targetCC);
        if (pstnPhoneNumber == null) {
            Logger.info("callOut", "wrapPSTNPhoneNumber failed! abort! targetNum:" + targetNum + ", targetCC:" + targetCC);
            return;
        }
        param.targetPhoneNumer = pstnPhoneNumber;
        // For special countries myCC itself is passed; otherwise the region is derived from myNum.
        PSTNPhoneNumber callerPhoneNumber = new CallEndHelper().wrapPSTNPhoneNumber(myNum, !PhoneNumbers.isSpecialCountry(Integer.valueOf(myCC)) ? PhoneNumbers.getRegionCode(myNum) : myCC);
        if (callerPhoneNumber == null) {
            Logger.info("callOut", "wrapPSTNPhoneNumber failed! abort! callerNumber:" + callerPhoneNumber);
            return;
        }
        param.callerPhoneNumber = callerPhoneNumber;
        param.preferredPid = 0;
        param.callVersion = 2;
        param.fromCountryCode = ccode;
		// If targetCC does not parse, the country code of the wrapped target number is used
		// instead, and the call is abandoned if that fails too.
		if(!DateTextUtil.isEmpty(targetCC)){
            try {
                pstnClientState.flags = Short.parseShort(targetCC);
            } catch (Exception e) {
                try {
                    pstnClientState.flags = Short.parseShort(pstnPhoneNumber.countryCode);
                } catch (Exception e1) {
                    Logger.info("callOut", "can't get target countrycode! abort!");
                    return;
                }
            }
        }
        Logger.info("callOut", "ApplyPSTNCallRequest");
        // Reached only after every check has passed; the analytics event is logged only for
        // requests actually sent.
        Jucore.getInstance().getBriveToInst().ApplyPSTNCallRequest(0, 0, param);
        GaReporter.logEventIfNotNull(AppContext.getInstance().getContext(), "Call PSTN", "call_pstn_start_sender", null, 0);
    }

    public boolean sendCallRequest(String sendTxt, long localMsgId, long pacUserId, long remoteId, int estype) {
        Logger.info("sendCallRequest", " ");
        return sendMessage(localMsgId, pacUserId, buildJsonRequest(512, sendTxt));
    }

    public boolean sendRingNotificationAck(StatusRecord statusRecord) {
        Logger.info("sendRingNotificationAck", " ");
        long localMsgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
        MessageEncoder msgProcess = new MessageEncoder();
        String meta = msgProcess.encodeStatusRange(statusRecord.start, statusRecord.stop, localMsgId);
        // false leaves out the k2 phone number field.
        byte[] sendBuffer = buildJsonPayload(521, meta, false);
        return sendMessage(localMsgId, AppContext.getInstance().pendingAction.lastSeen, sendBuffer);
    }

    public boolean sendCallResultAck(AccountInfo accountInfo) {
        Logger.info("sendCallResultAck", " ");
        if (AppContext.getInstance().pendingAction == null) {
            Logger.error("sendCallResultAck", "env is null, incorrect situation, abort!");
            return false;
        }

        TimeRange timeRange = new TimeRange();
        timeRange.start = accountInfo.userId;
        timeRange.end = accountInfo.expires;
        long localMsgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
        MessageEncoder msgProcess = new MessageEncoder();
        String meta = msgProcess.encodeTimeRange(timeRange, localMsgId);
        byte[] sendBuffer = buildJsonRequest(522, meta);
        return sendMessage(localMsgId, AppContext.getInstance().pendingAction.lastSeen, sendBuffer);
    }

    public boolean endCall(boolean notifyServer, boolean needCloseSession) {
        // Reset even when there is no current call, since this runs before the null check.
        AppContext.getInstance().getSettings().locked = 0;
        Logger.info("PSTNEndCall", " ");
        ClientState pstnCallEnv = AppContext.getInstance().pendingAction;
        if (pstnCallEnv == null) return false;

        // The end message goes out only with a positive session id and peer id and when
        // notifyServer is true.
        if (pstnCallEnv.callOut > 0 && pstnCallEnv.lastSeen > 0 && notifyServer) {
            sendEndCall(notifyServer);
        }

        if (needCloseSession) {
            Logger.info("CloseSession", " ");
            PstnSessionManager sessionManager = new PstnSessionManager();
            sessionManager.releaseStreams();
            // Zeroing the session id stops a later endCall from sending the end message again.
            pstnCallEnv.callOut = 0;
        }
        GaReporter.logEventIfNotNull(AppContext.getInstance().getContext(), "Call PSTN", "call_pstn_end_sender", null, 0);
        return true;
    }

    public boolean sendEndCall(boolean isClosedByEnder) {
        FileLog.logStackTrace();
        // No null check: callers must ensure a current ClientState exists.
        ClientState pstnCallEnv = AppContext.getInstance().pendingAction;
        Logger.info("sendEndCall", "sessionId = " + pstnCallEnv.callOut);
        PendingRecord pendingRecord = new PendingRecord();
        pendingRecord.flag2 = 7;
        pendingRecord.startTime = pstnCallEnv.callOut;
        pendingRecord.endTime = 0;
        long localMsgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
        MessageEncoder msgProcess = new MessageEncoder();
        String meta = msgProcess.encodePendingRecord(pendingRecord, localMsgId);
        byte[] sendBuffer = buildJsonPayload(8, meta, false);
        return sendMessage(localMsgId, pstnCallEnv.lastSeen, sendBuffer);
    }

    public boolean sendRefuseCall(ClientState pstnCallEnv) {
        if (pstnCallEnv == null) return false;
        Logger.info("sendRefuseCall", "sessionId = " + pstnCallEnv.callOut);
        FileLog.logStackTrace();
        CallRecord callRecord = new CallRecord();
        callRecord.flag2 = 5;
        callRecord.startTime = pstnCallEnv.callOut;
        callRecord.endTime = 0;
        callRecord.flag3 = 2;
        // Refuse takes nextSync, sequence, lastSms and lastCall as filled by fillInboundCall,
        // while answer uses data, version and the balance fields.
        callRecord.startTime2 = pstnCallEnv.nextSync;
        callRecord.endTime2 = pstnCallEnv.smsIn;
        callRecord.count = pstnCallEnv.sequence;
        callRecord.elapsed = pstnCallEnv.lastSms;
        callRecord.total = pstnCallEnv.lastCall;
        callRecord.code2 = 0;
        long localMsgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
        MessageEncoder msgProcess = new MessageEncoder();
        String meta = msgProcess.encodeCallRecord(callRecord, localMsgId);
        byte[] sendBuffer = buildJsonRequest(8, meta);
        return sendMessage(localMsgId, pstnCallEnv.lastSeen, sendBuffer);
    }

    public boolean sendStringRequest(String param) {
        ClientState pstnCallEnv = AppContext.getInstance().pendingAction;
        long localMsgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
        MessageEncoder msgProcess = new MessageEncoder();
        String meta = msgProcess.encodeStringMessage(param, pstnCallEnv.callIn, localMsgId);
        byte[] sendBuffer = buildJsonPayload(523, meta, false);
        return sendMessage(localMsgId, pstnCallEnv.lastSeen, sendBuffer);
    }

    public void fillCancelledCall(ClientState pstnCallEnv, CallDetail callDetail) {
        int callType = 2;
        pstnCallEnv.height = callType;
        pstnCallEnv.callOut = callDetail.start;
        pstnCallEnv.label = String.valueOf(callDetail.rate);
        CallEndHelper callEndHelper = new CallEndHelper();
        pstnCallEnv.shortCode = callEndHelper.extractShortCode(pstnCallEnv.label);
        // Numbers below 10^10 get 10^10 added, e.g. 5551234 becomes 10005551234. callDetail is
        // changed in place.
        if (callDetail.balance < 10000000000L)
            callDetail.balance += 10000000000L;
        pstnCallEnv.token = String.valueOf(callDetail.balance);
        pstnCallEnv.flags = callEndHelper.extractShortCode(pstnCallEnv.token);
        Logger.info("CancelledCall", "userId:" + callDetail.bytes);
        Logger.info("CancelledCall", "sessionId:" + pstnCallEnv.callOut);
        Logger.info("CancelledCall", "localPhoneNumber:" + pstnCallEnv.label);
        Logger.info("CancelledCall", "remotePhoneNumber:" + pstnCallEnv.token);
    }

    /**
     * fill user presentation information into pstnCallEnv
     *
     * @param pstnCallEnv current clientState
     */
    public void fillInboundCall(ClientState pstnCallEnv, BillingRecord billingRecord) {

        int callType = 8;
        // With bit 0x10 of paid set the width is 8, the same value callOut uses; with it clear the
        // width is 2.
        if ((billingRecord.paid & 0x10) == 0) {
            callType = 2;
        }

        pstnCallEnv.height = 2;
        pstnCallEnv.callOut = billingRecord.start;
        pstnCallEnv.nextSync = billingRecord.discount;
        pstnCallEnv.lastCall = billingRecord.updated;
        pstnCallEnv.lastSms = billingRecord.created;
        // label is only replaced when id is 2; otherwise the previous value is kept and used for
        // shortCode below.
        if (billingRecord.id == 2) {
            pstnCallEnv.label = String.valueOf(billingRecord.amount);
        }
        pstnCallEnv.lastSeen = billingRecord.tax;
        pstnCallEnv.smsIn = billingRecord.total;
        pstnCallEnv.sequence = billingRecord.months;
        pstnCallEnv.width = callType;
        pstnCallEnv.flags = (short) billingRecord.period;
        if (billingRecord.due < 10000000000L)
            billingRecord.due += 10000000000L;
        pstnCallEnv.token = String.valueOf(billingRecord.due);
        // The code extracted from the token is used only when period gave 0.
        if (pstnCallEnv.flags == 0) {
            pstnCallEnv.flags = new CallEndHelper().extractShortCode(pstnCallEnv.token);
        }

        pstnCallEnv.shortCode = new CallEndHelper().extractShortCode(pstnCallEnv.label);
        Logger.info("inboundCall", "sessionId:" + pstnCallEnv.callOut);
        Logger.info("inboundCall", "sessionOwnerId:" + pstnCallEnv.smsIn);
        Logger.info("inboundCall", "localPhoneNumber:" + pstnCallEnv.label);
        Logger.info("inboundCall", "remotePhoneNumber:" + pstnCallEnv.token);
        Logger.info("inboundCall", "pacUserId:" + pstnCallEnv.lastSeen);
        Logger.info("inboundCall", "remoteNodeId:" + pstnCallEnv.sequence);
    }

    /**
     * fill the current call environment from an inbound call record
     */
    public void handleInboundCall(BillingRecord billingRecord) {
        ClientState pstnCallEnv = AppContext.getInstance().pendingAction;
        if (pstnCallEnv == null) return;
        fillInboundCall(pstnCallEnv, billingRecord);
    }

    public final boolean sendMessage(long localMsgId, long pacUserId, byte[] pUTF8_Meta) {
        // buildJsonPayload returns null on failure, so a failed build sends nothing and gives
        // false.
        if (pUTF8_Meta == null || pUTF8_Meta.length == 0) return false;
        DtMessage message = new DtMessage();
        message.msgId = localMsgId;
        message.enumMsgType = 50;
        // All data travels in the meta bytes; the content length is always 0.
        message.msgSubType = 0;
        message.msgContentLen = 0;
        message.pUTF8_Meta = pUTF8_Meta;
        message.msgMetaLen = pUTF8_Meta.length;
        return Jucore.getInstance().getMessageInstance().SendMsgToUser(pacUserId, message, 1536);
    }

    public final byte[] buildJsonRequest(int type, String meta) {
        return buildJsonPayload(type, meta, true);
    }

    public final byte[] buildJsonPayload(int type, String meta, boolean includePhoneNumber) {
        JSONObject jMsgContent = new JSONObject();
        try {
            jMsgContent.put("k1", type);
            jMsgContent.put("info", meta);
            if (includePhoneNumber) {
                // Needs a current ClientState. A NullPointerException here is caught below, so the
                // result is null and sendMessage returns false.
                jMsgContent.put("k2", AppContext.getInstance().pendingAction.label);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        return jMsgContent.toString().getBytes();
    }
}
