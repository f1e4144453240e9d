/*
 * Handler that completes member-removal work for GroupAddDeleteMemberActivity. Message 9 carries a
 * circleId in its data; when it matches the screen's circle, the pending user is removed from that
 * circle, the pending id is cleared, the member list is refreshed and the progress dialog is
 * hidden. Message 16 hides the progress dialog and shows a timeout dialog with a single OK button.
 */
package app.group.callbacks;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.group.GroupAddDeleteMemberActivity;
import ws.cysano.sentry.R;

/**
 * Handler for group deletion member callbacks.
 */
public class GroupAddDeleteMemberHandler extends Handler {
    public final GroupAddDeleteMemberActivity activity;

    public GroupAddDeleteMemberHandler(GroupAddDeleteMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 9: {
                long circleId = msg.getData().getLong("circleId");
                // A reply for another circle is ignored completely, which also leaves the progress
                // dialog showing.
                if (circleId == GroupAddDeleteMemberActivity.getCircle(this.activity).circleId) {
                    GroupAddDeleteMemberActivity.getCircleManager(this.activity).removeMember(GroupAddDeleteMemberActivity.getCircle(this.activity).circleId, GroupAddDeleteMemberActivity.getPendingUserId(this.activity));
                    // Cleared only after removeMember has already read the pending user id.
                    GroupAddDeleteMemberActivity.setPendingUserId(this.activity, 0L);
                    GroupAddDeleteMemberActivity.refreshMembers(this.activity);
                    GroupAddDeleteMemberActivity.hideProgressDialog(this.activity);
                    // Once the last member is gone, the screen returns RESULT_OK to its caller and
                    // closes.
                    if (GroupAddDeleteMemberActivity.getMemberList(this.activity).size() == 0) {
                        this.activity.setResult(Activity.RESULT_OK);
                        this.activity.finish();
                    }
                }
                break;
            }
            case 16: {
                GroupAddDeleteMemberActivity.hideProgressDialog(this.activity);
                CustomDialog dialog = new CustomDialog(this.activity);
                dialog.setTitle(R.string.timeout_title);
                dialog.showMessageResource(R.string.timeout_content);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            }
        }
    }
}
