/*
 * Builds an invite link for the activity's circle on whatever thread runs it. It then hands the
 * link to the activity's inviteHandler as message code 4 under the key "deviceID", which are the
 * code and key that InviteFriendsShareHandler acts on.
 */
package app.lock.listeners;

import android.os.Bundle;
import android.os.Message;

import ws.cysano.im.ui.contacts.SelectPhoneActivity;
import ws.cysano.im.ui.others.InviteFriendsActivity;

public class InviteTypeFourRunnable implements Runnable {
    private final InviteFriendsActivity activity;

    public InviteTypeFourRunnable(InviteFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        long circleId = InviteFriendsActivity.getCircleId(activity);
        String deviceID = SelectPhoneActivity.buildInviteLink(circleId, activity);

        // obtainMessage takes a pooled Message bound to the handler, and sendMessage delivers it
        // on that handler's thread, so no view is touched from the thread running this runnable.
        Message message = activity.inviteHandler.obtainMessage();
        message.what = 4;
        Bundle data = new Bundle();
        data.putString("deviceID", deviceID);
        message.setData(data);
        activity.inviteHandler.sendMessage(message);
    }
}
