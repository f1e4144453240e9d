/*
 * Dispatches incoming IM messages by numeric type to app handlers, passing each the session's
 * context and service callback. Every entry point returns at once in the vault package. One-to-one
 * messages go through a type switch. Group messages are wrapped as IncomingMessage and sent to
 * command or group handlers, and server message-id acks mark the matching local group message.
 * Some chat types also send an online-message broadcast and a receive reminder.
 */
package app.broadcast;

import app.crypto.AesRsaCrypto;
import app.group.CmdMessageHandler;
import app.group.GroupManager;
import k.a.a.h.u.notify.ReadAlertPushHandler;
import app.core.base.service.message.send.MessageSendTask;
import k.a.a.h.u.voicemail.BriveToVoiceMailHandler;
import app.pstn.call.PstnMessageHandler;
import app.group.session.CommandMessageHandler;
import app.telvivex.db.ChatGroupMessageTable;
import k.a.a.l.e.chatlistener.IncomingMessageListener;
import app.chat.group.ChatGroupFactory;
import app.core.base.ui.chat.sync.GroupMessageSync;
import app.chat.secretary.ui.SecretaryReminder;
import sms.incoming.IncomingSmsHandler;
import sms.incoming.SmsStatusHandler;
import app.util.AppInstalledUtil;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingGroupMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;
import ws.cysano.im.ui.call.CallMsgManage;

public class MessageListener2 implements IncomingMessageListener {
    public final JucoreSession session;

    /**
     * Create MessageListener
     * @param jucoreSession the session whose context and service callback are used
     */
    public MessageListener2(JucoreSession jucoreSession) {
        this.session = jucoreSession;
    }

    @Override
    public void onMessageReceived(IncomingMessage incoming) {
        if (AppInstalledUtil.isVaultPackage(JucoreSession.getContext(session))) {
            return;
        }
        DtMessage message = incoming.msg;
        int messageType = message.enumMsgType;
        switch (messageType) {
            // call messages
            case 6: {
                AesRsaCrypto aes = new AesRsaCrypto();
                // When deleteFriendKey returns true the call goes through normally. Otherwise it
                // is handled only when the meta's remedy type is "2_0", and any other value is
                // dropped silently, including the "" returned for unreadable meta.
                if (aes.deleteFriendKey(incoming.fromUser.userID)) {
                    Logger.debug("kexinVoip", "haspublicKey");
                    BroadcastActions.sendBroadcast(BroadcastActions.actionChatTalkActivityCallIn,
                            JucoreSession.getContext(session));
                    CallMsgManage.getInstance().onCallMessageFrom(incoming, JucoreSession.getContext(session),
                            JucoreSession.getServiceCallback(session));
                } else {
                    if (JucoreSession.getRemedyType(incoming).equals("2_0")) {
                        Logger.debug("kexinVoip", "not havepublicKey, type=2_0");
                        BroadcastActions.sendBroadcast(BroadcastActions.actionChatTalkActivityCallIn,
                                JucoreSession.getContext(session));
                        CallMsgManage.setCallRemedyParams("2_0",
                                  incoming, JucoreSession.getServiceCallback(session),
                                  JucoreSession.getContext(session));
                    }
                }
            }
            break;
            case 10:
            case 15:
            case 14:
            case 13:
                CommandMessageHandler.handle(JucoreSession.getContext(session), incoming,
                        JucoreSession.getServiceCallback(session));
                break;
            case 17:
            case 20:
            case 21:
            case 29:
            case 30:
                CmdMessageHandler.handleCommand(JucoreSession.getContext(session), incoming,
                        JucoreSession.getServiceCallback(session));
                break;
            // one to one message
            case 1:
            case 12:
            case 60:
            case 2:
            case 5:
            case 4:
            case 3:
            case 18:
            case 16:
            case 22:
            case 24:
            case 23:
            case 25:
            case 27:
            case 26:
            case 61:
            case 32:
            case 33:
            case 35:
            case 36:
                // Any message in this group with empty meta is dropped before reaching a handler.
                if (0 == message.pUTF8_Meta.length) {
                    return;
                }
                new AesRsaCrypto();
                long userId = incoming.fromUser.userID;

                int enumMsgType = message.enumMsgType;
                // Covers every type in this group except 12 and 16, which are neither logged here
                // nor broadcast.
                if (enumMsgType == 1
                          || enumMsgType == 18
                          || enumMsgType == 2
                          || enumMsgType == 5
                          || enumMsgType == 4
                          || enumMsgType == 3
                          || enumMsgType == 60
                          || enumMsgType == 22
                          || enumMsgType == 24
                          || enumMsgType == 23
                          || 25 == enumMsgType
                          || 27 == enumMsgType
                          || 26 == enumMsgType
                          || 61 == enumMsgType
                          || 32 == enumMsgType
                          || 33 == enumMsgType
                          || 35 == enumMsgType
                          || 36 == enumMsgType) {

                    Logger.info("processMessage one2one", "msgId = " + incoming.msg.msgId + " msgType = "
                              + incoming.msg.enumMsgType + " msgTime = " + incoming.msgTimestamp);
                    // send broadcast
                    if ((incoming.msg.enumMsgType != 18 || incoming.msg.msgSubType != 82)
                              && incoming.msg.enumMsgType != 1) {
                        BroadcastActions.sendBroadcast(BroadcastActions.actionOnlineMsg,
                                JucoreSession.getContext(session));
                    }
                }
                // Every type in this group reaches ChatGroupFactory, with null for the group
                // message since this is one-to-one.
                ChatGroupFactory.handleMessage(JucoreSession.getContext(session), incoming,
                          JucoreSession.getServiceCallback(session), null);
                int messageType0 = incoming.msg.enumMsgType;
                // The receive reminder fires only for types 1, 2, 3, 4, 5, 18, 60 and 61.
                if (messageType0 == 1
                          || messageType0 == 18
                          || messageType0 == 2
                          || messageType0 == 5
                          || messageType0 == 4
                          || messageType0 == 3
                          || messageType0 == 60
                          || 61 == messageType0) {
                    SecretaryReminder.sendReceiveMsgReminder();

                    Logger.info("Trace Msg",
                      "receive msg  userId = " + userId + " messageType=" + incoming.msg.enumMsgType + " msgId=" + incoming.msg.msgId);
                }
                break;
            case 250:
            case 251:
            case 252:
            case 254:
                new PstnMessageHandler().onPSTNCallMessage(incoming);
                break;
            case 50: {
                // Type 50 goes first to the SMS status handler, then to the PSTN service handler.
                SmsStatusHandler.handleSmsStatus(JucoreSession.getContext(session), incoming,
                        JucoreSession.getServiceCallback(session));
                new PstnMessageHandler().onPstnServiceMessage(incoming);
            }
            break;
            case 253: {
                // The online-message broadcast is sent before the SMS is handled.
                BroadcastActions.sendBroadcast(BroadcastActions.actionOnlineMsg, JucoreSession.getContext(session));
                IncomingSmsHandler.handleIncomingSms(JucoreSession.getContext(session), incoming,
                        JucoreSession.getServiceCallback(session));
            }
            break;
            case 249: {
                BriveToVoiceMailHandler.handle(JucoreSession.getContext(session), incoming,
                        JucoreSession.getServiceCallback(session));
            }
            break;
            case 40: {
                ReadAlertPushHandler.handle(JucoreSession.getContext(session), incoming,
                        JucoreSession.getServiceCallback(session));
            }
            break;
            case 101:
                // ignore messages without meta
                if (0 == message.pUTF8_Meta.length) {
                    return;
                }
                // Type 101 follows the same handler as the chat group above, but without logging,
                // broadcast or reminder.
                ChatGroupFactory.handleMessage
                          (JucoreSession.getContext(session), incoming,
                                    JucoreSession.getServiceCallback(session), null);
                break;
            // Unlisted types are ignored.
            default:
                break;
        }
    }

