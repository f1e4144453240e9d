/*
 * Continues the photo pick flow after a permission request completes by calling
 * callCheckPermissionAndPickPhoto, without reading the result; the flagged callback does nothing.
 */
package app.group.callbacks;

import app.perm.PermissionHelper;

import ws.cysano.im.ui.group.GroupManagerActivity;

public class GroupManagerListener implements PermissionHelper.ResultCallback {

    public final GroupManagerActivity activity;

    public GroupManagerListener(GroupManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        GroupManagerActivity.callCheckPermissionAndPickPhoto(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean isLocked) {

    }
}
