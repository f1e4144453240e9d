/*
 * Once a permission request completes, rebuilds the contact list screen: it removes the footer,
 * empties any loaded contacts, reloads the adapter and restores the header.
 */
package app.contacts.listener;

import app.perm.PermissionHelper.PermissionResult;
import app.perm.PermissionHelper.ResultCallback;

import ws.cysano.im.ui.contacts.private_number.DialChooseContactActivity;

public class DialChooseRequestListener implements ResultCallback {

    public final DialChooseContactActivity activity;

    public DialChooseRequestListener(DialChooseContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionResult result) {
        // These steps run whatever `result` holds, and in this order: the old list is cleared
        // before the adapter reloads.
        DialChooseContactActivity.removeFooter(activity);
        if (DialChooseContactActivity.getContacts(activity) != null) {
            DialChooseContactActivity.getContacts(activity).clear();
        }
        DialChooseContactActivity.reloadAdapter(activity);
        DialChooseContactActivity.restoreHeader(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionResult result, boolean shouldShowRequestRationale) {
    }
}
