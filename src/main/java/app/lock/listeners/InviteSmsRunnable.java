/*
 * Builds an invite link as a Runnable and hands it to InviteFriendsActivity's inviteHandler as a
 * message with what 1. The link is stored under the bundle key "deviceID", so the result reaches
 * the handler's own thread.
 */
package app.lock.listeners;

import android.os.Bundle;
import android.os.Message;

import ws.cysano.im.ui.friends.SMSInviteFriendActivity;
import ws.cysano.im.ui.others.InviteFriendsActivity;

public class InviteSmsRunnable implements Runnable {
    public final InviteFriendsActivity activity;

    public InviteSmsRunnable(InviteFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String deviceID = SMSInviteFriendActivity.buildInviteLink(0L, activity);
        Message msg = activity.inviteHandler.obtainMessage();
        msg.what = 1;
        Bundle data = new Bundle();
        data.putString("deviceID", deviceID);
        msg.setData(data);
        activity.inviteHandler.sendMessage(msg);
    }
}
