package lib.app.core.ui.chat.listener;

import app.perm.PermissionHelper;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * Opens the route of the location message once the location permission is granted.
 */
public class ClickRoutePermissionCallback implements PermissionHelper.ResultCallback {
	public final ChatListViewActivity activity;
	public final ChatGroupMessage message;

	public ClickRoutePermissionCallback(ChatListViewActivity activity, ChatGroupMessage message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void onComplete(PermissionHelper.PermissionResult result) {
		// Granted: the same click runs again, now past its permission check.
		activity.onClickRoute(message);
	}

	@Override
	public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean notAllowAnymore) {
		// Refused: the click stays undone, as with the screen's other permission callbacks.
	}
}
