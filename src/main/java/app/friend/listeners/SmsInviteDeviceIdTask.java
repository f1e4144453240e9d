/*
 * Task that builds the invite link for the activity's share circle and posts it to the invite
 * handler as a what-0 message under the "deviceID" key, the same what and key
 * SmsInviteMessageHandler reads.
 */
package app.friend.listeners;

import android.os.Bundle;
import android.os.Message;

import ws.cysano.im.ui.friends.SMSInviteFriendActivity;

public class SmsInviteDeviceIdTask implements Runnable {

    public final SMSInviteFriendActivity activity;

    public SmsInviteDeviceIdTask(SMSInviteFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String deviceId = SMSInviteFriendActivity.buildInviteLink(SMSInviteFriendActivity.getShareCircleId(activity), activity);
        // obtainMessage targets inviteHandler, so sendMessage delivers the message on that
        // handler's thread.
        Message message = activity.inviteHandler.obtainMessage();
        message.what = 0;
        Bundle bundle = new Bundle();
        bundle.putString("deviceID", deviceId);
        message.setData(bundle);
        activity.inviteHandler.sendMessage(message);
    }
}
