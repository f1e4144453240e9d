/*
 * Permission result callback that, after a normal completion, asks the contact-info activity to go
 * on to contacts access; a flagged completion does nothing at all.
 */
package app.permission.callbacks;

import app.perm.PermissionHelper;

import ws.cysano.im.ui.permission.PermissionContactInfoActivity;

public class ContactInfoPermissionListener implements PermissionHelper.ResultCallback {
    public final PermissionContactInfoActivity activity;

    public ContactInfoPermissionListener(PermissionContactInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        PermissionContactInfoActivity.triggerContactsAccess(activity);
    }
    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean dismissed) {
    }
}
