/*
 * Receives the core IM service's callbacks and turns each into app-side effects: starting the
 * incoming-call screen, posting call and missed-call notifications, sending broadcasts, updating
 * friend lists in AppState and the core client, or forwarding to the service's uiCallback or
 * messageListener. Routing of message events depends on CMCoreService.binderClients: when it holds
 * "MessagesActivityClass" the UI callback is told, otherwise the listener, and a friend id or
 * group id in it marks that chat as bound. The AppState singleton carries the shared state, and
 * both notification methods post under id 200, so a call notification and a missed-call
 * notification replace each other.
 */
package app.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.core.AppState;
import app.core.IntentDispatcher;
import app.core.AlertHelper;
import msg.cache.MsgCache;
import app.core.call.CallRecord;
import app.contact.data.Contact;
import app.contact.data.ContactPhone;
import app.contact.data.SystemContactsAccess;
import app.profile.UserProfile;
import k.a.a.h.push.AppNotifier;
import app.group.session.FriendList;
import app.im.common.data.group.Groups;
import app.settings.NotificationSettings;
import app.settings.NotifySetting;
import app.settings.SecuritySettings;
import app.upload.MessageDispatcher;
import app.util.ActivityStateUtil;
import app.util.AppInstalledUtil;
import app.util.DateTextUtil;
import app.util.Logger;
import app.util.NotificationBuilderFactory;
import app.ui.country.PhoneNumbers;
import app.util.VibratorUtils;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserItem;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserProfileInfo;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.service.IJucoreServiceCallback;
import ws.cysano.im.ui.call.ReceiveCallActivity;
import ws.cysano.im.ui.chat.nativechat.DownloadAdapter;
import ws.cysano.im.ui.login_registe.AdActivity;
import ws.cysano.sentry.R;

public class CoreServiceCallback implements IJucoreServiceCallback {
    /**
     * The owning service, used as Context for activities, notifications and broadcasts, and as
     * holder of uiCallback and messageListener.
     */
    public final CMCoreService service;

    public CoreServiceCallback(CMCoreService service) {
        this.service = service;
    }

    @Override
    public void newVoipCallMessage(int type, Friend friend) {
        // A null friend is logged and dropped; no call record or notification is made.
        if (friend == null) {
            Logger.error("CMCoreService", "friend is null");
            return;
        }
        friend.printInfo();
        // The screen is started directly only when the process check returns false and either the
        // Rss-activity check or the package check fails. For example, results false, true, true
        // give true && (false || false), which is false, so the call goes to the else branch and
        // becomes a missed-call record plus a notification.
        if (!ActivityStateUtil.isAppProcessRunning(service, "Call")
                && (!ActivityStateUtil.isInRssActivity(service) || !AppInstalledUtil.isCmnPackage(service))) {
            Intent intent = new Intent();
            intent.putExtra("friend", friend);
            intent.setClass(service, ReceiveCallActivity.class);
            // voipCallActive is set in both branches before anything is shown.
            AppState.getInstance().getSettings().voipCallActive = true;
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            service.startActivity(intent);
        } else {
            AppState appState = AppState.getInstance();
            appState.getSettings().voipCallActive = true;
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sDateFormat.format(new Date());
            // The record is stored as "missed" with the receive time and inserted before the
            // notification is built, so the same object travels in the intent extras and is kept
            // as appState.callLog.
            CallRecord newCall = new CallRecord(friend.kID, 1, "missed", date, 1, friend.authorityId);
            newCall.insert(service);
            appState.currentFriend = friend;
            appState.callLog = newCall;

            showCallNotification(friend, newCall);
        }
    }

