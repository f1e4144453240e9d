/*
 * Handles the result of a purchase flow, with checks in a fixed order. A billing failure is
 * reported, onSetupComplete(false) is called and the failure is sent with its response code as
 * text. Otherwise a purchase that canHandlePurchase rejects is reported as failing authenticity
 * verification. Only a purchase passing both checks goes on to verification, with both flags set
 * to true.
 */
package app.pay.listener;

import android.util.Log;

import app.billing.google.BillingHelper;
import app.billing.google.BillingResult;
import app.billing.google.Purchase;

import ws.cysano.im.ui.pay.AndroidPayMainActivity;

public class PurchaseFinishedListener implements BillingHelper.OnPurchaseFinishedListener {
    public final AndroidPayMainActivity activity;

    public PurchaseFinishedListener(AndroidPayMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase info) {
        Log.d("AndroidPayMainActivity", "Purchase finished: " + result + ", purchase: " + info);

        // A cleared helper ends handling before the result is checked.
        if (activity.iabHelper == null) return;

        if (result.isFailure()) {
            activity.onPurchaseError("Error purchasing: " + result);
            activity.onSetupComplete(false);
            AndroidPayMainActivity.notifyPurchaseFailed(activity, "" + result.getResponse());
            return;
        }
        // Unlike the billing failure above, this path does not call notifyPurchaseFailed.
        if (!activity.canHandlePurchase(info)) {
            activity.onPurchaseError("Error purchasing. Authenticity verification failed.");
            activity.onSetupComplete(false);
            return;
        }
        AndroidPayMainActivity.startVerifyPurchase(activity, info, true, true);
    }
}
