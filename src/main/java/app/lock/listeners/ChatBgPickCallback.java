/*
 * Permission-result callback that starts the camera from the chat background screen when the
 * request completes. The flagged callback does nothing.
 */
package app.lock.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.others.ChatBgSetActivity;

public class ChatBgPickCallback implements PermissionHelper.ResultCallback {

	public final ChatBgSetActivity activity;

	public ChatBgPickCallback(ChatBgSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean hasFlagged) {
	}

	@Override
	public void onComplete(PermissionHelper.PermissionResult result){
		ChatBgSetActivity.startCamera(activity);
	}

}
