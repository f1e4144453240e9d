package app.kit.core.ui.chat.listener;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * Runs the chat screen's microphone button again once the microphone and storage permissions are granted.
 */
public class ChatListMicroListener implements PermissionHelper.ResultCallback {
	public final ChatListViewActivity activity;

	public ChatListMicroListener(ChatListViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(PermissionHelper.PermissionResult result) {
		// Granted: the same click runs again, now past its permission check.
		activity.microButtonClick();
	}

	@Override
	public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean notAllowAnymore) {
		// Refused: the click stays undone, as with the screen's other permission callbacks.
	}
}
