/*
 * Permission-dialog task that, when executed, requests storage permission through
 * SetupPasswordActivity, passing along the items array it was built with.
 */
package app.login.listeners;

import app.util.PermissionDialog;
import ws.cysano.im.ui.login_registe.SetupPasswordActivity;

public class SetupPasswordCallback implements PermissionDialog.TaskCallback {
    public final SetupPasswordActivity activity;
    public final String[] items;

    public SetupPasswordCallback(SetupPasswordActivity activity, String[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void execute() {
        SetupPasswordActivity.callRequestStoragePermission(activity, items);
    }
}
