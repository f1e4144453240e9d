/*
 * Permission result callback for SelectPhoneActivity: on completion it reloads the contacts of the
 * activity passed in at construction through refreshContacts.
 */
package app.contacts.handler;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.contacts.SelectPhoneActivity;

public class SelectPhoneCallback implements PermissionHelper.ResultCallback {
    public final SelectPhoneActivity activity;

    public SelectPhoneCallback(SelectPhoneActivity selectPhoneActivity) {
        this.activity = selectPhoneActivity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        SelectPhoneActivity.refreshContacts(activity);
    }

    /**
     * A flagged result triggers no refresh.
     */
    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean specialMeaning) {
        // ignore this
    }
}
