package k.a.a.l.e.t.touch;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import app.chat.adapter.ChatMessageHolder;

/**
 * The "deleted after reading" marks of chat messages: the countdown line of a read message and
 * the list redrawn when the countdowns or read marks change.
 */
public class UnreadMessageHelper {

	/** The countdown line under a message being deleted after reading; the caller sets its text. */
	public static void showCountdown(ChatMessageHolder holder, Context context) {
		holder.systemSubText.setVisibility(View.VISIBLE);
	}

	public static void showUnreadMark(ChatMessageHolder holder, Context context) {
		showCountdown(holder, context);
	}

	/** The rows are drawn again with their current read marks. */
	public static void markUnreadMessages(ListView listView, Context context) {
		if (listView != null) {
			listView.invalidateViews();
		}
	}

	/** A message to delete after reading arrived: the rows are drawn again with its hint. */
	public static void showUnreadDeleteHints(ListView listView, Context context) {
		markUnreadMessages(listView, context);
	}
}
