/*
 * Receives the invite link built by InviteContactTask on the activity's handler, closes the
 * progress dialog, and sends the invite before closing the screen.
 */
package app.group.callbacks;

import android.os.Handler;
import android.os.Message;

import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.ui.group.GroupAddRecommendActivity;

public class InviteContactHandler extends Handler {

    public final GroupAddRecommendActivity activity;

    public InviteContactHandler(GroupAddRecommendActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;

        if (what == 0) {
            Logger.debug("gam", "invite contact");
            GroupAddRecommendActivity.dismissDialog(activity, GroupAddRecommendActivity.getProgressDialog(activity));
            // The link travels under the bundle key deviceID, which must match InviteContactTask;
            // an empty link leaves the screen open after the dialog closes.
            String url = msg.getData().getString("deviceID");
            if (!DateTextUtil.isEmpty(url)) {
                activity.sendInvite(url);
                activity.finish();
            }
        }
    }
}
