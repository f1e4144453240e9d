/*
 * Background task for the add-member screen. It builds an invite link for the activity's circle
 * through SelectPhoneActivity. It then posts the link to the activity's handler as a code 0
 * message under the "deviceID" key, which is the key GroupAddMemberHandler reads in its code 0
 * branch.
 */
package app.group.callbacks;

import android.os.Bundle;
import android.os.Message;

import ws.cysano.im.ui.contacts.SelectPhoneActivity;
import ws.cysano.im.ui.group.GroupAddMemberActivity;

/**
 * Worker that builds the invite link.
 */
public class GroupAddMemberLookupRunnable implements Runnable {
    public final GroupAddMemberActivity activity;

    public GroupAddMemberLookupRunnable(GroupAddMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String deviceId = SelectPhoneActivity.buildInviteLink(GroupAddMemberActivity.getCircleId(activity), activity);
        // obtainMessage takes a pooled Message already aimed at that handler.
        Message msg = GroupAddMemberActivity.getHandler(activity).obtainMessage();
        msg.what = 0;
        Bundle bundle = new Bundle();
        bundle.putString("deviceID", deviceId);
        msg.setData(bundle);
        GroupAddMemberActivity.getHandler(activity).sendMessage(msg);
    }
}
