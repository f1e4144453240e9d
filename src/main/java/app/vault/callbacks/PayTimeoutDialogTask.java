/*
 * Runnable that, each time it runs, builds a fresh CustomDialog on the advanced version activity
 * with the credit-card pay timeout title and message and a single OK button, then shows it.
 */
package app.vault.callbacks;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.others.vault.VaultAdvancedVersionActivity;
import ws.cysano.sentry.R;

public class PayTimeoutDialogTask implements Runnable {
    public final VaultAdvancedVersionActivity activity;

    public PayTimeoutDialogTask(VaultAdvancedVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CustomDialog timeoutDialog = new CustomDialog(activity);
        timeoutDialog.setTitle(R.string.private_credit_card_pay_time_out_title);
        timeoutDialog.showMessageResource(R.string.private_credit_card_pay_time_out_content);
        timeoutDialog.showSingleButton(R.string.ok, null);
        timeoutDialog.show();
    }
}
