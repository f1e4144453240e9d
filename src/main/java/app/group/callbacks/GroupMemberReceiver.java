/*
 * Updates the member info screen from download broadcasts: a member detail download refreshes the
 * country shown, and a member head download shows the received image bytes.
 */
package app.group.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;

import ws.cysano.im.ui.group.GroupMemberInfoActivity;

public class GroupMemberReceiver extends BroadcastReceiver {

    public final GroupMemberInfoActivity activity;

    public GroupMemberReceiver(GroupMemberInfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (BroadcastActions.actionDownloadCircleMemberDetail.equals(action)) {
            GroupMemberInfoActivity.refreshCountry(activity);
        } else if (BroadcastActions.actionDownloadCircleMemberHead.equals(action)) {
            // The head is shown only when the operate extra equals 10002; a missing extra reads as
            // 0 and is skipped, and a missing head extra is passed on as null.
            if (intent.getIntExtra("operate", 0) == 10002) {
                byte[] head = intent.getByteArrayExtra("head");
                GroupMemberInfoActivity.showHeadImage(activity, head);
            }
        }
    }
}
