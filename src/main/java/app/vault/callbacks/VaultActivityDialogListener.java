/*
 * Turns a tap on the payment-choice dialog into a payment call on the advanced version activity:
 * item 0 starts the credit-card flow, item 1 the PayPal one, and any other index is ignored.
 */
package app.vault.callbacks;

import android.content.DialogInterface;

import ws.cysano.im.ui.others.vault.VaultAdvancedVersionActivity;

public class VaultActivityDialogListener implements DialogInterface.OnClickListener {
    public final VaultAdvancedVersionActivity activity;
    
    public VaultActivityDialogListener(VaultAdvancedVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case 0:
            VaultAdvancedVersionActivity.callPayWithCreditCard(activity);
            break;
        case 1:
            VaultAdvancedVersionActivity.callPayWithPaypal(activity);
            break;
        default:
            break;
        }
    }

}
