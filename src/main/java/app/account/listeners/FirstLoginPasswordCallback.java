/*
 * Repeats the permission check for the same keys when the result comes back flagged. It hands
 * PasswordSaveCallback the job of applying that second result.
 */
package app.account.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.my_account.FirstLoginActivity;

/**
 * PermissionHelper callback that requests the permissions again when the result is flagged
 */
public class FirstLoginPasswordCallback implements PermissionHelper.ResultCallback {
    public final FirstLoginActivity activity;
    public final String[] keys;

    public FirstLoginPasswordCallback(FirstLoginActivity activity, String[] keys) {
        this.activity = activity;
        this.keys = keys;
    }

    /**
     * A normal completion needs no action here.
     */
    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean fromCamera) {
        // PasswordSaveCallback reads activity and keys back from this object, so both fields must
        // stay set.
        activity.checkPermissions(keys, new PasswordSaveCallback(this));
    }
}
