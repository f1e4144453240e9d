/*
 * Handles send-result notifications with meta type 562 for outgoing private-number messages, and
 * keeps per-number message usage counts. A result is acted on only while its msgId is still in
 * SmsTimeoutTask.pendingMsgIds, so results arriving after the timeout task removed the id are
 * ignored. Results 0 and 2 mark the stored message with read flag 4, count one outgoing message
 * and notify the callback. Result 1 does nothing, and 4 or any other value asks BriveToGateway to
 * reset the gateway for the group's number pair. countSmsUsage is also used by IncomingSmsHandler
 * for incoming messages.
 */
package sms.incoming;

import android.content.Context;

import app.analytics.GaReporter;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.TelviVexTableOperation;
import app.ui.country.BriveToCodec;
import app.util.DateTextUtil;
import app.util.Logger;
import sms.meta.SmsMetaParser;
import sms.model.SmsSendResult;
import sms.model.BriveToGateway;
import sms.timeout.SmsTimeoutTask;

import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.service.IJucoreServiceCallback;

public class SmsStatusHandler {

    public static void handleSmsStatus(Context context, IncomingMessage msg, IJucoreServiceCallback callback) {

        SmsMetaParser parser = new SmsMetaParser(msg.msg.pUTF8_Meta);
        if (562 == parser.type) {

            BriveToCodec dataHandler = new BriveToCodec();
            SmsSendResult smallProfile = dataHandler.decodeSmallProfile(parser.info);

            if (smallProfile == null)
                return;

            long sendResultMsgId = smallProfile.getMsgId();

            // Ids already removed, by an earlier 0 or 2 result or by the timeout task, end here.
            if (!SmsTimeoutTask.pendingMsgIds.contains(sendResultMsgId)) {
                return;
            }

            Logger.info("BriveToSmsStatusManage", "result = " + smallProfile.getResult() + " msgId = " + sendResultMsgId);

            GaReporter.logEventIfNotNull(context, "Messages Private Number", "message_private_number_send_result", String.valueOf(smallProfile.getResult()), 0);

            switch (smallProfile.getResult()) {
                case 0:
                case 2:
                    // Removed first, so a repeated result for the same id stops at the pending
                    // check.
                    SmsTimeoutTask.pendingMsgIds.remove(sendResultMsgId);

                    ChatGroupMessage message = ChatGroupMessageTable.getSenderMessageByMsgId(context, sendResultMsgId);
                    if (null != message) {
                        // 102: MMS message
                        if (102 == message.messageType) {
                            // MMS and text use different setters, both writing flag 4.
                            ChatGroupMessageTable.setReadFlagForReceiver(context, sendResultMsgId, 4);
                        } else {
                            ChatGroupMessageTable.setReadFlagByMsgId(context, sendResultMsgId, 4);
                        }

                        ChatGroup chatGroup = ChatGroupDao.getChatGroupById(context, message.chatGroupId);

                        if (chatGroup != null) {
                            // count sms plan
                            SmsStatusHandler.countSmsUsage(true, chatGroup.groupOwnerId, chatGroup.authorityId);
                        }

                        boolean msgOperateResult = callback.briveToSendSmsReturnStatus(smallProfile.getResult(), sendResultMsgId);
                        Logger.info("BriveToSmsStatusManage", "updateView = " + msgOperateResult);
                    }

                    break;
                // Results 4 and default leave the id pending, so a later result or the timeout
                // task can still act on it.
                case 4:
                    ChatGroupMessage failmsg = ChatGroupMessageTable.getSenderMessageByMsgId(context, smallProfile.getMsgId());
                    if (null != failmsg) {
                        ChatGroup chatGroup = ChatGroupDao.getChatGroupById(context, failmsg.chatGroupId);
                        if (chatGroup != null) {
                            PhoneBean phoneBean = TelviVexTableOperation.getFirstPhoneBean("" + chatGroup.authorityId, chatGroup.groupOwnerId);
                            // The reset runs only when a phone entry exists for the owner number
                            // and authority id.
                            if (null != phoneBean) {
                                Logger.info("BriveToSmsStatusManage", "4,tpn = " + chatGroup.groupId + " pn = " + chatGroup.groupOwnerId);
                                BriveToGateway.resetGateway(chatGroup.groupId, chatGroup.groupOwnerId);

                                GaReporter.logEventIfNotNull(context, "Messages Private Number", "message_private_number_getSmsGateWay", phoneBean.getCountryPrefixNumber(), 0);
                            }
                        }
                    }
                    break;
                // Result 1 is left alone, and the id stays pending.
                case 1:
                    break;
                default:
                    ChatGroupMessage failmsg1 = ChatGroupMessageTable.getSenderMessageByMsgId(context, smallProfile.getMsgId());
                    if (null != failmsg1) {
                        ChatGroup chatGroup = ChatGroupDao.getChatGroupById(context, failmsg1.chatGroupId);
                        if (chatGroup != null) {
                            BriveToGateway.resetGateway(chatGroup.groupId, chatGroup.groupOwnerId);
                        }
                    }

                    break;
            }


        }
    }

    /**
     * bIsSend -- true : outgoing text ; false: incoming text
     */
    public static boolean countSmsUsage(boolean bIsSend, String phoneNumber, int authorityId) {
        // A missing plan returns false, which IncomingSmsHandler treats as no remaining plan and
        // answers with a reminder.
        Callplan callPlan = TelviVexTableOperation.queryCallplan(phoneNumber);
        if (null == callPlan) {
            Logger.info("BriveToSmsStatusManage", "callplan is null . phoneNumber = " + phoneNumber);
            return false;
        }

        // These two product ids skip counting and always report enough.
        if (!DateTextUtil.isEmpty(callPlan.productId) && (callPlan.productId.equals("ST_AND_IAP_CALLINGPLAN_11") || callPlan.productId
                .equals("ST_AND_NEWCALLINGPLAN_01"))) {
            return true;
        }

        if (bIsSend) {
            callPlan.usedTextsOut++;
        } else {
            callPlan.usedTextsIn++;
        }

        // The incremented plan is written back under the given authority id.
        TelviVexTableOperation.insertCallPlan(
                authorityId + "",
                callPlan);

        // True while used counts stay within the total: max 100 with 60 in and 40 out gives 0 and
        // true; one more message gives -1 and false.
        return (callPlan.maxTotalTexts - callPlan.usedTextsIn - callPlan.usedTextsOut) >= 0;
    }
}
