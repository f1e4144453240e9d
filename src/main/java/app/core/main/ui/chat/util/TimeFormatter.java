package app.core.main.ui.chat.util;

import android.content.Context;

import app.chat.emoticon.DateUtils2;

public class TimeFormatter {

	/**
	 * A message time ("yyyy-MM-dd HH:mm:ss") as the chat list shows it: today's clock time,
	 * "yesterday", a weekday of this week, else the date.
	 */
	public static String format(String time, Context context) {
		return DateUtils2.formatChatTime(time, context);
	}

	/** The current time in milliseconds. */
	public static long now() {
		return System.currentTimeMillis();
	}
}
