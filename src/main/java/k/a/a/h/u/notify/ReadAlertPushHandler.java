/*
 * Handles an incoming type-40 push from a user. After checking the sender's authority record it
 * may post a system notification, then sets the sender's chat group field data6 to 1 to record
 * that the alert was shown. clearReadAlertShown sets data6 back to 0; marking writes only over 0
 * and clearing only over 1. showNotification picks ticker text, icon, title and sound from
 * per-user settings and hide mode, and keys the notification on the friend's kID.
 */
package k.a.a.h.u.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import app.core.AppState;
import k.a.a.h.push.AppNotifier;
import app.settings.NotificationSettings;
import app.settings.NotifySetting;
import app.settings.SecuritySettings;
import app.telvivex.db.ChatGroupDao;
import app.im.main.ui.chat.group.AuthorityInfo;
import app.util.ActivityStateUtil;
import app.util.DateTextUtil;
import app.util.Logger;
import app.util.NotificationBuilderFactory;

import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.service.IJucoreServiceCallback;
import ws.cysano.im.ui.chat.nativechat.EmptyActivity;
import ws.cysano.sentry.R;

public class ReadAlertPushHandler {

    public static void handle(Context context, IncomingMessage incomingMessage,
            IJucoreServiceCallback callback) {
        DtMessage msg = incomingMessage.msg;
        int msgType = msg.enumMsgType;
        Logger.info("ReadAlertPushMessageIn", "test enumMsgType-->" + msgType
                + "msgSubType-->" + msg.msgSubType);
        // Messages of any other type are ignored, as are those with a zero sender id.
        if (msgType != 40)
            return;
        long fromUserId = incomingMessage.fromUser.userID;
        if (0 == fromUserId)
            return;
        AuthorityInfo authorityInfo = new AuthorityInfo();
        authorityInfo.load(fromUserId, context);
        int authorityId = authorityInfo.authorityId;
        // An authority id of -1 or 0 in the loaded record stops handling, with no notification and
        // no mark.
        if (-1 == authorityId || 0 == authorityId) {
            Logger.info("ReadAlertPushMessageIn", "authorityId = -1,0");
            return;
        }
        boolean isAppAlive = ActivityStateUtil.isAppProcessRunning(context,
                "ReadAlertPushMessageIn");
        boolean securityActivityAlive = ActivityStateUtil.isSecurityLocked();
        boolean isActivityVisible = false;
        int accessType = authorityInfo.accessType;
        // A notification is shown only when the app process is running or the security lock is
        // active, and accessType is 0, 1 or -1. isActivityVisible then records that it was shown.
        if (isAppAlive || securityActivityAlive) {
            if (0 == accessType || 1 == accessType || -1 == accessType) {
                isActivityVisible = true;
                showNotification(context, fromUserId, incomingMessage);
            }
        }

        // msgFlag 16 marks the alert as shown even when no notification was posted; the same flag
        // makes showNotification skip the sound.
        if (16 == incomingMessage.msgFlag || isActivityVisible) {
            markReadAlertShown(fromUserId, context);
        }
    }

    public static void clearReadAlertShown(long groupId) {
        // Unlike markReadAlertShown, this passes null as the context to the DAO calls.
        ChatGroup chatGroup = ChatGroupDao.getChatGroup(null, groupId, 0);

        if (chatGroup != null) {
            if (1 == chatGroup.isReadAlertReceivedShow) {
                ChatGroupDao.updateChatGroupField(null, chatGroup.id, 0 + "",
                        "data6");
            }
        }
    }

    public static void showNotification(Context context, long friendId,
            IncomingMessage incomingMessage) {
        AppState appState = AppState.getInstance();
        if (appState == null)
            return;

        Friend friend = appState.getFriends().findFriend(friendId);
        if (friend == null) {
            return;
        }
        // The per-user setting of kind 2 can turn these notifications off entirely.
        if (isNotificationBlocked(friend.kID))
            return;

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationSettings notificationSettings = new NotificationSettings();
        NotifySetting setting = notificationSettings.getNotificationSetting(""
                + friend.kID, 2);

        String tickerNotify = "";
        // The ticker text is the setting's soundUri field when it is set and not "default",
        // otherwise a localized string with the friend's name. An empty result ends without
        // notifying.
        if (setting != null && setting.soundUri != null
                && !"default".equals(setting.soundUri)) {
            tickerNotify = setting.soundUri;
        } else {
            tickerNotify = AppNotifier.getNotificationText(context,
                    context.getResources().getString(
                            R.string.Key_5016_received_push_switch,
                            friend.getName()), "Key_5016");
        }

        if (DateTextUtil.isEmpty(tickerNotify))
            return;

        String ticker = AppNotifier.formatTicker(context, tickerNotify);
        Notification.Builder mBuilder = null;
        boolean isHideMode = SecuritySettings.isHideMode(context);

        // Hide mode uses a blank small icon and, further down, a null title; otherwise API 21 and
        // above gets the white icon.
        if (isHideMode) {
            mBuilder = new NotificationBuilderFactory(context)
                    .createBuilder()
                    .setSmallIcon(R.drawable.welcome_blank_icon32)
                    .setTicker(ticker).setWhen(System.currentTimeMillis());
        } else {
            mBuilder = new NotificationBuilderFactory(
                    context)
                    .createBuilder()
                    .setSmallIcon(
                            Build.VERSION.SDK_INT >= 21 ? R.drawable.welcome_white_icon32
                                    : R.drawable.welcome_icon32)
                    .setTicker(ticker).setWhen(System.currentTimeMillis());

        }

        Intent intent = new Intent(context, EmptyActivity.class);
        // The friend id is the intent data, and PendingIntent matching compares data. So each
        // friend gets its own pending intent although all use request code 0, and
        // FLAG_UPDATE_CURRENT refreshes an existing one.
        intent.setData(Uri.parse("" + friendId));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (isHideMode) {
            mBuilder.setContentTitle(null).setContentText(ticker)
                    .setContentIntent(pIntent);
        } else {
            mBuilder.setContentTitle(
                    context.getResources().getString(R.string.cysano))
                    .setContentText(ticker).setContentIntent(pIntent);
        }

        mBuilder.setAutoCancel(true);
        // With msgFlag 16 no sound is set. Otherwise a nonzero soundId picks a custom sound, and a
        // missing setting or soundId 0 falls back to the default sound.
        if (16 != incomingMessage.msgFlag) {
            if (setting != null && setting.soundId != 0) {
                Uri soundUri = AppNotifier.getSoundUri(context, setting.soundId);
                mBuilder.setSound(soundUri);
            } else {
                mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            }
        }
        // The notification id is kID cast to int, so a new alert from the same friend replaces the
        // previous one.
        notificationManager.notify((int) friend.kID, mBuilder.getNotification());
    }

    public static boolean isNotificationBlocked(long userId) {
        NotificationSettings notificationSettings = new NotificationSettings();
        // Returns true when needNotification reports that kind-2 notifications are off for this
        // user.
        boolean enabled = notificationSettings.needNotification("" + userId, 2);
        return !enabled;
    }

    /**
     * handle passes the sender's user id here as groupId, so the chat group is looked up by that
     * id.
     */
    public static void markReadAlertShown(long groupId, Context context) {
        ChatGroup chatGroup = ChatGroupDao.getChatGroup(context, groupId, 0);

        if (chatGroup != null) {
            if (0 == chatGroup.isReadAlertReceivedShow) {
                ChatGroupDao.updateChatGroupField(context, chatGroup.id,
                        1 + "", "data6");
            }
        }
    }

}
