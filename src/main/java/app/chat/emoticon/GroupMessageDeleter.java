/*
 * Deletes a stored group message by id. For the sender's own message in a group of type 0 with
 * synchronizedDelete set, it removes the message and, for messageType 2, its album data. When a
 * lock level of 0 or 3 applies and ignoreLockLevel is false, that removal is skipped. Every
 * message that is found then has its entries removed by fileObjectId, while an unknown id does
 * nothing.
 */
package app.chat.emoticon;

import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.ChatGroupMessageTable;

import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupChatGroupMessage;
import ws.cysano.im.model.messages.ChatGroupMessage;

public class GroupMessageDeleter {
    public static void deleteGroupMessage(long msgId, boolean ignoreLockLevel) {
        ChatGroupChatGroupMessage messageWithGroupByMsgId = ChatGroupMessageTable.getMessageWithGroupByMsgId(msgId);
        if (messageWithGroupByMsgId != null) {
            ChatGroup cg = messageWithGroupByMsgId.cg;
            ChatGroupMessage cgm = messageWithGroupByMsgId.cgm;
            if (0 == cg.groupType && 1 == cgm.isSelf && 1 == cg.synchronizedDelete) {
                if (!ignoreLockLevel) {
                    int lockLevel = cgm.lockLevel;
                    // At lock level 0 or 3 only deleteBySenderObjectId runs, and
                    // deleteMessageByMsgId and the album cleanup are skipped.
                    if (3 == lockLevel || 0 == lockLevel) {
                        ChatGroupMessageTable.deleteBySenderObjectId(cgm.fileObjectId);
                        return;
                    }
                }

                ChatGroupMessageTable.deleteMessageByMsgId(msgId, cgm.kexinId, cgm.isSelf, null, cgm);

                // album messages also have album data to remove
                if (2 == cgm.messageType) {
                    AlbumDataTableOperation.deleteAlbumDataByMsgId(msgId, null);
                }
            }

            ChatGroupMessageTable.deleteBySenderObjectId(cgm.fileObjectId);
        }
    }
}
