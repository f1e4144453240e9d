/*
 * Permission callback that tells the details screen to go on with the stored row position once the
 * check completes.
 */
package app.passwordui.listeners;

import app.perm.PermissionHelper;

import ws.cysano.im.ui.passwordmanager.PasswordDetalisActivity;

public class PasswordConfirmListener implements PermissionHelper.ResultCallback {
    public final PasswordDetalisActivity activity;
    public final int position;

    public PasswordConfirmListener(PasswordDetalisActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The result object is not read; completion alone leads to onConfirmed with this position.
        activity.onConfirmed(position);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean isEnable) {
        // do nothing
    }
}
