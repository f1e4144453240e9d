/*
 * Permission callback for the contact edit screen that starts the head-image change once the
 * permission request completes.
 */
package app.contacts.handler;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.contacts.ContactsDetailsEditActivity1;

/**
 * Permission result callback for the contact edit activity.
 */
public class EditActivityDialogListener implements PermissionHelper.ResultCallback {
    public final ContactsDetailsEditActivity1 activity;

    public EditActivityDialogListener(ContactsDetailsEditActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The result is not inspected; any completion triggers the image change.
        ContactsDetailsEditActivity1.runChangeHeadImage(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flag) {
        // No-op
    }
}
