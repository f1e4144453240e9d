/*
 * Permission callback that opens the talk screen for one chat message once the request completes.
 * The result object is not inspected, and the flagged completion does nothing.
 */
package app.chat.listener;

import app.perm.PermissionHelper;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class ChatListMessageListener implements PermissionHelper.ResultCallback {
	public final ChatListViewActivity activity;
	public final ChatGroupMessage message;

	public ChatListMessageListener(ChatListViewActivity activity, ChatGroupMessage message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void onComplete(PermissionHelper.PermissionResult result) {
		this.activity.onTalkClick(this.message);
	}

	@Override
	public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flag) {
	}
}
