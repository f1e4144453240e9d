/*
 * Permission callback for the contact-selection screen: a completed request reloads that screen,
 * while the flagged variant does nothing.
 */
package app.telvivex.ui;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.telvivex.PrivateSelectContactsActivity;

public class ContactSelectListener implements PermissionHelper.ResultCallback{

    public final PrivateSelectContactsActivity activity;

    public ContactSelectListener(PrivateSelectContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The result is not inspected, so the reload runs whether or not permission was granted.
        PrivateSelectContactsActivity.callReload(this.activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flag) {

    }

}
