/*
 * When its dialog is confirmed, this asks the setup screen to request storage permission, using
 * the activity and passwords held by the wrapped PasswordSetupListener.
 */
package app.login.listeners;

import ws.cysano.im.ui.login_registe.SetupPasswordActivity;

public class SetupPasswordCallback2 implements app.util.PermissionDialog.TaskCallback {
    public final PasswordSetupListener holder;

    public SetupPasswordCallback2(PasswordSetupListener holder) {
        this.holder = holder;
    }

    @Override
    public void onConfirm() {
        SetupPasswordActivity.callRequestStoragePermission(holder.activity, holder.passwords);
    }
}
