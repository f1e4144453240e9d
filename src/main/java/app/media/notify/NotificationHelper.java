/*
 * Maps a notifyType to a settings category and the id to look up. Type 0 uses the chatter or
 * account number with category 2, types 1 to 3 use the group id with category 4, and type 10 uses
 * the group owner id with category 7. isNotificationBlocked negates needNotification, and
 * getNotificationInfo fetches the NotifySetting for the same pair. Any other type gives false and
 * null respectively.
 */
package app.media.notify;

import app.settings.NotificationSettings;
import app.settings.NotifySetting;
import app.util.Logger;

import ws.cysano.im.model.messages.ChatGroupMessage;

public class NotificationHelper {

    public static boolean isNotificationBlocked(ChatGroupMessage m, int notifyType, String groupId, String groupOwnerId) {
        boolean blocked = false;
        NotificationSettings settings = new NotificationSettings();
        // For example, notifyType 2 with groupId "g" returns the negation of needNotification("g",
        // 4).
        if (notifyType == 0) {
            blocked = !settings.needNotification(m.chatterName, 2);
        } else if (1 == notifyType
                || 2 == notifyType
                || 3 == notifyType) {
            blocked = !settings.needNotification(groupId, 4);
        } else if (10 == notifyType) {
            blocked = !settings.needNotification(groupOwnerId, 7);
        }
        return blocked;
    }

    public static NotifySetting getNotificationInfo(String kexinNumber, String groupId, int notifyType, String groupOwnerId) {
        // Stays null for any notifyType other than 0, 1, 2, 3 or 10.
        NotifySetting notifySetting = null;

        NotificationSettings notificationSettings = new NotificationSettings();
        if (notifyType == 0) {
            Logger.info("Notification", "kexinId:" + kexinNumber + ", type: notification_friend_msg");
            notifySetting = notificationSettings.getNotificationSetting(kexinNumber, 2);
        } else if (1 == notifyType
                || 2 == notifyType
                || 3 == notifyType) {
            Logger.info("Notification", "groupId:" + groupId + ", type: notification_circle_msg");
            notifySetting = notificationSettings.getNotificationSetting(groupId, 4);
        } else if (10 == notifyType) {
            Logger.info("Notification", "groupOwnerId:" + groupOwnerId + ", type: notification_private_number_msg");
            notifySetting = notificationSettings.getNotificationSetting(groupOwnerId, 7);
        }

        return notifySetting;
    }
}
