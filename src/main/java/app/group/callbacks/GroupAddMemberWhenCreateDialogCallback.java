/*
 * Permission-request callback for the create-time add-member screen. Each completed request clears
 * and reloads the activity's data whatever the result. Flagged completions are ignored.
 */
package app.group.callbacks;

import app.perm.PermissionHelper;

import ws.cysano.im.ui.group.GroupAddMemberWhenCreateActivity;

public class GroupAddMemberWhenCreateDialogCallback implements PermissionHelper.ResultCallback {
    public final GroupAddMemberWhenCreateActivity activity;

    public GroupAddMemberWhenCreateDialogCallback(GroupAddMemberWhenCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        GroupAddMemberWhenCreateActivity.clearAndReload(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean nothing) {
    }

}
