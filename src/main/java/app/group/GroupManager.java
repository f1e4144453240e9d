package app.group;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.crypto.AesRsaCrypto;
import app.group.session.ChatGroup2;
import app.group.session.GroupState;
import app.telvivex.db.CircleMemberDao;
import app.telvivex.db.FriendRelationDao;
import app.profile.UserProfile;
import app.util.DateFormats;
import app.util.DateTextUtil;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.GroupContact;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingGroupMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserItem;
import ws.cysano.im.model.friends.Friend;

public class GroupManager {
    public static String mixMarker = "mix";
    public static String logTag = "GroupManager";


    public static boolean isCircleMixed(String name) {
        if (name.equals(mixMarker)) return true;
        try {
            // a numeric name that is a plausible past timestamp also marks a mixed circle
            if (DateTextUtil.isNumeric(name)) {
                Logger.info(logTag, "circle.name:" + name);
                Long num = Long.valueOf(name);
                if (num > 1325350860000L && num < System.currentTimeMillis()) return true;
            }
        } catch (Exception e) {
            Logger.info(logTag, "isCircleMixed error" + name);
            e.printStackTrace();
        }
        return false;
    }

    public static void downloadGroupHeadImg(long groupId, int downType) {
        long incCmdCookie = CmdCookieAndTag.getIncCmdCookie();
        int opCode = 991;
        int incCmdTag = opCode;

        AppState appState = AppState.getInstance();
        Map<Long, Integer> commandTags = appState.getCommandMap();
        commandTags.put(incCmdCookie, incCmdTag);
        appState.setCommandMap(commandTags);

        Jucore.getInstance().getClientInstance().DownloadHeadImg(incCmdCookie, opCode, groupId);
        Logger.debug("DownloadGroupHeadImg", "incCmdTag=" + incCmdTag + "    circleId=" + groupId);
    }

