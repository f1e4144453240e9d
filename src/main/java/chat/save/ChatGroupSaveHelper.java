package chat.save;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.telvivex.db.ChatGroupMessageTable;
import chat.group.messages.GroupMessageHelper;
import app.chat.sync.ChatFileSync;

import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupChatGroupMessage;
import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * Handles save requests on chat group messages.
 */
public class ChatGroupSaveHelper {

    /**
     * Handle save request.
     * @param msgId msgId
     * @param context context
     */
    public static void handleSaveRequest(long msgId, Context context) {
        ChatGroupChatGroupMessage selectedCgmChatGroupMessage = ChatGroupMessageTable.getGroupMessageByMsgId(msgId);
        if (selectedCgmChatGroupMessage == null) return;

        // Only an isSelf value of 1 takes the sender path. Every other value is handled as a
        // received message.
        if (1 == selectedCgmChatGroupMessage.cgm.isSelf) {
            // 1. self original message
            ungroupSavedMessage(msgId, selectedCgmChatGroupMessage, context);
        } else {
            // 2. for receiver
            markReceivedSave(msgId, selectedCgmChatGroupMessage, context);
        }
    }

    /**
     * Handles the save request for a message sent by the user.
     * @param msgId msgId
     * @param selectedCgmChatGroupMessage message to be changed
     * @param context context
     */
    public static void ungroupSavedMessage(long msgId, ChatGroupChatGroupMessage selectedCgmChatGroupMessage, Context context) {
        if (selectedCgmChatGroupMessage == null) return;
        ChatGroupMessage cgm = selectedCgmChatGroupMessage.cgm;
        ChatGroup chatGroup = selectedCgmChatGroupMessage.cg;

        // 1. remove sync info
        List<Long> msgIds = new ArrayList<>();
        msgIds.add(msgId);
        // This check must come before parseLong, which throws on null. Without a group id, the
        // sync entry, the message and the file are all left untouched.
        if (chatGroup.groupId == null) return;
        // The groupId must parse as a decimal long. Otherwise parseLong throws and nothing below
        // runs.
        ChatFileSync.removeGroupMessagesFromSync(Long.parseLong(chatGroup.groupId), msgIds, chatGroup.groupType);

        // 2. delete group message
        ChatGroupMessageTable.deleteMessageAndPhotoById(cgm, context);

        // 3. delete local file
        if (GroupMessageHelper.isSpecialMessageType(cgm) && 0 == cgm.lockLevel) {
            // On the sender side, the file is removed only for unlocked special-type messages
            // whose save flag is 0.
            if (0 == cgm.requestSaveFlag) {
                ChatGroupMessageTable.deleteByFileObjectId(cgm.fileObjectId);
            }
        }
    }

    /**
     * Handles the save request for a received message: it deletes the message, removes it from
     * sync, and may delete its local file.
     */
    public static void markReceivedSave(long msgId, ChatGroupChatGroupMessage selectedCgmChatGroupMessage, Context context) {
        if (null == selectedCgmChatGroupMessage) return;
        ChatGroupMessage original = selectedCgmChatGroupMessage.cgm;

        // 1. delete group message
        ChatGroupMessageTable.deleteMessageAndPhotoById(original, context);
        // 2. remove from sync
        ChatFileSync.removeFromSync(Long.valueOf(original.kexinId), Long.valueOf(original.jucoreMsgId));
        // 3. delete local file
        if (GroupMessageHelper.isSpecialMessageType(original) && 0 == original.lockLevel) {
            // On the receiving side, the file is removed only when the save flag is 10, not 0 as
            // on the sender side.
            if (10 == original.requestSaveFlag) {
                ChatGroupMessageTable.deleteByFileObjectId(original.fileObjectId);
            }
        }
    }
}
