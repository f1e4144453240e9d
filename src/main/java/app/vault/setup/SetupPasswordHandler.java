/*
 * Receives registration completion on the handler's thread. Unless the activity is finishing, it
 * dismisses any visible progress dialog, initializes RegisterUtil with the activity, lets the
 * activity finish setup and then closes it. Other message codes are ignored.
 */
package app.vault.setup;

import app.util.Logger;

import ws.cysano.im.ui.login_registe.vault.VaultSetupPasswordActivity;
import ws.cysano.im.util.RegisterUtil;

public class SetupPasswordHandler extends android.os.Handler {
    public final VaultSetupPasswordActivity activity;

    public SetupPasswordHandler(VaultSetupPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        // 5: registration thread has finished
        if (msg.what == 5) {
            // Stops here so that dialogs and setup are not touched for an activity that is already
            // closing.
            if (activity.isFinishing()) {
                return;
            }
            if (VaultSetupPasswordActivity.getProgressDialog(activity) != null
                    && VaultSetupPasswordActivity.getProgressDialog(activity).isShowing()) {
                VaultSetupPasswordActivity.getProgressDialog(activity).dismiss();
            }
            Logger.info("SetupPasswordActivity", "registerProcess");
            RegisterUtil.initialize(activity);
            VaultSetupPasswordActivity.finishSetup(activity);
            activity.finish();
        }
    }
}
