/*
 * Sends a gift notice into a chat. sendGiftMessage finds or creates the local chat group for the
 * recipient id, inserts a localized gift message row through createGiftMessage, and then passes
 * the row to notifyGroupMessageSent for sync and sending. Both getOrCreateGroup and
 * createGiftMessage return null when the database insert yields id 0, and sendGiftMessage then
 * stops and returns null. Only groupType 0 groups get a Jucore message id, and only they are
 * pushed out. getPlanName and getPlanTitle turn plan codes into string resources, and
 * openChatActivity opens the chat screen for a group.
 */
package chat.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.ChatGroupDao;
import app.core.AppContext;
import app.core.base.service.message.send.MessageSendTask;
import app.core.base.ui.chat.sync.GroupMessageSync;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.sentry.R;

public class GiftMessageSender {

    /**
     * 发送礼物消息
     */
    public static ChatGroup sendGiftMessage(long kid, int planCode, Context context) {
        AppContext appContext = AppContext.getInstance();
        // Without an app context there is no user or account, so nothing is created or sent.
        if (appContext == null) {
            return null;
        }
        int currentUserId = appContext.getUserId();
        long selfKid = appContext.getAccount().kexinId;
        // groupType is always 0 here, so an existing group is looked up before a new one is
        // inserted.
        ChatGroup group = getOrCreateGroup(kid, selfKid, 0, currentUserId, context);
        if (group == null) {
            return null;
        }

        // The localized text is used as both content and title. The empty url and zero file size
        // mean no attachment is carried.
        String content = context.getResources().getString(R.string.send_gift_msg_content);
        String title = content;
        String url = "";
        int fileSize = 0;

        // The message is built with type 6, status 3 and duration "0", and the recipient's id as a
        // string goes in the kexinId slot. planCode becomes the message's giftType.
        ChatGroupMessage statusMsg = createGiftMessage(
                content,
                6,
                title,
                url,
                fileSize,
                3,
                "0",
                kid + "",
                group,
                planCode,
                context
        );

        // A null message means the insert failed, so no send is started and the caller gets null
        // instead of the group.
        if (statusMsg == null) return null;
        // Sending happens only after the row has a database id.
        notifyGroupMessageSent(statusMsg, group, context);

        return group;
    }

    /**
     * Builds a message with the given fields and stores it under the group's authorityId. On
     * success it returns the message with its new row id; if the insert returns 0 it returns null.
     */
    public static ChatGroupMessage createGiftMessage(String content, int type, String title, String url,
                                                      int fileSize, int status, String duration, String kexinId, ChatGroup group, int planCode, Context context) {
        ChatGroupMessage msg = null;
        long jucoreMsgId = 0;
        int requestSaveFlag = 0;

        // Only groupType 0 groups take a Jucore id and requestSaveFlag 10. Other types keep 0 for
        // both, and deleteRemoteFile later checks for that flag value 10.
        if(group.groupType == 0){
            jucoreMsgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
            requestSaveFlag = 10;
        }

        msg = ChatGroupMessage.getInstance(content,
                type,
                1,
                kexinId,
                requestSaveFlag,
                status,
                group.id,
                null,
                title,
                fileSize,
                url,
                duration,
                jucoreMsgId);

        // giftType is set before the insert, so it is on the object the insert receives.
        msg.giftType = planCode;

        // 插入消息
        if (0 == (msg.id = ChatGroupMessageTable.insertMessageForAuthority(msg,
                context, group.authorityId))) {
            // The row id is assigned inside the condition. An id of 0 means the insert failed.
            return null;
        }

        return msg;
    }

    /**
     * Plan codes 1 to 6 each map to one string resource, for example 4 maps to
     * Key_5066_Medium_Plan. Any other code returns an empty string.
     */
    public static String getPlanName(int planCode, Context context) {
        String packageString = "";
        switch (planCode) {
            case 2:
                packageString = context.getResources().getString(R.string.Key_5065_Mini_Plan);
                break;
            case 4:
                packageString = context.getResources().getString(R.string.Key_5066_Medium_Plan);
                break;
            case 1:
                packageString = context.getResources().getString(R.string.gift_premium_advance);
                break;
            case 5:
                packageString = context.getResources().getString(R.string.gift_one_year_package);
                break;
            case 6:
                packageString = context.getResources().getString(R.string.Key_5031_call_plan_180day);
                break;
            case 3:
                packageString = context.getResources().getString(R.string.private_three_months_package);
                break;
            default:
                break;
        }
        return packageString;
    }

