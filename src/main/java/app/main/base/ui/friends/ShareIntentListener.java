package app.main.base.ui.friends;

import android.content.Intent;

import app.friend.listeners.GroupShareResultListener;

import ws.cysano.im.ui.friends.MsgChooseFriendActivity;

/**
 * The group made to share to is ready: the share goes to it (GroupShareResultListener).
 */
public class ShareIntentListener extends GroupShareResultListener {

	public ShareIntentListener(MsgChooseFriendActivity activity, Intent intent) {
		super(activity, intent);
	}
}
