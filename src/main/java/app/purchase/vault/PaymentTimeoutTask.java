/*
 * When run, shows a payment timeout dialog with a title, a message and one OK button.
 */
package app.purchase.vault;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.purchase.vault.VaultBrainTreePurchaseActivity;
import ws.cysano.sentry.R;

public class PaymentTimeoutTask implements Runnable{

    public final VaultBrainTreePurchaseActivity activity;

    public PaymentTimeoutTask(VaultBrainTreePurchaseActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {

        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.private_credit_card_pay_time_out_title);
        dialog.showMessageResource(R.string.private_credit_card_pay_time_out_content);
        // A null listener is passed, so this task attaches no action of its own to the button.
        dialog.showSingleButton(R.string.ok, null);
        dialog.show();

    }
}
