/*
 * Permission callback that accepts both the plain and the flagged result and does nothing with
 * either, so the request causes no follow-up action.
 */
package app.account.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.my_account.FirstLoginActivity;

/**
 * No-op permission callback
 */
public class FirstLoginEmptyCallback implements PermissionHelper.ResultCallback {
    public final FirstLoginActivity activity;

    public FirstLoginEmptyCallback(FirstLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean fromCamera) {
    }
}
