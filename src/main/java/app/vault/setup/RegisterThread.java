/*
 * Calls register on the activity's account data on a separate thread, then sends empty message 5
 * through the activity's handler.
 */
package app.vault.setup;

import ws.cysano.im.ui.login_registe.vault.VaultSetupPasswordActivity;

public class RegisterThread extends Thread {
    public final VaultSetupPasswordActivity activity;

    public RegisterThread(VaultSetupPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        VaultSetupPasswordActivity.getAccountData(activity).register();
        activity.handler.sendEmptyMessage(5);
    }
}
