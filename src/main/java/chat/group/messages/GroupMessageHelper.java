/*
 * Keeps receipt and read state of stored group messages up to date and deletes messages locally
 * and on the server. processMessageById loads a message of the current user by id and runs
 * updateReceiverFlag, then handleReadFlag. markViewed and markRead run just one of these steps
 * each. Both steps clear their flag once they act, so repeated calls send no further receipts.
 * removeGroupMessage deletes in a different order depending on whether the message was sent by the
 * user.
 */
package chat.group.messages;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.core.AppContext;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.chat.sync.ChatFileSync;
import app.chat.emoticon.DateUtils2;

import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;

public class GroupMessageHelper {

    public static void processMessageById(long msgId, Context context) {
        // The message is looked up for the current user's id. A missing message does nothing.
        ChatGroupMessage groupMessage = ChatGroupMessageTable.getMessageByMsgId(context, msgId, AppContext.getInstance().getUserId());
        if (groupMessage != null) {
            // message 有recever receiverRead 标志，都需要修改 status
            updateReceiverFlag(groupMessage, context);
            handleReadFlag(groupMessage, context);
        }
    }

    public static void updateReceiverFlag(ChatGroupMessage groupMessage, Context context) {
        int flag = groupMessage.receiverReceivedFlag;
        // Flag values 1 and 2 both mean a receipt is still due. Any other value skips the whole
        // step.
        if (flag == 1 || flag == 2) {
            //将receiverReceived这个flag置0，并且修改其time;图片类型是收到大图类型
            if (2 == groupMessage.messageType || 5 == groupMessage.messageType || (groupMessage.messageType == 4) || (groupMessage.messageType == 60) || (groupMessage.messageType == 61) || groupMessage.messageType == 3 || groupMessage.messageType == 18) {
                // 图片和语音和文件类型
                ChatFileSync.sendFileReceivedReceipt(groupMessage.jucoreMsgId,
                        Long.parseLong(groupMessage.kexinId));
            } else {
                // Types 2, 3, 4, 5, 18, 60 and 61 get a file receipt, and all other types a plain
                // one. kexinId must parse as a long.
                ChatFileSync.sendReceivedReceipt(groupMessage.jucoreMsgId,
                        Long.parseLong(groupMessage.kexinId));
            }

            // Resetting the flag to 0 stops a second call from sending the receipt again.
            ChatGroupMessageTable.setLongFieldByMsgId(context,
                    groupMessage.id, 0, "receiverReceivedFlag");

            // The lock start for this message is stamped with the current Unix seconds.
            ChatGroupMessageTable.setLockBeginTimeByKexin(context, groupMessage.jucoreMsgId,
                    DateUtils2.currentUnixSeconds(), groupMessage.kexinId);

        }
    }

    //就是更新读的标志
    public static void handleReadFlag(ChatGroupMessage message, Context context) {
        // Only a flag of -2 is acted on. It is stored as -1, which a later check no longer
        // matches.
        if (null != message && -2 == message.isReadedFlag) {
            ChatGroupMessageTable.setReadFlagForMessage(context, message.jucoreMsgId,
                    -1, message);

            // Type 102 gets its flag updated but no read receipt.
            if (102 != message.messageType) {
                ChatFileSync.sendReadReceipt(message,
                        Long.parseLong(message.kexinId));
            }
        }
    }

    /** A received message was seen on screen: its received receipt goes out (updateReceiverFlag). */
    public static void markViewed(ChatGroupMessage message, Context context) {
        updateReceiverFlag(message, context);
    }

    /** A received message was read: its read flag and read receipt (handleReadFlag). */
    public static void markRead(ChatGroupMessage message, Context context) {
        handleReadFlag(message, context);
    }

    public static void removeGroupMessage(ChatGroupMessage message, Context context) {
        // For own messages the server is told first and the local row deleted after. For received
        // messages (isSelf 0) it is the other way round. Any other isSelf value does nothing.
        if (1 == message.isSelf) { // 删除自己发送的消息, 先发remote 在删除本地
            // When isDeleteFromRemote is 1, only the file check in deleteRemoteFile runs, and no
            // group message delete is sent.
            if (1 == message.isDeleteFromRemote) {
                // 删除远端的
                deleteRemoteFile(message);
            } else {

                // 发送消息到服务器
                List<Long> liMsg = new ArrayList<Long>();
                liMsg.add(message.jucoreMsgId);
                // The group supplies the numeric groupId and the groupType for the server delete
                // request.
                ChatGroup chatGroup = ChatGroupDao.getGroupById(context,
                        message.chatGroupId);
                ChatFileSync.deleteGroupMessages(
                        Long.parseLong(chatGroup.groupId), liMsg,
                        chatGroup.groupType);
            }
            ChatGroupMessageTable.deleteMessageAndPhotoById(message, context);
        } else if (0 == message.isSelf) {
            // 先删除本地 在删除remote

            // 删除本地文件，删除服务器文件，
            ChatGroupMessageTable.deleteMessageAndPhotoById(message, context);

            // 发送消息到服务器
            ChatFileSync.notifyMessageDeleted(Long.valueOf(
                    Long.parseLong(message.kexinId)),
                    Long.valueOf(message.jucoreMsgId));
            // After the local row is gone and the server has been told, the file record may also
            // be removed.
            deleteRemoteFile(message);
        }
    }

    /**
     * True for types 2, 5, 18, 60 and 61. Types 3 and 4 are not included, although
     * updateReceiverFlag treats them as file types.
     */
    public static boolean isSpecialMessageType(ChatGroupMessage message) {
        return ((5 == message.messageType) || (60 == message.messageType) || (2 == message.messageType)
                || (61 == message.messageType)
                || (18 == message.messageType));
    }

    public static void deleteRemoteFile(ChatGroupMessage message) {
        // All three conditions must hold: a special type, lockLevel 0 and requestSaveFlag 10,
        // which is the flag createGiftMessage sets for groupType 0.
        if (isSpecialMessageType(message) && 0 == message.lockLevel &&
                10 == message.requestSaveFlag) {
            ChatGroupMessageTable.deleteByFileObjectId(message.fileObjectId);
        }
    }
}
