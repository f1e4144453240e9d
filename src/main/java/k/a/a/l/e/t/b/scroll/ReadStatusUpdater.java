package k.a.a.l.e.t.b.scroll;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.chat.adapter.ChatListViewAdapter;
import app.chat.adapter.ChatMessageHolder;
import app.chat.voice.VoicePlaybackState;
import k.a.a.l.e.t.touch.MessageVisibilityChecker;
import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * Shows again the read state (unread mark, route button) of the on-screen row of the voice message
 * being played (its message id is the player's startTime), as the chat list's adapter draws it.
 */
public class ReadStatusUpdater {

	public static void update(ListView listView, VoicePlaybackState player) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		int position = MessageVisibilityChecker.positionOf(listView, player.startTime);
		if (!(adapter instanceof ChatListViewAdapter) || position < 0) {
			return;
		}
		View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
		if (row != null && row.getTag() instanceof ChatMessageHolder) {
			((ChatListViewAdapter) adapter).showReadReceipt((ChatGroupMessage) listView.getItemAtPosition(position),
					(ChatMessageHolder) row.getTag());
		}
	}
}
