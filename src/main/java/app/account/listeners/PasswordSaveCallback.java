/*
 * When the permission dialog runs its task, applies the permission result using the activity and
 * keys of the FirstLoginPasswordCallback that created it.
 */
package app.account.listeners;

import app.util.PermissionDialog;
import ws.cysano.im.ui.my_account.FirstLoginActivity;

/**
 * PermissionDialog.TaskCallback that applies the permission result of its owner
 */
public class PasswordSaveCallback implements PermissionDialog.TaskCallback {
    public final FirstLoginPasswordCallback owner;

    public PasswordSaveCallback(FirstLoginPasswordCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        FirstLoginActivity.applyPermissionResult(owner.activity, owner.keys);
    }
}
