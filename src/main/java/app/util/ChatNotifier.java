/*
 * Decides whether a chat event should vibrate the device. It checks a per-identifier
 * NotificationSettings flag chosen by the event status, then calls VibratorUtils.vibrateIfEnabled.
 */
package app.util;

import android.content.Context;

import app.settings.NotificationSettings;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;

public class ChatNotifier {

    /**
     * Status 0 checks setting 2, statuses 1 to 3 check setting 4, and status 10 checks setting 7.
     * Any other status skips the check and goes straight to the global vibrate flag.
     */
    public static void vibrateForUser(Context context, String identifier, int status) {

        // notify vibrator
        NotificationSettings settings = new NotificationSettings();
        boolean send = true;
        if (status == 0) {
            send = settings.needNotification(identifier, 2);
        } else if (1 == status || 2 == status || 3 == status) {
            send = settings.needNotification(identifier, 4);
        } else if (10 == status) {
            send = settings.needNotification(identifier, 7);
        }

        if (send) {
            VibratorUtils.vibrateIfEnabled(context);
        }
    }
    /**
     * Status 0 is checked against the sender's chatterName, 1 and 3 against the group id, and 10
     * against the group owner id; status 2 and all others do nothing here.
     */
    public static void vibrateForGroupMessage(Context context, ChatGroupMessage chatGroupMsg, ChatGroup chatGroup, int status) {
        if (status == 0) {
            vibrateForUser(context, chatGroupMsg.chatterName, status);
        } else if (1 == status || 3 == status) {
            vibrateForUser(context, chatGroup.groupId, status);
        } else if (10 == status) {
            vibrateForUser(context, chatGroup.groupOwnerId, status);
        }

    }
}
