/*
 * Keeps the local friend list in step with the server after login. handleLoginResponse compares
 * the server's version codes with the stored account and requests the friend list, the own profile
 * and the head image when they differ. It then requests profiles for related users who are missing
 * from memory. handleFriendListResponse processes the downloaded list: group entries trigger group
 * downloads, new contacts with a public key are stored with their keys, and local friends absent
 * from the download are removed. sendPendingMessages separately flushes queued messages and
 * deactivation requests.
 */
package app.login.listeners;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import app.core.AppState;
import app.core.chat.PendingMessage;
import app.group.GroupManager;
import app.crypto.AesRsaCrypto;
import app.profile.UserProfile;
import app.group.session.AutoInviteSender;
import app.group.session.ChatGroup2;
import app.group.session.FriendManager;
import app.telvivex.db.FriendRelationDao;
import app.telvivex.db.GroupDao;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.util.DateTextUtil;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Message.IMessageInstance;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DownloadFriendListResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Friend;
import ws.cysano.im.JucoreAdp.Types.DataStructs.LoginResponse;

/**
 * Handles post-login friend list synchronization.
 */
public class FriendListSync {

    /**
     * A null response does nothing; otherwise the version check runs with downloading enabled
     * before missing profiles are requested.
     */
    public static void handleLoginResponse(LoginResponse response, Context context) {
        if (response != null) {
            int serverFriendVersion = response.friendVersionCode;
            int serverProfileVersion = response.profileVersionCode;
            checkVersions(serverProfileVersion, serverFriendVersion, true, context);
            downloadMissingProfiles(context);
        }
    }

    /**
     * Compares the account's local version codes with the server's and copies the server's values
     * into the account. needDownload gates only the friend-list download on a version change;
     * profile and head image requests are issued regardless. The account is stored only when at
     * least one code differed.
     */
    public static void checkVersions(
            int serverProfileVersionCode, int serverFriendVersionCode, boolean needDownload, Context context) {
        IClientInstanceBase client = Jucore.getInstance().getClientInstance();

        AppState ds = AppState.getInstance();
        UserProfile account = ds.getAccount();
        // The friend list version is kept in account.flags.
        int localFriendVersionCode = account.flags;
        int localProfileVersionCode = account.profileVersionCode;

        // Even when the versions are equal, the friend list is requested once. A persisted setting
        // guards this and is set to true right after, so later calls with equal versions skip the
        // request.
        if (localFriendVersionCode == serverFriendVersionCode
                && !SettingDatabase.getBooleanSetting(SettingPrefs.friendListRequestedKey, context)) {
            client.DownloadFriendList(0, 0, true);
            SettingDatabase.saveSetting(SettingPrefs.friendListRequestedKey, true, context);
        }

        // Example: local friend 3 and profile 5 against server friend 4 and profile 5 sets flags
        // to 4 and downloads the friend list if needDownload is true, but leaves the profile
        // untouched.
        if (localFriendVersionCode != serverFriendVersionCode || localProfileVersionCode != serverProfileVersionCode) {
            if (serverFriendVersionCode != localFriendVersionCode) {
                account.flags = serverFriendVersionCode;
                Logger.info("compareVersionCode",
                        "localFriendVersionCode:" + localFriendVersionCode
                                + "serverFriendVersionCode:" + serverFriendVersionCode);
                if (needDownload) {
                    client.DownloadFriendList(0, 0, true);
                }
            }

            if (serverProfileVersionCode != localProfileVersionCode) {
                account.profileVersionCode = serverProfileVersionCode;
                // The profile is skipped when the account settings mark it hidden, but the head
                // image is still requested.
                if (!ds.accountSettings.hidden) {
                    downloadProfile(context, account.userId);
                }
                downloadHeadImg(context, account.userId);
            }

            account.isStored(context);
        }
    }

    /**
     * Requests the given user's profile under a newly incremented command cookie.
     */
    public static void downloadProfile(Context context, long userId) {
        long cookie = CmdCookieAndTag.getIncCmdCookie();
        Jucore.getInstance().getClientInstance().DownloadProfile(cookie, 993, userId);
    }

    /**
     * Uses the same pattern as downloadProfile but requests the head image instead.
     */
    public static void downloadHeadImg(Context context, long userId) {
        long cookie = CmdCookieAndTag.getIncCmdCookie();
        Jucore.getInstance().getClientInstance().DownloadHeadImg(cookie, 992, userId);
    }