    public static void sendGroupSync(long circleId) {
        AppState.getInstance().getFriendRelations();
        long myUserId = AppState.getInstance().getAccount().userId;

        DtMessage message = new DtMessage();
        message.enumMsgType = 17;
        message.msgSubType = 45;
        message.msgContentLen = 0;
        message.pUTF8_Content = null;
        message.msgId = Jucore.getInstance().getMessageInstance().AllocMessageID();

        JSONArray meta = new JSONArray();
        try {
            meta.put(0, circleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.pUTF8_Meta = (meta.toString() + "\u0000").getBytes();
        message.msgMetaLen = message.pUTF8_Meta.length;

        Jucore.getInstance().getMessageInstance().SendMsgToGroup(circleId, 0, message, 768);
    }


    public static void addGroupMemberAsFriend(long groupId) {
        if (groupId <= 0)
            return;
        GroupContact sender = AppState.getInstance().getGroupContact(groupId);
        if (sender == null)
            return;
        if (!DateTextUtil.isEmpty(sender.displayName) && sender.userID > 0 && sender.publicUserId > 0) {
            Vector<UserItem> users = new Vector<UserItem>();
            UserItem user = new UserItem();
            user.displayName = sender.displayName;
            user.userId = sender.userID;
            user.publicUserID = sender.publicUserId;
            users.add(user);

            long incCmdCookie = CmdCookieAndTag.getIncCmdCookie();
            int incCmdTag = CmdCookieAndTag.getIncCmdTag();

            AppState appState = AppState.getInstance();
            Map<Long, Integer> commandTags = appState.getCommandMap();
            commandTags.put(incCmdCookie, incCmdTag);
            appState.setCommandMap(commandTags);

            Jucore.getInstance().getClientInstance().AddToFriendList(0, 0, users);
        }
    }

    public static void removeGroupLocal(long groupId) {
        Map<?, ?> map = AppState.getInstance().getGroupContacts();
        if (map.containsKey(groupId)) {
            AppState.getInstance().removeGroupContact(groupId);
            AppState.getInstance().memberCounts.remove(groupId);
        }
    }


    public static void deleteFriend(long userId) {
        Jucore.getInstance().getClientInstance().DeleteFriends(0, 0, new long[]{userId}, 1);
    }

    public static void handleGroupMessage(Context context, IncomingMessage message, IncomingGroupMessage grpMessage) {
        if (message == null)
            return;
        int msgSubType = message.msg.msgSubType;
        long groupId = grpMessage.toGroupID;
        if (msgSubType == 31) {

            if (AppState.getInstance().memberCounts.containsKey(groupId))
                return;

            if (AppState.getInstance().getFriendRelations().findByCircleId(groupId) == null) {
                boolean existGroup = app.telvivex.db.GroupManager.existsInDb(groupId, context);
                if (existGroup) {
                    AppState.getInstance().memberCounts.put(groupId, groupId);
                } else {
                    Logger.info(logTag, "local groups(all) not exists this  group, need to  download,id: " + groupId);
                    Map<?, ?> map = AppState.getInstance().getGroupContacts();
                    if (!map.containsKey(groupId)) {
                        cacheContact(groupId, 0, "");
                        downloadGroup(groupId, AppState.getInstance().getUserId());
                    }
                }
            } else {
                AppState.getInstance().memberCounts.put(groupId, groupId);
            }
        }

    }


    public static void sendGroupStatus(long circleId) {
        long myUserId = AppState.getInstance().getAccount().userId;

        DtMessage message = new DtMessage();
        message.enumMsgType = 17;
        message.msgSubType = 44;
        message.msgContentLen = 0;
        message.pUTF8_Content = null;
        message.msgId = Jucore.getInstance().getMessageInstance().AllocMessageID();

        JSONArray meta = new JSONArray();
        try {
            meta.put(0, circleId);
            meta.put(1, myUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.pUTF8_Meta = (meta.toString() + "\u0000").getBytes();
        message.msgMetaLen = message.pUTF8_Meta.length;

        Jucore.getInstance().getMessageInstance().SendMsgToGroup(circleId, 0, message, 768);
    }

    public static void sendMemberDetails(long toUserId, GroupRequestInfo group) {
        DtMessage message = new DtMessage();
        message.enumMsgType = 17;
        message.msgSubType = 46;
        message.msgContentLen = 0;
        message.pUTF8_Content = null;
        message.msgId = Jucore.getInstance().getMessageInstance().AllocMessageID();

        JSONArray jArr = new JSONArray();
        try {
            jArr.put(0, group.circleId);
            jArr.put(1, group.memberId);
            jArr.put(2, group.kId);
            jArr.put(3, group.inviterPublicId);
            String key = new AesRsaCrypto().getFriendKeyString(group.memberId);
            if (key != null) {
                jArr.put(4, key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        message.pUTF8_Meta = (jArr.toString() + "\u0000").getBytes();
        message.msgMetaLen = message.pUTF8_Meta.length;

        Jucore.getInstance().getMessageInstance().SendMsgToUser(toUserId, message, 769);
    }

    public static void updateGroupContact(long userID, long publicUserId, String displayName, Context context) {
        Map<?, ?> map = AppState.getInstance().getGroupContacts();
        if (map.containsKey(userID)) {
            cacheContact(userID, publicUserId, displayName);
            addGroupMemberAsFriend(userID);

        }
    }

    public static void sendMemberStatus(long circleId, GroupRequestInfo member) {
        DtMessage message = new DtMessage();
        message.enumMsgType = 17;
        message.msgSubType = 47;
        message.msgContentLen = 0;
        message.pUTF8_Content = null;
        message.msgId = Jucore.getInstance().getMessageInstance().AllocMessageID();

        JSONArray meta = new JSONArray();
        try {
            meta.put(0, member.circleId);
            meta.put(1, member.memberId);
            meta.put(2, member.status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.pUTF8_Meta = (meta.toString() + "\u0000").getBytes();
        message.msgMetaLen = message.pUTF8_Meta.length;
        Jucore.getInstance().getMessageInstance().SendMsgToUser(circleId, message, 768);
    }


    public static void cacheContact(long userID, long publicUserId, String displayName) {
        Map<?, ?> mapContacts = AppState.getInstance().getGroupContacts();
        GroupContact contact = (GroupContact) mapContacts.get(userID);
        if (contact != null) {
            if (!DateTextUtil.isEmpty(displayName)) {
                contact.displayName = displayName;
            }
        } else {
            contact = new GroupContact();
            contact.displayName = displayName;
        }
        contact.userID = userID;
        contact.publicUserId = publicUserId;

        AppState.getInstance().putGroupContact(userID, contact);
        AppState.getInstance().memberCounts.put(userID, userID);
    }


    public static void sendMemberProfile(long circleId, GroupRequestInfo member) {
        DtMessage message = new DtMessage();
        message.enumMsgType = 17;
        message.msgSubType = 49;
        message.msgContentLen = 0;
        message.pUTF8_Content = null;
        message.msgId = Jucore.getInstance().getMessageInstance().AllocMessageID();

        JSONArray meta = new JSONArray();
        try {
            meta.put(0, member.circleId);
            meta.put(1, member.memberId);
            meta.put(2, member.inviterPublicId);
            meta.put(3, member.inviterId);
            meta.put(4, member.kId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.pUTF8_Meta = (meta.toString() + "\u0000").getBytes();
        message.msgMetaLen = message.pUTF8_Meta.length;

        Jucore.getInstance().getMessageInstance().SendMsgToGroup(circleId, 0, message, 769);
    }


    public static boolean removeSingleFriend(long[] members) {
        if (members.length == 1) {
            long userId = members[0];
            Map<?, ?> map = AppState.getInstance().getGroupContacts();
            if (map.containsKey(userId)) {
                removeGroupLocal(userId);
                return true;
            }
        }
        return false;
    }

    public static void sendGroupMembers(long circleId, long[] friendIds, long[] friendIdsAdd,
                                        long[] friendIdsRemove) {
        if (circleId < 1 || friendIds == null)
            return;

        DtMessage message = new DtMessage();
        message.enumMsgType = 17;
        message.msgSubType = 41;
        message.msgContentLen = 0;
        message.pUTF8_Content = null;
        message.msgId = Jucore.getInstance().getMessageInstance().AllocMessageID();

        JSONArray meta = new JSONArray();
        try {
            meta.put(0, circleId);

            if (friendIdsAdd == null)
                friendIdsAdd = new long[0];
            JSONArray add = new JSONArray();
            for (long uId : friendIdsAdd) {
                add.put(uId);
            }
            meta.put(1, add);
            if (friendIdsRemove == null)
                friendIdsRemove = new long[0];
            JSONArray removes = new JSONArray();
            for (long uId : friendIdsRemove) {
                removes.put(uId);
            }
            meta.put(2, removes);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        message.pUTF8_Meta = (meta.toString() + "\u0000").getBytes();
        message.msgMetaLen = message.pUTF8_Meta.length;

        Jucore.getInstance().getMessageInstance().SendMsgToUser(friendIds, friendIds.length,
                message, 768);
    }

    public static void sendGroupDisband(long circleId) {
        AppState.getInstance().getFriendRelations();
        UserProfile myProfile = AppState.getInstance().getAccount();
        long me = myProfile.userId;

        DtMessage msg = new DtMessage();
        msg.enumMsgType = 17;
        msg.msgSubType = 39;
        msg.msgContentLen = 0;
        msg.pUTF8_Content = null;
        msg.msgId = Jucore.getInstance().getMessageInstance().AllocMessageID();

        JSONArray array = new JSONArray();
        try {
            array.put(0, circleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.pUTF8_Meta = (array.toString() + "\u0000").getBytes();
        msg.msgMetaLen = msg.pUTF8_Meta.length;
        Jucore.getInstance().getMessageInstance().SendMsgToGroup(circleId, 0, msg, 768);
    }

    public static void downloadGroup(long circleId, int type) {
        long cookie = CmdCookieAndTag.getIncCmdCookie();
        int incCmdTag = CmdCookieAndTag.getIncCmdTag();
        AppState appState = AppState.getInstance();
        Map<Long, Integer> commandTags = appState.getCommandMap();
        commandTags.put(cookie, incCmdTag);
        appState.setCommandMap(commandTags);

        Map<String, Integer> codeCounts = appState.getCodeCounts();
        String key = "" + cookie + incCmdTag;
        codeCounts.put(key, type);
        appState.setCodeCounts(codeCounts);
        Jucore.getInstance().getClientInstance().DownloadGroup(cookie, incCmdTag, circleId);
        Logger.debug("DownloadGroup", "incCmdTag=" + incCmdTag + "    circleId=" + circleId);
    }

    public static void syncGroupMember(long circleId, long memberId, Context context) {
        GroupRequestInfo member = FriendRelationDao.findFriendRelation(circleId, memberId, context);
        if (member == null)
            return;

        ContactInfo contact = CircleMemberDao.findMember(circleId, memberId, context);

        if (contact == null) {
            contact = new ContactInfo();
            contact.kId = member.kId;
            contact.userId = member.memberId;
            contact.avatarVersion = member.localUserId;
            contact.displayName = member.displayName;
            CircleMemberDao.insertMember(circleId, contact.kId, contact.userId, contact.displayName, context);
        } else {
            contact.kId = member.kId;
            contact.userId = member.memberId;
            contact.avatarVersion = member.localUserId;
            contact.displayName = member.displayName;
            CircleMemberDao.updateMemberNote(circleId, contact.kId, contact.displayName, context);
        }
        AppState.getInstance().getUserId();
        sendMemberProfile(circleId, member);
        long[] ids = CircleMemberDao.getMemberDataIds(circleId, context);
        for (long id : ids) {
            CircleCacheUpdater.removeCacheForMember(id);
        }
        BroadcastActions.sendBroadcast(BroadcastActions.actionCircleRecommendDone, context);
        FriendRelationDao.deleteFriendRelation(circleId, memberId, context);
    }

    public static boolean deleteGroupMember(Context context, long circleId, long memberId) {
        CircleMemberDao.deleteMember(circleId, memberId, context);
        FriendRelationDao.removeFriendRelation(circleId, memberId, context);
        return false;
    }

    public static void sendMembersUpdate(List<Long> added, long circleId, long privateUserId, Context context) {
        GroupRequestInfo member = null;
        for (int i = 0; i < added.size(); i++) {
            long memberId = added.get(i);
            member = null;
            Friend friend = AppState.getInstance().getFriends().getFriendById(memberId);
            ChatGroup2 group = AppState.getInstance().getFriendRelations().findByCircleId(privateUserId);
            UserProfile me = AppState.getInstance().getAccount();
            if (friend != null && group != null && me != null) {
                member = FriendRelationDao.findFriendRelation(privateUserId, memberId, context);
                if (member != null) {
                    member.circleId = privateUserId;
                    member.memberId = memberId;
                    member.kId = friend.kID;
                    member.creatorId = group.creatorId;
                    member.inviterId = me.userId;
                    member.inviterPublicId = me.publicUserId;
                    member.createTime = DateFormats.nowDateTime();
                    member.localUserId = AppState.getInstance().getUserId();
                    member.status = GroupRequestInfo.DEFAULT_STATUS;
                    FriendRelationDao.updateFriendRelation(member, context);
                } else {
                    member = new GroupRequestInfo();
                    member.circleId = privateUserId;
                    member.memberId = memberId;
                    member.kId = friend.kID;
                    member.creatorId = group.creatorId;
                    member.inviterId = me.userId;
                    member.inviterPublicId = me.publicUserId;
                    member.createTime = DateFormats.nowDateTime();
                    member.localUserId = AppState.getInstance().getUserId();
                    member.status = GroupRequestInfo.DEFAULT_STATUS;
                    FriendRelationDao.insertFriendRelation(member, context);
                }
            }
            if (member != null) {
                sendMemberDetails(group.creatorId, member);
            }
        }
    }

    public static void sendMemberJoin(long circleId, GroupRequestInfo member) {
        DtMessage message = new DtMessage();
        message.enumMsgType = 17;
        message.msgSubType = 48;
        message.msgContentLen = 0;
        message.pUTF8_Content = null;
        message.msgId = Jucore.getInstance().getMessageInstance().AllocMessageID();

        JSONArray meta = new JSONArray();
        try {
            meta.put(0, member.circleId);
            meta.put(1, member.memberId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.pUTF8_Meta = (meta.toString() + "\u0000").getBytes();
        message.msgMetaLen = message.pUTF8_Meta.length;

        Jucore.getInstance().getMessageInstance().SendMsgToUser(circleId, message, 768);
    }

    public static boolean isGroupId(long id) {
        // bits 42..45 of an id carry its account kind
        long flag = (id >> 42) & 0x000000F;
        if (flag == 2 || flag == 7 || flag == 8 || flag == 9) {
            return true;
        }
        return false;
    }

    public static void sendProfileUpdate(GroupState group, Context context) {
        DtMessage message = new DtMessage();
        message.enumMsgType = 17;
        message.msgSubType = 100;
        message.msgContentLen = 0;
        message.pUTF8_Content = null;
        message.msgId = Jucore.getInstance().getMessageInstance().AllocMessageID();

        String key = new AesRsaCrypto().getMyPublicKeyString();

        UserProfile profile = AppState.getInstance().getAccount();

        JSONArray meta = new JSONArray();
        try {
            meta.put(0, group.endTime);
            meta.put(1, profile.userId);
            meta.put(2, profile.publicUserId);
            meta.put(3, group.startTime);
            meta.put(4, key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.pUTF8_Meta = (meta.toString() + "\u0000").getBytes();
        message.msgMetaLen = message.pUTF8_Meta.length;
        Jucore.getInstance().getMessageInstance().SendMsgToUser(group.lastTime, message, 768);
    }
}
