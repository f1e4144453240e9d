/*
 * Builds an invite link for the activity's share circle and posts it to the activity's handler as
 * message 1, under the bundle key deviceID. InviteEmailHandler handles code 1 by reading that same
 * key.
 */
package app.contacts.handler;

import static ws.cysano.im.ui.contacts.SelectContactActivity.getShareCircleId;

import android.os.Bundle;
import android.os.Message;

import ws.cysano.im.ui.contacts.SelectContactActivity;
import ws.cysano.im.ui.contacts.SelectPhoneActivity;

public class InviteDeviceIdRunnable implements Runnable {
    public final SelectContactActivity activity;

    public InviteDeviceIdRunnable(SelectContactActivity selectContactActivity) {
        this.activity = selectContactActivity;
    }

    @Override
    public void run() {
        String deviceID = SelectPhoneActivity.buildInviteLink(getShareCircleId(activity), activity);
        Message msg = activity.handler.obtainMessage();
        msg.what = 1;
        Bundle data = new Bundle();
        data.putString("deviceID", deviceID);
        msg.setData(data);
        activity.handler.sendMessage(msg);
    }
}
