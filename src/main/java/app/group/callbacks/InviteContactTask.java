/*
 * Builds an invite link for the activity's circle and posts it to the activity's handler as
 * message code 0, the code InviteContactHandler reads with the same bundle key.
 */
package app.group.callbacks;

import android.os.Bundle;
import android.os.Message;

import ws.cysano.im.ui.contacts.SelectPhoneActivity;
import ws.cysano.im.ui.group.GroupAddRecommendActivity;

public class InviteContactTask implements Runnable {

    public final GroupAddRecommendActivity activity;

    public InviteContactTask(GroupAddRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String data = SelectPhoneActivity.buildInviteLink(
                GroupAddRecommendActivity.getCircleId(activity),
                activity
        );
        // obtainMessage takes a pooled Message already targeted at that handler; the link goes
        // under key deviceID, the name the receiving side reads.
        Message msg = GroupAddRecommendActivity.getHandler(activity).obtainMessage();
        msg.what = 0;
        Bundle bundle = new Bundle();
        bundle.putString("deviceID", data);
        msg.setData(bundle);
        GroupAddRecommendActivity.getHandler(activity).sendMessage(msg);

    }

}
