package app.media.readdelete;

import java.util.Date;

import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * Utility for read-and-delete messages: tracks when they were last shown on screen and whether
 * that was within a grace period of two seconds.
 */
public class ReadDeleteTracker {

    public static ChatGroupMessage readDeleteMessage = null; // The last read/delete message shown

    /**
     * Returns whether the last shown read/delete message was displayed at most two seconds ago.
     */
    public static boolean isRecentlyShown() {
        if (readDeleteMessage != null) {
            long timeShowedScreen = readDeleteMessage.timeShowScreenForReadDeleteMsg;
            // 0 means the message was never marked as shown.
            if (0 != timeShowedScreen) {
                Date curTime = new Date();
                long duration = curTime.getTime() - timeShowedScreen;
                // The check is inclusive, so exactly 2000 ms still counts. A clock moved backwards
                // gives a negative duration, which also counts.
                return duration <= 2000L;
            }
        }
        return false;
    }

    /**
     * Marks the message as shown (for read-and-delete) and remembers it.
     */
    public static void markShownForReadDelete(ChatGroupMessage message) {
        // Only type 0 messages with lockLevel 2 are recorded. Others leave the tracked message
        // unchanged. A null message throws.
        if (message.messageType == 0) {
            if (2 == message.lockLevel) {
                long time = new Date().getTime();
                message.timeShowScreenForReadDeleteMsg = time;
                ReadDeleteTracker.readDeleteMessage = message;
            }
        }
    }

}
