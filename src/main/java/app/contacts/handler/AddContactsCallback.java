/*
 * Permission result callback for AddContactsActivity: once PermissionHelper reports completion, it
 * opens the head image picker through pickHeadImageOf.
 */
package app.contacts.handler;

import static ws.cysano.im.ui.contacts.AddContactsActivity.pickHeadImageOf;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.contacts.AddContactsActivity;

public class AddContactsCallback implements PermissionHelper.ResultCallback {
    public final AddContactsActivity activity;

    public AddContactsCallback(AddContactsActivity addContactsActivity) {
        this.activity = addContactsActivity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        pickHeadImageOf(activity);
    }

    /**
     * A flagged result is left unhandled, so no picker opens on this path.
     */
    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean specialMeaning) {
        // ignore
    }
}
