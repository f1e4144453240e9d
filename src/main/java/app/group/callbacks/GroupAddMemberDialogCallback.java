/*
 * Permission-request callback for the add-member screen. When a request completes, the activity's
 * items are reloaded whatever the result. A flagged completion does nothing.
 */
package app.group.callbacks;

import app.perm.PermissionHelper;

import ws.cysano.im.ui.group.GroupAddMemberActivity;

public class GroupAddMemberDialogCallback implements PermissionHelper.ResultCallback {
    public final GroupAddMemberActivity activity;

    public GroupAddMemberDialogCallback(GroupAddMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        GroupAddMemberActivity.reloadItems(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean nothing) {
    }

}
