/*
 * Handles the end of the inventory query. A failure is reported to the activity. On success, the
 * activity's tag chooses the purchase flow: 3 or 5 starts a phone number purchase, 16 a premium
 * feature and 21 a cloud package. Any other tag starts nothing. Every successful query then calls
 * onPurchaseSuccessHook and onSetupComplete(false), whatever the tag.
 */
package app.pay.listener;

import android.util.Log;

import app.billing.google.BillingHelper;
import app.billing.google.BillingResult;
import app.billing.google.PurchaseStore;

import ws.cysano.im.ui.pay.AndroidPayMainActivity;

public class InventoryQueryListener implements BillingHelper.QueryInventoryFinishedListener {
    public final AndroidPayMainActivity activity;

    public InventoryQueryListener(AndroidPayMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInventoryQueried(BillingResult result, PurchaseStore inventory) {
        Log.d("AndroidPayMainActivity", "Query inventory finished.");

        // A cleared helper ends handling before the result is even checked.
        if (activity.iabHelper == null) return;

        // Is it a failure?
        if (result.isFailure()) {
            activity.onPurchaseError("Failed to query inventory: " + result);
            return;
        }

        Log.d("AndroidPayMainActivity", "Query inventory was successful.");

        if (3 == AndroidPayMainActivity.getTag(activity)
                || 5 == AndroidPayMainActivity.getTag(activity)) {
            // Only this flow takes an extra argument, passed here as null.
            AndroidPayMainActivity.startPhoneNumberPurchase(activity, null, inventory, AndroidPayMainActivity.getPlanId(activity));
        } else if (16 == AndroidPayMainActivity.getTag(activity)) {
            AndroidPayMainActivity.startPremiumFeature(activity, inventory, AndroidPayMainActivity.getPlanId(activity));
        } else if (21 == AndroidPayMainActivity.getTag(activity)) {
            AndroidPayMainActivity.startCloudPackage(activity, inventory, AndroidPayMainActivity.getPlanId(activity));
        }

        activity.onPurchaseSuccessHook();
        activity.onSetupComplete(false);

        Log.d("AndroidPayMainActivity", "Initial inventory query finished; enabling main UI.");
    }
}