    @Override
    public void onMessageIdReceived(long serverMessageId) {
        if (AppInstalledUtil.isVaultPackage(JucoreSession.getContext(session))) {
            return;
        }
        long localId = GroupMessageSync.findLocalId(serverMessageId);
        // Only a positive local id counts as a match; that message is set to status 3, removed
        // from the pending send ids, and the service callback is told when present.
        if (localId > 0) {

            ChatGroupMessageTable.updateStatus(JucoreSession.getContext(session),
                    localId, 3);
            MessageSendTask.pendingIds.remove(localId);
            if (null != JucoreSession.getServiceCallback(session)) {
                JucoreSession.getServiceCallback(session).newCmdMessage();
            }
        }
    }

    @Override
    public void onGroupMessageReceived(IncomingGroupMessage incoming) {
        if (AppInstalledUtil.isVaultPackage(JucoreSession.getContext(session))) {
            return;
        }
        Logger.info("processMessage not one2one", "msgId = " + incoming.msg.msgId);
        // Group messages with empty meta are always dropped here, whatever their type, unlike the
        // one-to-one path where only some types check.
        if (0 == incoming.msg.pUTF8_Meta.length) {
            return;
        }
        // wrap the group message so the one-to-one handlers can process it
        IncomingMessage msg = new IncomingMessage();
        msg.fromUser = incoming.fromUser;
        msg.msgTimestamp = incoming.msgTimestamp;
        msg.msg = incoming.msg;
        msg.msgFlag = incoming.msgFlag;
        int msgType = msg.msg.enumMsgType;
        // Types 17, 20 and 21 go only to the command handler. Every other type, including 29 and
        // 30 which the one-to-one path sends to that handler, goes to ChatGroupFactory and
        // GroupManager with the original group message.
        switch (msgType) {
            case 17:
            case 20:
            case 21:
                CmdMessageHandler.handleCommand(JucoreSession.getContext(session), msg,
                        JucoreSession.getServiceCallback(session));
                break;
            default:
                ChatGroupFactory.handleMessage
                          (JucoreSession.getContext(session), msg,
                                    JucoreSession.getServiceCallback(session), incoming);
                GroupManager.handleGroupMessage(JucoreSession.getContext(session), msg, incoming);
                break;
        } 
        int messageType = msg.msg.enumMsgType;
        if (messageType == 1
                  || messageType == 18
                  || messageType == 2
                  || messageType == 5
                  || messageType == 4
                  || messageType == 3
                  || messageType == 60
                  || 61 == messageType) {
            SecretaryReminder.sendReceiveMsgReminder();
            Logger.info("Trace Msg",
              "receive Group msg  userId = " + incoming.fromUser + " messageType=" + msg.msg.enumMsgType + " msgId=" + msg.msg.msgId);
        }
    }
}