    /**
     * Maps codes 1 to 6 to the same resources as getPlanName. Unknown codes give an empty string.
     */
    public static String getPlanTitle(int planCode, Context context) {
        String packageString = "";
        switch (planCode) {
            case 2:
                packageString = context.getResources().getString(R.string.Key_5065_Mini_Plan);
                break;
            case 4:
                packageString = context.getResources().getString(R.string.Key_5066_Medium_Plan);
                break;
            case 1:
                packageString = context.getResources().getString(R.string.gift_premium_advance);
                break;
            case 5:
                packageString = context.getResources().getString(R.string.gift_one_year_package);
                break;
            case 6:
                packageString = context.getResources().getString(R.string.Key_5031_call_plan_180day);
                break;
            case 3:
                packageString = context.getResources().getString(R.string.private_three_months_package);
                break;
            default:
                break;
        }
        return packageString;
    }

    /**
     * Only groupType 0 is looked up. Any other type always gets a newly inserted group, so
     * repeated calls can create duplicates. It returns null when the resulting group has id 0.
     */
    public static ChatGroup getOrCreateGroup(long kid, long selfKid, int groupType, int currentUserId, Context context) {
        ChatGroup group = null;
        if (groupType == 0) {
            group = ChatGroupDao.findGroup(context, kid, groupType, currentUserId);
        }
        // 如果不存在，则尝试创建
        if (group == null) {
            // A new group belongs to the current user. Its groupId is the peer id and its owner is
            // the own id, both as strings. Lock level 1 and time 5 are the values openChatActivity
            // later passes on.
            group = new ChatGroup();
            group.authorityId = currentUserId;
            group.groupType = groupType;
            group.groupId = kid + "";
            group.groupOwnerId = selfKid + "";
            group.lastLockLevel = 1;
            group.lastLockTime = 5;
            group.id = ChatGroupDao.insertGroup(group, context);
        }

        // group cannot be null at this point. An id of 0 comes from a failed insert or a stored
        // group without an id.
        if (group != null && group.id == 0) {
            return null;
        }

        return group;
    }

    /**
     * Only groupType 0 groups are synced, using groupId and groupOwnerId parsed as longs; a
     * non-numeric value throws NumberFormatException. A MessageSendTask is then started for the
     * message's Jucore id. For other types this does nothing.
     */
    public static void notifyGroupMessageSent(ChatGroupMessage statusMsg, ChatGroup group, Context context) {
        GroupMessageSync groupMessagSyncSend = new GroupMessageSync();
        if (group != null && group.groupType == 0) {
            groupMessagSyncSend.sendMessage(statusMsg,
                    Long.parseLong(group.groupId),
                    Long.parseLong(group.groupOwnerId),
                    group.groupType);

            MessageSendTask ms = new MessageSendTask(
                    statusMsg.jucoreMsgId,
                    context);
            ms.start();
        }
    }

    /**
     * Packs the group's id, ids, name, type and lock values into extras for ChatListViewActivity.
     */
    public static void openChatActivity(ChatGroup group, Context context) {
        Intent invokeChatActivity = new Intent(context, ChatListViewActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("chatGroupId", group.id);
        extras.putString("groupId", group.groupId);
        extras.putBoolean("from", true);
        extras.putString("groupName", group.groupName);
        extras.putInt("groupType", group.groupType);
        try {
            extras.putLong("groupOwnerId",
                    Long.parseLong(group.groupOwnerId));
        } catch (NumberFormatException ne) {
            // A non-numeric owner id ends the method silently, and no activity is started.
            return;
        }

        // 传递最后一个消息的信息到对话框
        extras.putInt("lastLockLevel", group.lastLockLevel);
        extras.putInt("lastLockTime", group.lastLockTime);
        invokeChatActivity.putExtras(extras);
        // NEW_TASK lets the activity start from a non-activity context. CLEAR_TOP reuses an
        // existing chat screen in the task and drops the activities above it.
        invokeChatActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        invokeChatActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(invokeChatActivity);
    }

}
