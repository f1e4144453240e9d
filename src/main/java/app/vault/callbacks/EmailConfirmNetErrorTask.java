/*
 * Runnable that, each time it runs, builds a fresh CustomDialog on the email confirmation activity
 * with the network error title and message and a single OK button, then shows it.
 */
package app.vault.callbacks;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.others.vault.VaultEmailSetConfirmActivity;
import ws.cysano.sentry.R;

public class EmailConfirmNetErrorTask implements Runnable {
    public final VaultEmailSetConfirmActivity activity;
    
    public EmailConfirmNetErrorTask(VaultEmailSetConfirmActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        CustomDialog timeoutDialog = new CustomDialog(activity);
        timeoutDialog.setTitle(R.string.net_error_title);
        timeoutDialog.showMessageResource(R.string.net_error);
        timeoutDialog.showSingleButton(R.string.ok, null);
        timeoutDialog.show();
    }
}
