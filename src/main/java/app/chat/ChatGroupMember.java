/*
 * Holds one group-membership row (row id, group id, user id and a kexinId) and records a member in
 * ChatGroupMemberTable the first time they are seen in a group. Rows come either from a database
 * Cursor or from the three-value constructor that recordGroupMember uses.
 */
package app.chat;

import android.database.Cursor;

import app.core.AppState;
import app.telvivex.db.ChatGroupMemberTable;
import app.profile.UserProfile;

import ws.cysano.im.model.messages.ChatGroup;

public class ChatGroupMember {
    public long id;
    public int chatGroupId;
    public long userId;
    public long kexinId;

    public ChatGroupMember() {

    }

    /**
     * Stores sender as the new row's kexinId. Nothing is written when the app state or account is
     * missing, or when the signed-in user owns the group. Long.parseLong throws
     * NumberFormatException if groupOwnerId is not a decimal number.
     */
    public void recordGroupMember(ChatGroup group, long userId, long sender) {
        AppState appState = AppState.getInstance();
        if (appState == null) {
            return;
        }
        UserProfile profile = appState.getAccount();
        if (profile == null) {
            return;
        }
        long profileUser = profile.userId;
        long groupOwnerId = Long.parseLong(group.groupOwnerId);
        if (profileUser == groupOwnerId) {
            return;
        }
        // Looking up by userId and group.id first keeps one row per user per group, and an
        // existing row is left unchanged.
        ChatGroupMember member = ChatGroupMemberTable.getMember(userId, group.id);
        if (member == null) {
            member = new ChatGroupMember(group.id, userId, sender);
            ChatGroupMemberTable.saveMember(member);
        }
    }

    public ChatGroupMember(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        chatGroupId = cursor.getInt(cursor.getColumnIndex("chatGroupId"));
        userId = cursor.getLong(cursor.getColumnIndex("userId"));
        kexinId = cursor.getLong(cursor.getColumnIndex("kexinId"));
    }

    public ChatGroupMember(int chatGroupId, long userId, long kexinId) {
        this.chatGroupId = chatGroupId;
        this.userId = userId;
        this.kexinId = kexinId;
    }
}