    /**
     * Posts the incoming-call notification unless the notification settings for this friend's kID,
     * category 3, turn it off. Outside the Cmn package it also starts ReceiveCallActivity at once
     * with the same extras, so the screen opens in addition to the notification.
     */
    public final void showCallNotification(Friend friend, CallRecord newCall) {
        if (friend == null) {
            return;
        }
        AppState appState = AppState.getInstance();
        NotificationSettings notificationSetting = new NotificationSettings();
        boolean needNotification = notificationSetting.needNotification(
                String.valueOf(friend.kID), 3);
        if (!needNotification) {
            return;
        }
        NotificationManager nm = (NotificationManager) service
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String title = service.getString(R.string.cysano);
        NotifySetting notifySetting = notificationSetting.getNotificationSetting(
                String.valueOf(friend.kID), 3);
        String text;
        // The Cmn package always uses its fixed string; otherwise the friend's alertText is used,
        // replaced by the AppNotifier text for type "6" when it is null or "default" in any letter
        // case. A null left after that fallback posts nothing.
        if (AppInstalledUtil.isCmnPackage(service.getApplicationContext())) {
            text = service.getString(R.string.cmn_pushmsg_offline_receive_msg);
        } else {
            text = notifySetting.alertText;
            if (text == null || text.equalsIgnoreCase("default")) {
                text = AppNotifier.getNotificationText(service.getApplicationContext(),
                        "6", String.valueOf(friend.kID));
            }
            if (text == null) {
                return;
            }
        }
        //显示通知消息

        NotificationBuilderFactory builderFactory = new NotificationBuilderFactory(appState.getContext());
        Notification.Builder builder = builderFactory.createBuilder();
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(text);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setLights(Color.GREEN, 1000, 500);

        // Hide mode outside the Cmn package gives a blank icon here and a null title below;
        // otherwise API 21 and up get the white icon and older versions the regular one.
        boolean open = SecuritySettings.isHideMode(appState.getContext());
        if (open && !AppInstalledUtil.isCmnPackage(appState.getContext())) {
            builder.setSmallIcon(R.drawable.welcome_blank_icon32);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                builder.setSmallIcon(R.drawable.welcome_white_icon32);
            } else {
                builder.setSmallIcon(R.drawable.welcome_icon32);
            }
        }

        if (!AppInstalledUtil.isCmnPackage(service.getApplicationContext())) {
            Intent defaultIntent = new Intent(service, ReceiveCallActivity.class);
            defaultIntent.putExtra("friend", friend);
            defaultIntent.putExtra("notification", true);
            defaultIntent.putExtra("callLog", newCall);
            defaultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            service.getApplicationContext().startActivity(defaultIntent);
        }

        Intent intent = new Intent(service, ReceiveCallActivity.class);
        intent.putExtra("friend", friend);
        intent.putExtra("notification", true);
        intent.putExtra("callLog", newCall);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later call notification reuses the same
        // PendingIntent and replaces its extras with the newest friend and call record.
        PendingIntent contentIntent = PendingIntent.getActivity(service, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String titleText = (open && !AppInstalledUtil.isCmnPackage(appState.getContext())) ? null : title;
        builder.setContentTitle(titleText).setContentText(text).setContentIntent(contentIntent);

        Notification notify = builder.getNotification();
        // The assignment replaces every flag the builder set with these two; FLAG_INSISTENT
        // repeats the alert sound until the notification is cancelled or the notification window
        // is opened.
        notify.flags = Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;

        // 发出状态栏通知
        nm.notify(200, notify);
        // Vibration runs separately after posting, and only when the friend's setting enables it.
        if (notifySetting.vibrateEnabled) {
            VibratorUtils.vibratePattern();
        }
    }


    /**
     * Handles this device being deactivated for userId: the profile is marked and stored as
     * deactivated with its phone cleared, the updated profile is sent to the core client, the
     * event is broadcast, the user's upload tasks are cancelled, the message cache is cleared, the
     * ready, verified, busy and state fields are reset, and the client disconnects. The profile
     * update is issued before the Disconnect call further down.
     */
    @Override
    public void beDeactived(long userId) {

        AppState appState = AppState.getInstance();
        UserProfile profile = AppState.getInstance().getAccount();
        profile.phone = null;
        profile.setDeactivateUserId(userId, service);
        profile.setDeactivated(true, service);
        profile.isStored(service);

        UserProfileInfo profileInfo = profile.toProfileInfo();
        IClientInstanceBase clientInstance = Jucore.getInstance().getClientInstance();
        // A fresh cookie and tag are taken from the shared counters and stored as a pair in
        // AppState's command map before UpdateMyProfile is sent with them.
        long cookie = CmdCookieAndTag.getIncCmdCookie();
        int cmdTag = CmdCookieAndTag.getIncCmdTag();
        Map<Long, Integer> cookieTagMap = appState.getCommandMap();
        cookieTagMap.put(cookie, cmdTag);
        appState.setCommandMap(cookieTagMap);
        clientInstance.UpdateMyProfile(cookie, cmdTag, profileInfo);

        Bundle mBundle = new Bundle();
        mBundle.putLong("userId", userId);
        Logger.info("JucoreService", "beDeactived-----设备被注销-----userId:" + userId);
        BroadcastActions.sendBroadcastWithBundle(BroadcastActions.actionBeDeactivated, service, mBundle);

        // appState.getUserId() is read here and for the cache clear before the ready and verified
        // flags are reset.
        MessageDispatcher.cancelUserTasks(appState.getUserId());

        //Delete cache
        MsgCache.clearAll(appState.getUserId());

        appState.isReady = false;
        appState.isVerified = false;

        // 登出--->断开连接
        Crashlytics.log("CMCoreService  Disconnect");
        Jucore.getInstance().getClientInstance().Disconnect();
        appState.isBusy = false;
        appState.state = 0;


    }


