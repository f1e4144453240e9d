package app.im.base.ui.chat.talk.control;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * The walkie-talkie control of a chat screen. Made while the activity's fields are initialised, so
 * it only keeps the activity and touches no view.
 */
public class TalkController {
	public final ChatListViewActivity activity;

	public TalkController(ChatListViewActivity activity) {
		this.activity = activity;
	}
}
