/*
 * Handles the broadcast that carries a card payment result and drives the purchase screen from it.
 * It cancels the pending timeout and stores the request tag. On a success code it runs the
 * follow-up steps that tag calls for, and on known error codes it shows a failure. It then
 * dismisses the progress dialog and, on success, shows the success dialog and schedules the
 * activity's delayed runnable.
 */
package app.purchase.vault;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppState;
import app.util.Logger;

import ws.cysano.im.ui.purchase.vault.VaultBrainTreePurchaseActivity;

public class CreditCardResultReceiver extends BroadcastReceiver {

    public final VaultBrainTreePurchaseActivity activity;

    public CreditCardResultReceiver(VaultBrainTreePurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("ws.cysano.im.model.constant.WAIT_CREDITCARD".equals(action)) {
            // The pending timeout task is cancelled and cleared before the result is handled; any
            // exception from cancel is only logged.
            if (activity.getTimeoutTask() != null) {
                try {
                    activity.getTimeoutTask().cancel();
                    activity.setTimeoutTask(null);
                } catch (Exception e) {
                    Logger.info("PrivateCreditCardPurchaseActivity", "task cancell:" + e.toString());
                }
            }

            int errCode = intent.getIntExtra("errCode", -1);
            Logger.info("PrivateCreditCardPurchaseActivity", "receive errorCode:" + errCode);
            // The "command_tag" extra, -1 if absent, is the value that the branches below and
            // FinishPurchaseTask compare with 13 and 14.
            activity.setLastErrorCode(intent.getIntExtra("command_tag", -1));
            AppState.getInstance().isRefreshing = false;
            AppState.getInstance().isLinked = false;
            // Codes not listed here, including -1 when the extra is missing, show no failure
            // message.
            switch (errCode) {
                // Codes 0 and 7 both count as success, but only code 0 also sets the service type
                // to 0.
                case 0:
                case 7:
                    activity.setRegionName(intent.getStringExtra("productId"));

                    if (activity.getLastErrorCode() == 13) {
                        // For tag 13, a renewal only releases the number; otherwise the phone
                        // type, call plan and phone number are stored.
                        if (activity.isRenew()) {
                            activity.invokeReleaseNumber();
                        } else {
                            activity.setPhoneType(intent.getStringExtra("coupon"));
                            if (errCode == 0) {
                                activity.setServiceType(0);
                            }
                            if (activity.isMultiCountry()) {
                                activity.invokeInsertCallplan();
                            } else {
                                activity.invokeInsertCallplanDesc();
                            }

                            activity.invokeSavePhoneNumber();
                        }
                    } else if (activity.getLastErrorCode() == 14) {
                        // The premium features paid: the account's purchases (tag 3) set their flags.
                        activity.queryFriendPurchase();
                    }

                    break;
                case 1:
                case 3:
                case 60:
                case 61:
                case 63:
                case 64:
                case 9001:
                    activity.showFailureForCode(errCode);
                    break;
                case 9002:
                    activity.showFailureForCode(errCode);
                    break;
            }

            // The progress dialog is dismissed for every result of this action.
            activity.invokeDismissProgressDialog();

            if (errCode == 0
                    || errCode == 7) {
                if (!activity.isFinishing()) {
                    activity. invokeShowSuccessDialog();

                    // The activity's delayed runnable is posted one second after the success
                    // dialog appears; nothing is shown or posted once the activity is finishing.
                    activity.handler.postDelayed(activity.delayedRunnable, 1000);
                }
            }
        }
    }
}