    /**
     * Always sends the bottom-count broadcast; then exactly one of the UI callback or the message
     * listener is told, and a null target is skipped silently.
     */
    @Override
    public void newCmdMessageNumsChange(int messageCount) {
        BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateBottomCount, service);
        if (CMCoreService.binderClients.contains("MessagesActivityClass")) {
            Callback callback = service.uiCallback;
            if (callback != null) {
                callback.onEvent();
            }
        } else {
            MessageListener messageListener = service.messageListener;
            if (messageListener != null) {
                messageListener.onMessageNumsChange();
            }
        }
    }

    @Override
    public void newCmdMessage() {
        BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateBottomCount, service);
        if (CMCoreService.binderClients.contains("MessagesActivityClass")) {
            Callback callback = service.uiCallback;
            if (callback != null) {
                callback.onEvent();
            }
        } else {
            MessageListener messageListener = service.messageListener;
            if (messageListener != null) {
                messageListener.onNewCmdMessage();
            }
        }
    }

    /**
     * The friend id becomes its decimal string, so 42 is looked up as "42" among binderClients;
     * the listener is told only when that friend's chat is bound.
     */
    @Override
    public void newCmdMessage(long friendid, int newcount) {
        String friendIDString = friendid + "";
        if (CMCoreService.binderClients.contains(friendIDString)) {
            MessageListener messageListener = service.messageListener;
            if (messageListener != null) {
                messageListener.onCmdMessageReceived();
            }
        }
    }

    /**
     * Invites from the own account, and from a friend whose kID is already in groups, are ignored,
     * so a repeated invite adds nothing and sends no broadcast.
     */
    @Override
    public void newFriendInviteIn(String szFrom, Friend friend) {
        AppState instance = AppState.getInstance();
        Groups groups = instance.getGroups();
        long myId = instance.getAccount().userId;
        if (friend.userId == myId) {
            return;
        }
        Friend friendTmp = groups.getFriendById(friend.kID);
        if (friendTmp != null) {
            return;
        }
        groups.addFriend(friend, service);

        BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateInvitatefriendData, service);
        BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateBottomCount, service);
    }

    /**
     * Acts only when isFriend is true and the process check returns false: the friend is indexed
     * in the blocked list, added to the friend list and sent to the core client's AddToFriendList
     * with cookie and tag 0.
     */
    @Override
    public void newFriendResponse(int type, boolean isFriend, Friend friend) {
        AppState appState = AppState.getInstance();
        if (isFriend) {
            IntentDispatcher dispatcher = IntentDispatcher.getInstance(service);
            boolean isScan = AppState.getInstance().isScanning;
            boolean isRunning = ActivityStateUtil.isAppProcessRunning(service, "JucoreService");
            boolean backgroundScan = appState.isConnected;
            if (!isRunning) {
                appState.getBlockedFriends().indexFriend(friend);
                appState.getFriends().addFriend(friend, service);
                Vector<UserItem> userIds = new Vector<>();
                UserItem userItem = new UserItem();
                userItem.displayName = friend.getName();
                userItem.userId = friend.userId;
                userItem.publicUserID = friend.kID;
                userIds.add(userItem);
                Jucore.getInstance().getClientInstance().AddToFriendList(0, 0, userIds);
            }
        }
    }

    @Override
    public void newFriendDelete(long friendId) {
        // Asks the core client to delete this one friend, taking a fresh cookie and passing tag
        // 996.
        Jucore.getInstance().getClientInstance().DeleteFriends(CmdCookieAndTag.getIncCmdCookie(), 996, new long[]{friendId}, 1);
    }

    @Override
    public void newFriendRequest(int type, Friend friend) {

    }

    /**
     * On an accepted invite, looks up a local name by phone number: each contact's numbers are
     * compared with friend.number, and a match stores the friend's kID in contact.createdTime and
     * the contact name in reserveName. The break leaves only the inner loop, so every matching
     * contact is visited and the last one's name wins. With no match the system contacts are asked
     * by number, and an empty answer leaves reserveName as it was.
     */
    @Override
    public void newFriendInviteResponse(String szFrom, boolean isResponse, Friend friend) {
        if (isResponse) {
            AppState appState = AppState.getInstance();
            List<Contact> allContacts = new ArrayList<Contact>();
            // The list is a new copy, so the loop walks a snapshot while still editing the shared
            // Contact objects it holds.
            allContacts.addAll(AppState.getInstance().getPhoneNumbers());
            boolean isHttp = false;
            for (int i = 0; i < allContacts.size(); i++) {
                Contact contact = allContacts.get(i);
                for (ContactPhone number : contact.numbers) {
                    if (number == null) {
                        continue;
                    }
                    if (PhoneNumbers.isSamePhoneNumber(number.number, friend.number, appState.getContext())) {
                        contact.createdTime = friend.kID;
                        friend.reserveName = contact.displayName;
                        isHttp = true;
                        break;
                    }
                }
            }
            if (!isHttp) {
                String displayName = SystemContactsAccess.getDisplayNameByPhoneNumber(AppState.getInstance().getContext(), friend.number);
                if (!DateTextUtil.isEmpty(displayName)) {
                    friend.reserveName = displayName;
                }
            }
            FriendList friends = appState.getFriends();
            // Her own invitation, if one waits, ends with the answer (before addFriend, which
            // stores her again).
            appState.getGroups().removeFriend(appState.getGroups().getFriendByUserId(friend.userId), service);
            // After the pending invitation entry is removed from groups, the friend is indexed,
            // added and sent to the core client; the guide page and the alerts are refreshed last.
            appState.getBlockedFriends().indexFriend(friend);
            friends.addFriend(friend, service);
            Vector<UserItem> userIds = new Vector<>();
            UserItem userItem = new UserItem();
            userItem.displayName = friend.getName();
            userItem.userId = friend.userId;
            userItem.publicUserID = friend.kID;
            userIds.add(userItem);
            Jucore.getInstance().getClientInstance().AddToFriendList(0, 0, userIds);

            //发广播给首次引导页面
            Bundle bundle = new Bundle();
            bundle.putString("name", friend.getName());
            BroadcastActions.sendBroadcastWithBundle("action_guide_page_receive_friend_agree_request",
                    service, bundle);
            AlertHelper.refreshAlerts();
        }
    }

    /**
     * Returns true only when a message listener exists and received the SMS result, and false when
     * none is set.
     */
    @Override
    public boolean briveToSendSmsReturnStatus(byte result, long timestret) {
        MessageListener messageListener = service.messageListener;
        if (messageListener != null) {
            messageListener.onBriveToSms(result, timestret);
            return true;
        }
        return false;
    }

    /**
     * shouldNotify is true when the message's group id is bound. With the process check true:
     * broadcast, then notify with shouldNotify. Otherwise: with no bound clients, broadcast and
     * notify without a prompt; with the messages screen bound, notify without a prompt, broadcast,
     * then the UI callback; with any other binding, notify with shouldNotify and no broadcast.
     * Example: binderClients holding only "MessagesActivityClass", the group unbound and the check
     * false take the third path.
     */
    @Override
    public void newMessage(ChatGroupMessage chatGroupMessage, ChatGroup chatGroup, DownloadAdapter adapter, IncomingMessage incomingMessage) {
        service.logDebug("notification: "+chatGroupMessage.kexinId + "msgId: "+chatGroupMessage.jucoreMsgId);
        boolean shouldNotify = false;
        if (CMCoreService.binderClients.contains(chatGroup.groupId)) {
            shouldNotify = true;
        }
        if (ActivityStateUtil.isAppProcessRunning(service, "JucoreService")) {
            BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateBottomCount, service);
            service.notifyMessage(chatGroupMessage, shouldNotify, chatGroup, adapter, incomingMessage);
        } else {
            if (CMCoreService.binderClients.isEmpty()) { //没有UI绑定到CMCoreService
                BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateBottomCount, service);
                service.notifyMessage(chatGroupMessage, false /*没有显示消息提示*/, chatGroup, adapter, incomingMessage);
            } else if (CMCoreService.binderClients.contains("MessagesActivityClass")) {
                service.notifyMessage(chatGroupMessage, false /*没有显示消息提示*/, chatGroup, adapter, incomingMessage);
                BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateBottomCount, service);
                Callback callback = service.uiCallback;
                if (callback != null) {
                    callback.onEvent();
                }
            } else {
                service.notifyMessage(chatGroupMessage, shouldNotify, chatGroup, adapter, incomingMessage);
            }
        }
    }

    /**
     * The missed-call notification is shown only when the process check for "MissedCall" returns
     * true; otherwise the event is dropped.
     */
    @Override
    public void newMissedVoipCallNoti(Friend friend) {
        if (ActivityStateUtil.isAppProcessRunning(service, "MissedCall")) {
            showMissedCallNotification(friend);
        }
    }

    public final void showMissedCallNotification(Friend friend) {
        // missedCallCount is reset to 0 first, even on the early returns below. A null friend
        // works as a clear: notification 200 is cancelled and the device vibrates if enabled, with
        // nothing posted.
        AppState appState = AppState.getInstance();
        appState.getSettings().missedCallCount = 0;
        if (friend == null) {
            NotificationManager nm = (NotificationManager) service
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(200);
            VibratorUtils.vibrateIfEnabledNow();
            return;
        }
        NotificationSettings notificationSetting = new NotificationSettings();
        // Category 5 of the friend's settings decides; the text is missedAlertText, or the
        // AppNotifier text for type "7" when that is null or "default", and a null text posts
        // nothing.
        boolean needNotification = notificationSetting.needNotification(
                String.valueOf(friend.kID), 5);
        if (!needNotification) {
            return;
        }
        NotifySetting notifySetting = notificationSetting
                .getNotificationSetting(String.valueOf(friend.kID), 5);
        NotificationManager nm = (NotificationManager) service
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String title = service.getString(R.string.cysano);
        String text = notifySetting.missedAlertText;
        if (text == null || text.equalsIgnoreCase("default")) {
            text = AppNotifier.getNotificationText(service.getApplicationContext(), "7",
                    String.valueOf(friend.kID));
        }
        if (text == null) {
            return;
        }

        //显示 通知消息
        NotificationBuilderFactory builderFactory = new NotificationBuilderFactory(appState.getContext());
        Notification.Builder builder = builderFactory.createBuilder();
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(text);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setLights(Color.GREEN, 1000, 500);

        // Any vibrateMode other than "off" adds the default sound to the lights default set just
        // above.
        if (!notifySetting.vibrateMode.equals("off")) {
            builder.setDefaults(Notification.DEFAULT_SOUND
                    | Notification.DEFAULT_LIGHTS);
        }
        boolean open = SecuritySettings.isHideMode(appState.getContext());
        // Unlike the call notification, hide mode here gives the blank icon and null title in
        // every package.
        if (open) {
            builder.setSmallIcon(R.drawable.welcome_blank_icon32);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                builder.setSmallIcon(R.drawable.welcome_white_icon32);
            } else {
                builder.setSmallIcon(R.drawable.welcome_icon32);
            }
        }

        // Tapping opens AdActivity through a launcher-style main intent that resets the task if
        // needed, not the call screen.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(service.getPackageName(),
                AdActivity.class.getName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent contentIntent = PendingIntent.getActivity(service, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String titleText = open ? null : title;
        builder.setContentTitle(titleText).setContentText(text)
                .setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        Notification notify = builder.getNotification();
        // Only show-lights and auto-cancel are kept, so unlike the call notification the sound
        // does not repeat.
        notify.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;

        // 发出状态栏通知
        nm.notify(200, notify);

        if (notifySetting.vibrateEnabled) {
            VibratorUtils.vibrateIfEnabledNow();
        }
    }

    /**
     * Routes a count change the same way as newCmdMessageNumsChange, but sends no bottom-count
     * broadcast.
     */
    @Override
    public void newBriveToMsgNumsChange(int count, ChatGroup vnumberChatGroup) {
        if (CMCoreService.binderClients.contains("MessagesActivityClass")) {
            Callback callback = service.uiCallback;
            if (callback != null) {
                callback.onEvent();
            }
        } else {
            MessageListener messageListener = service.messageListener;
            if (messageListener != null) {
                messageListener.onBriveToMsgNumsChange(count, vnumberChatGroup);
            }
        }
    }
}
