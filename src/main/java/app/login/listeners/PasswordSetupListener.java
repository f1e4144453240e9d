/*
 * Permission-result callback for the password setup screen. The plain result is ignored. A flagged
 * result, whatever its value, re-runs the activity's permission check with the same passwords and
 * a SetupPasswordCallback2 that wraps this listener.
 */
package app.login.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.login_registe.SetupPasswordActivity;

public class PasswordSetupListener implements PermissionHelper.ResultCallback {
    public final SetupPasswordActivity activity;
    public final String[] passwords;

    public PasswordSetupListener(SetupPasswordActivity activity, String[] passwords) {
        this.activity = activity;
        this.passwords = passwords;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {}

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flag) {
        activity.checkPermissions(passwords, new SetupPasswordCallback2(PasswordSetupListener.this));
    }
}
