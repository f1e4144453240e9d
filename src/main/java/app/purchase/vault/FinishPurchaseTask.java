/*
 * Closes the purchase screen after a payment and chooses its result from the stored request tag
 * and the page it came from. It dismisses the success dialog first and calls finish whatever the
 * tag.
 */
package app.purchase.vault;

import android.app.Activity;
import android.content.Intent;

import ws.cysano.im.ui.telvivex.PrivatePackageDetailsActivity;
import ws.cysano.im.ui.purchase.vault.VaultBrainTreePurchaseActivity;

public class FinishPurchaseTask implements Runnable{
    public final VaultBrainTreePurchaseActivity activity;

    public FinishPurchaseTask(VaultBrainTreePurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.invokeDismissSuccessDialog();
        if (activity.getLastErrorCode() == 13) {
            // For tag 13, only these two source pages get a result; any other page finishes
            // without one.
            if (activity.getFromPage().equals("PrivatePackageDetailsActivity")) {
                Intent intent = new Intent(activity, PrivatePackageDetailsActivity.class);
                intent.putExtra("go_to", 1);
                intent.putExtra("is_braintree", true);
                intent.putExtra("orderStatus", activity.getServiceType());

                activity.setResult(Activity.RESULT_OK, intent);
            } else if (activity.getFromPage().equals("PrivateRenewActivity")) {
                Intent intent = new Intent();
                intent.putExtra("is_braintree", true);
                // The renew screen receives command tag 5 and needToFinish on an intent with no
                // target class.
                intent.putExtra("command_tag", 5);
                intent.putExtra("needToFinish", true);

                activity.setResult(Activity.RESULT_OK, intent);
            }
        }
        else if (activity.getLastErrorCode() == 14) {
            Intent intent = new Intent();
            activity.setResult(Activity.RESULT_OK, intent);
        }

        activity.finish();
    }
}