    /**
     * Does nothing if the pending list is null. Otherwise send type 1 sends the stored content to
     * the user, send type 2 issues a deactivation request with the stored message type, and other
     * types are skipped. The whole list is then cleared, so entries of every type are dropped
     * after one pass.
     */
    public static void sendPendingMessages(Context context) {
        AppState ds = AppState.getInstance();
        Jucore jucore = Jucore.getInstance();
        IMessageInstance messageInstance = jucore.getMessageInstance();
        IClientInstanceBase clientInstance = jucore.getClientInstance();
        ArrayList<PendingMessage> pendingMessages = ds.pendingMessages;
        if (pendingMessages != null) {
            for (PendingMessage pending : pendingMessages) {
                int sendType = pending.sendType;
                if (sendType == 1) {
                    messageInstance.SendMsgToUser(pending.userId, pending.content, pending.messageType);
                    Logger.info("sendUnSendMessage",
                            "-------------------发送了注销消息给userId：" + pending.userId + "-----------");
                    continue;
                }
                if (sendType == 2) {
                    clientInstance.DeActive(0L, 0, pending.messageType);
                    Logger.info("sendUnSendMessage",
                            "-------------------发送了注销请求：" + pending.userId + "-----------");
                }
            }
            // Clearing after the loop, rather than removing entries inside it, avoids changing the
            // list while it is being iterated.
            ds.pendingMessages.clear();
        }
    }

    /**
     * Requests a profile for each user who is related to the current user in the database but is
     * not yet in the in-memory friend list.
     */
    public static void downloadMissingProfiles(Context context) {
        AppState ds = AppState.getInstance();
        FriendManager friendList = ds.getFriends();
        FriendManager friendList2 = new FriendManager();

        int userId = ds.getUserId();
        ArrayList<Long> friendIds = FriendRelationDao.getRelatedUserIds(userId, context);
        // Passing the ids through a HashSet removes duplicates, so each missing user is requested
        // once; the original order is not kept.
        HashSet<Long> hs = new HashSet<Long>(friendIds);
        friendIds.clear();
        friendIds.addAll(hs);

        for (long id : friendIds) {
            ws.cysano.im.model.friends.Friend f = friendList.getFriend(id);
            if (f == null) {
                long cookie = CmdCookieAndTag.getIncCmdCookie();
                int newTag = CmdCookieAndTag.getIncCmdTag();
                Jucore.getInstance().getClientInstance().DownloadProfile(cookie, 995, id);
            }
        }
    }

