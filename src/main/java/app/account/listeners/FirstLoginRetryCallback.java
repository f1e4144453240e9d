/*
 * When the permission dialog runs its task, applies the permission result for the stored keys to
 * the first-login activity. This is the same work PasswordSaveCallback does through its owner.
 */
package app.account.listeners;

import app.util.PermissionDialog;
import ws.cysano.im.ui.my_account.FirstLoginActivity;

/**
 * PermissionDialog callback that applies the permission result
 */
public class FirstLoginRetryCallback implements PermissionDialog.TaskCallback {
    public final FirstLoginActivity activity;
    public final String[] keys;

    public FirstLoginRetryCallback(FirstLoginActivity activity, String[] keys) {
        this.activity = activity;
        this.keys = keys;
    }

    @Override
    public void run() {
        FirstLoginActivity.applyPermissionResult(activity, keys);
    }
}
