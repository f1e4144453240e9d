package app.kit.core.ui.chat.listener;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * Runs the chat screen's note button again once the storage permission is granted.
 */
public class ChatListNoteListener implements PermissionHelper.ResultCallback {
	public final ChatListViewActivity activity;

	public ChatListNoteListener(ChatListViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(PermissionHelper.PermissionResult result) {
		// Granted: the same click runs again, now past its permission check.
		activity.noteButtonClick();
	}

	@Override
	public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean notAllowAnymore) {
		// Refused: the click stays undone, as with the screen's other permission callbacks.
	}
}
