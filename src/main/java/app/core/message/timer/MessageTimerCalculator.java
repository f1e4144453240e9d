package app.core.message.timer;

import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * How long, in seconds, a read-and-delete message (lock level 2) stays readable once opened:
 * a text gets 5 seconds plus one for every 5 characters beyond the first 25, a voice message its
 * own length plus 5 seconds, anything else (sticker, photo) 5 seconds.
 */
public class MessageTimerCalculator {
	public static final int MIN_SECONDS = 5;

	public static int calculate(ChatGroupMessage msg) {
		if (msg == null) {
			return MIN_SECONDS;
		}
		if (msg.messageType == 0 && msg.message != null) {
			int extra = msg.message.length() - 25;
			return extra > 0 ? MIN_SECONDS + (extra + 4) / 5 : MIN_SECONDS;
		}
		if (msg.messageType == 2 && msg.fileTimeDuration > 0) {
			return (int) ((msg.fileTimeDuration + 999) / 1000) + MIN_SECONDS;
		}
		return MIN_SECONDS;
	}
}
