package lib.app.core.ui.chat.listener;

import app.chat.listener.ChatListMessageListener;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * ChatListMessageListener (the talk message is played once the permissions are granted) under the
 * name the chat screen's onClickTalk uses.
 */
public class ClickTalkPermissionCallback extends ChatListMessageListener {

	public ClickTalkPermissionCallback(ChatListViewActivity activity, ChatGroupMessage message) {
		super(activity, message);
	}
}
