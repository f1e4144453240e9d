package app.ui.chat.helper.voice.refresh;

import android.view.View;
import android.widget.ListView;

import app.chat.adapter.ChatMessageHolder;
import app.chat.voice.VoiceItemRenderer;
import app.chat.voice.VoicePlaybackState;
import k.a.a.l.e.t.touch.MessageVisibilityChecker;
import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * Draws again, from a playback state, the on-screen row of the voice message the state is about
 * (its message id is the state's startTime).
 */
public class VoiceItemRefresher {

	public static void refresh(ListView listView, VoicePlaybackState state) {
		int position = MessageVisibilityChecker.positionOf(listView, state.startTime);
		if (position < 0) {
			return;
		}
		View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
		if (row != null && row.getTag() instanceof ChatMessageHolder) {
			VoiceItemRenderer.renderVoiceItem((ChatMessageHolder) row.getTag(), state,
					(ChatGroupMessage) listView.getItemAtPosition(position), listView.getContext());
		}
	}
}
