package app.ui.chat.listener;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * Starts the private-number call of the chat screen once the microphone and storage permissions are granted.
 */
public class PrivateCallPermissionCallback implements PermissionHelper.ResultCallback {
	public final ChatListViewActivity activity;

	public PrivateCallPermissionCallback(ChatListViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(PermissionHelper.PermissionResult result) {
		// Granted: the same click runs again, now past its permission check.
		activity.startPrivateCall();
	}

	@Override
	public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean notAllowAnymore) {
		// Refused: the click stays undone, as with the screen's other permission callbacks.
	}
}
