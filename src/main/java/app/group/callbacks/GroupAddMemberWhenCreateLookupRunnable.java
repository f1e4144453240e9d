/*
 * Background task for the create-time screen. It builds an invite link for the circle id the
 * handler stored during code 12. It then posts the link to the activity's handler as a code 0
 * message under "deviceID", the key the create-time handler reads. Debug lines mark entry and
 * exit, so a missing "leave" log shows the link build did not return.
 */
package app.group.callbacks;

import android.os.Bundle;
import android.os.Message;

import app.util.Logger;

import ws.cysano.im.ui.contacts.SelectPhoneActivity;
import ws.cysano.im.ui.group.GroupAddMemberWhenCreateActivity;

public class GroupAddMemberWhenCreateLookupRunnable implements Runnable {
    public final GroupAddMemberWhenCreateActivity activity;

    public GroupAddMemberWhenCreateLookupRunnable(GroupAddMemberWhenCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Logger.debug("presetcircle", "enter run()");
        // This uses the stored new circle id, so it gives a useful link only after that id has
        // been set.
        String deviceId = SelectPhoneActivity.buildInviteLink(
                GroupAddMemberWhenCreateActivity.getNewCircleId(activity), activity);
        Message msg = GroupAddMemberWhenCreateActivity.getHandler(activity).obtainMessage();
        msg.what = 0;
        Bundle bundle = new Bundle();
        bundle.putString("deviceID", deviceId);
        msg.setData(bundle);
        GroupAddMemberWhenCreateActivity.getHandler(activity).sendMessage(msg);
        Logger.debug("presetcircle", "leave run()");
    }
}
