/*
 * Click listener for GroupRequestActivity that marks every request in the activity's list as
 * ignored. Each one is sent to its owner through sendMemberStatus and removed from the stored
 * requests, after which the list is refreshed and the screen closes if no requests remain.
 */
package app.group.callbacks;

import android.view.View;

import app.group.GroupManager;
import app.group.GroupRequestInfo;
import app.telvivex.db.FriendRelationDao;

import ws.cysano.im.ui.group.GroupRequestActivity;

/**
 * Click listener that ignores all pending group requests.
 */
public class GroupRequestClickListener implements View.OnClickListener {
    public final GroupRequestActivity activity;

    public GroupRequestClickListener(GroupRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        for (GroupRequestInfo request : this.activity.requests) {
            request.status = GroupRequestInfo.STATUS_IGNORED;
            GroupManager.sendMemberStatus(request.ownerId, request);
            FriendRelationDao.removeRequest(request.circleId, request.friendId, this.activity);
        }
        GroupRequestActivity.refreshRequests(this.activity);
        GroupRequestActivity.closeIfNoRequests(this.activity);
    }
}