    /**
     * Reconciles the downloaded friend list with local state, and a null response or null list
     * changes nothing. Each valid entry either refreshes a group or, for a person who is not in
     * the other-friends list, adds or updates the local friend and its key. Every person entry is
     * also collected into cloudFriendList, which then decides which local friends are removed.
     */
    public static void handleFriendListResponse(DownloadFriendListResponse response, Context context) {
        // local current friend list
        FriendManager localFriendList = AppState.getInstance().getFriends();
        // downloaded temp friend list
        FriendManager cloudFriendList = new FriendManager();
        // friend need to be deleted from database
        HashMap<Long, ws.cysano.im.model.friends.Friend> needDeleteFriendList =
                new HashMap<Long, ws.cysano.im.model.friends.Friend>();
        // others friend
        FriendManager others = AppState.getInstance().getOtherFriends();

        // This starts as the current user id and is replaced only when a stored group is found;
        // the replaced value carries over to later entries that have no stored group.
        int sessionType = AppState.getInstance().getUserId();
        if (response != null) {
            Vector<Friend> list = response.frends;
            if (list != null) {
                Logger.info("downloadFriendListResponse", "old friends number : " + list.size());

                IClientInstanceBase clientInstance = Jucore.getInstance().getClientInstance();
                // init aes and rsa encryptor
                AesRsaCrypto aesRsaCrypto = new AesRsaCrypto();

                for (Friend friend : list) {
                    long userId;
                    Logger.info("downloadFriendListResponse-->", "; getFlag:"
                            + friend.flag + " getFriendId: " + friend.userId
                            + "; getPublicUserId:" + friend.publicUserID
                            + "; getFriendName:" + friend.displayName
                            + "; getFriendType:" + friend.type
                            + "; getFriendPublicKey:" + friend.publicKey);
                    // Entries with a user id of zero or less are skipped entirely and never reach
                    // cloudFriendList.
                    if (friend != null && friend.userId > 0) {
                        userId = friend.userId;

                        ws.cysano.im.model.friends.Friend localFriend = localFriendList.getFriend(userId);
                        ws.cysano.im.model.friends.Friend otherFriend = others.getFriend(friend.userId);

                        //判断是不是群
                        if (friend.type >= 1) {
                            // Entries with type 1 or more, or with an id that GroupManager
                            // recognizes as a group id, are treated as groups. Unless the display
                            // name is a mixed circle, the group is downloaded, using the stored
                            // group's session type when one exists.
                            if (!GroupManager.isCircleMixed(friend.displayName)) {
                                ChatGroup2 chatGroup = GroupDao.getGroupByUserId(friend.userId, context);
                                if (chatGroup != null) {
                                    sessionType = chatGroup.sessionType;
                                }
                                GroupManager.downloadGroup(friend.userId, sessionType);
                            }
                        } else if (GroupManager.isGroupId(friend.userId)) {
                            if (!GroupManager.isCircleMixed(friend.displayName)) {
                                ChatGroup2 chatGroup = GroupDao.getGroupByUserId(friend.userId, context);
                                if (chatGroup != null) {
                                    sessionType = chatGroup.sessionType;
                                }
                                GroupManager.downloadGroup(friend.userId, sessionType);
                            }
                        } else {
                            // People already in the other-friends list are neither added nor
                            // updated here, but they are still placed in cloudFriendList below.
                            if (otherFriend == null) {
                                if (localFriend == null) {
                                    // A new contact is accepted only with a non-empty public key
                                    // and a type other than -1. It is then sent an auto invite,
                                    // written to the database and added to the in-memory list.
                                    if (!DateTextUtil.isEmpty(friend.publicKey) && friend.type != -1) {
                                        Logger.info("downloadFriendListResponse",
                                                "a downloaded friend need to be added!");
                                        AutoInviteSender.sendAutoInvite(friend.userId, context);
                                        localFriend = new ws.cysano.im.model.friends.Friend();
                                        localFriend.nickName = friend.displayName;
                                        localFriend.kID = friend.publicUserID;
                                        localFriend.userId = friend.userId;
                                        localFriend.authorityId = AppState.getInstance().getUserId();
                                        Logger.info("downloadFriendListResponse", "add to db"
                                                + localFriend.nickName + " authorityId:"
                                                + localFriend.authorityId + "nickNamr:"
                                                + localFriend.nickName + "kexinID:"
                                                + localFriend.kID + "userID:" + localFriend.userId);
                                        localFriend.writeDb(context);
                                        localFriendList.addFriend(localFriend);
                                        if (!aesRsaCrypto.deleteFriendKey(localFriend.userId)) {
                                            aesRsaCrypto.saveFriendPublicKey(localFriend.userId,
                                                    friend.publicKey, context);
                                        }
                                    } else {
                                        Logger.info("downloadFriendListResponse",
                                                "a downloaded friend has no public Key or is invalid!");
                                    }
                                } else {
                                    // For a known friend the downloaded public key is always
                                    // saved. If deleteFriendKey reports that an old key was
                                    // removed, deleteFriendRecords is called first.
                                    if (aesRsaCrypto.deleteFriendKey(localFriend.userId)) {
                                        aesRsaCrypto.deleteFriendRecords(localFriend.userId, context);

                                    }
                                    aesRsaCrypto.saveFriendPublicKey(localFriend.userId,
                                            friend.publicKey, context);
                                }

                                // download head image or profile when the server version is newer
                                if (localFriend != null) {
                                    // profileVersionCode packs two counters: the low 16 bits
                                    // decide a profile download and the high bits decide a head
                                    // image download. Example: server 0x00030002 against local
                                    // 0x00020002 gives a high part of 3 > 2 and a low part of 2 =
                                    // 2, so only the head image is requested.
                                    int versionPicServer = friend.profileVersionCode
                                            & 0xFFFF;
                                    int versionPicLocal = localFriend.profileVersionCode & 0xFFFF;
                                    int versionBgServer = friend.profileVersionCode >> 16;
                                    int versionBgLocal = localFriend.profileVersionCode >> 16;
                                    if (versionBgServer > versionBgLocal) {
                                        clientInstance.DownloadHeadImg(0L, 0, friend.userId);
                                    }
                                    if (versionPicServer > versionPicLocal) {
                                        clientInstance.DownloadProfile(0L, 0,
                                                friend.userId);
                                    }
                                }
                            }
                            // Every person entry that reaches this point goes into
                            // cloudFriendList, built with the same fields as a newly added friend,
                            // for the contains check below.
                            ws.cysano.im.model.friends.Friend friendTemp = new ws.cysano.im.model.friends.Friend();
                            friendTemp.nickName = friend.displayName;
                            friendTemp.kID = friend.publicUserID;
                            friendTemp.userId = friend.userId;
                            friendTemp.authorityId = AppState.getInstance().getUserId();
                            cloudFriendList.add(friendTemp);
                        }
                    }

                }// for end

                Logger.info("cloudfriend", "tempFriendList size is:"
                        + cloudFriendList.size());
                Logger.info("cloudfriend", "localFriendLsit size is:"
                        + localFriendList.size());
                // Any local friend not found in cloudFriendList is collected by kID, so friends
                // that share a kID collapse into one map entry.
                for (Object element : localFriendList) {
                    ws.cysano.im.model.friends.Friend f = (ws.cysano.im.model.friends.Friend) element;
                    if (!cloudFriendList.contains(f)) {
                        Logger.info("cloudfriend", "a local friend need delete kid is:" + f.kID);
                        needDeleteFriendList.put(f.kID, f);
                    }
                }

                // Removal happens after the scan, so localFriendList is not changed while it is
                // being iterated.
                if (needDeleteFriendList.size() > 0) {
                    Collection<ws.cysano.im.model.friends.Friend> considerInvalidFriendSet = needDeleteFriendList
                            .values();

                    for (ws.cysano.im.model.friends.Friend friend : considerInvalidFriendSet) {
                        localFriendList.removeFriend(friend, context);
                    }

                }
            }
        }
    }
}
