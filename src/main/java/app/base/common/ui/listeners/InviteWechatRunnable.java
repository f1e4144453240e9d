package app.base.common.ui.listeners;

import android.os.Bundle;
import android.os.Message;

import ws.cysano.im.ui.friends.SMSInviteFriendActivity;
import ws.cysano.im.ui.others.InviteFriendsActivity;

/**
 * Makes an invite link off the main thread (it registers the invite with the server) and hands
 * it, as "deviceID", to the invite screen's handler as message 3, to be shared to WeChat.
 */
public class InviteWechatRunnable implements Runnable {

	public final InviteFriendsActivity activity;

	public InviteWechatRunnable(InviteFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String link = SMSInviteFriendActivity.buildInviteLink(InviteFriendsActivity.getCircleId(activity), activity);
		Message msg = activity.inviteHandler.obtainMessage();
		msg.what = 3;
		Bundle data = new Bundle();
		data.putString("deviceID", link);
		msg.setData(data);
		activity.inviteHandler.sendMessage(msg);
	}
}
