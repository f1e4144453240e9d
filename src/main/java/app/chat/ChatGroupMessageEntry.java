/*
 * Pairs a chat group with one of its messages, built from a joined database row whose text columns
 * are decrypted through LocalCrypto. Entries are equal and hash alike when their groups share an
 * id, whatever the message. Their natural order puts greater time strings first, and matchesSearch
 * tests the message's subPath against the search text through EmoticonUtils.
 */
package app.chat;

import android.database.Cursor;

import java.io.Serializable;

import app.core.callback.LocalCrypto;
import app.chat.emoticon.EmoticonUtils;
import app.util.ImagePathUtil;

import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;

public class ChatGroupMessageEntry implements Comparable<ChatGroupMessageEntry>, Serializable {

    public ChatGroup group;
    public ChatGroupMessage message;

    public boolean matchesSearch(String text) {
        ChatGroupMessage myMessage = message;
        return EmoticonUtils.matchesIgnoreCase(text, myMessage.subPath, myMessage.isSelf, myMessage.lockLevel);
    }

    /**
     * Only group ids are compared, so two entries for the same group with different messages are
     * equal. A null argument gives the Object.equals result (false), and an entry with a null
     * group equals nothing.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return super.equals(o);
        }
        if (group == null || o == null) {
            return false;
        }
        ChatGroupMessageEntry rhs = (ChatGroupMessageEntry) o;
        if (rhs.group == null) {
            return false;
        }
        return this.group.id == rhs.group.id;
    }

    /**
     * Hashes the decimal text of group.id so that entries equal by group id hash alike, and a null
     * group hashes to 0.
     */
    @Override
    public int hashCode() {
        return group == null ? 0 : String.valueOf(group.id).hashCode();
    }

    public ChatGroupMessageEntry() {

    }

    /**
     * The status value is passed to decryptTextWithId for both the message and subMessage columns.
     * Type codes 0, 9, 100, 17 and 11 keep the decrypted message as it is, while every other type
     * runs it through ImagePathUtil.normalizePath. For subPath only 0, 9, 100 and 17 are exempt,
     * so a type 11 row gets its subPath normalized but not its message.
     */
    public ChatGroupMessageEntry(Cursor cursor, int status) {
        group = new ChatGroup(cursor);
        message = new ChatGroupMessage();
        LocalCrypto encrypt = new LocalCrypto();
        message.id = cursor.getInt(cursor.getColumnIndex("_id"));
        message.messageType = cursor.getInt(cursor.getColumnIndex("messgeType"));
        message.chatterName = cursor.getString(cursor.getColumnIndex("chatterName"));
        message.faceIndex = cursor.getString(cursor.getColumnIndex("faceIndex"));
        message.time = cursor.getString(cursor.getColumnIndex("time"));
        message.messageType = cursor.getInt(cursor.getColumnIndex("messgeType"));

        String string = cursor.getString(cursor.getColumnIndex("message"));
        message.message = encrypt.decryptTextWithId(string, status);
        if (0 != message.messageType && message.messageType != 9 && 100 != message.messageType && 17 != message.messageType && 11 != message.messageType) {
            message.message = ImagePathUtil.normalizePath(message.message);
        }
        message.chatGroupId = cursor.getInt(cursor.getColumnIndex("chatGroupId"));
        message.isSelf = cursor.getInt(cursor.getColumnIndex("isSelf"));
        message.kexinId = cursor.getString(cursor.getColumnIndex("kexinId"));
        string = cursor.getString(cursor.getColumnIndex("subMessage"));
        message.subPath = encrypt.decryptTextWithId(string, status);
        if (0 != message.messageType && 9 != message.messageType && 100 != message.messageType && 17 != message.messageType) {
            message.subPath = ImagePathUtil.normalizePath(message.subPath);
        }
        message.lockLevel = cursor.getInt(cursor.getColumnIndex("lockLevel"));
        message.isDeleteFromRemote = cursor.getInt(cursor.getColumnIndex("isDeleteFromRemote"));
    }

    /**
     * Compares the other entry's time to this one's, the reverse of natural string order: with
     * times "10:05" and "10:00", the "10:05" entry sorts first. A missing message or time on
     * either side counts as equal.
     */
    @Override
    public int compareTo(ChatGroupMessageEntry chatGroupMessageEntry) {
        ChatGroupMessage messageA;
        ChatGroupMessage messageB;
        if (this.message == null || chatGroupMessageEntry == null || chatGroupMessageEntry.message == null) {
            return 0;
        }
        messageA = this.message;
        messageB = chatGroupMessageEntry.message;
        String aTimeStr = messageA.time;
        String bTimeStr = messageB.time;
        return bTimeStr != null && aTimeStr != null ? bTimeStr.compareTo(aTimeStr) : 0;
    }

    /**
     * Unlike the other Cursor constructor, this one leaves the decrypted text unnormalized and
     * also reads isReadedFlag. unreadIndex is the value passed to decryptTextWithId.
     */
    public ChatGroupMessageEntry(Cursor cursor, int unreadIndex, boolean hasUnread) {
        group = new ChatGroup(cursor);
        message = new ChatGroupMessage();
        LocalCrypto encrypt = new LocalCrypto();
        message.id = cursor.getInt(cursor.getColumnIndex("_id"));
        message.messageType = cursor.getInt(cursor.getColumnIndex("messgeType"));
        message.chatterName = cursor.getString(cursor.getColumnIndex("chatterName"));
        message.faceIndex = cursor.getString(cursor.getColumnIndex("faceIndex"));
        message.time = cursor.getString(cursor.getColumnIndex("time"));

        String string = cursor.getString(cursor.getColumnIndex("message"));
        message.message = encrypt.decryptTextWithId(string, unreadIndex);
        message.chatGroupId = cursor.getInt(cursor.getColumnIndex("chatGroupId"));
        message.isSelf = cursor.getInt(cursor.getColumnIndex("isSelf"));
        message.kexinId = cursor.getString(cursor.getColumnIndex("kexinId"));
        string = cursor.getString(cursor.getColumnIndex("subMessage"));
        message.subPath = encrypt.decryptTextWithId(string, unreadIndex);
        message.lockLevel = cursor.getInt(cursor.getColumnIndex("lockLevel"));
        message.isDeleteFromRemote = cursor.getInt(cursor.getColumnIndex("isDeleteFromRemote"));
        message.isReadedFlag = cursor.getInt(cursor.getColumnIndex("isReadedFlag"));
    }
}
