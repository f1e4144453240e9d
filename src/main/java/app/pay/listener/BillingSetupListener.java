/*
 * Handles the end of in-app billing setup. A failed setup is reported to the activity. On success,
 * it starts an async inventory query for the activity's plan id, lowercased. Results go to the
 * listener held in the activity's purchaseFinishedListener field.
 */
package app.pay.listener;

import android.util.Log;

import java.util.ArrayList;

import app.billing.google.BillingHelper;
import app.billing.google.BillingResult;

import ws.cysano.im.ui.pay.AndroidPayMainActivity;

public class BillingSetupListener implements BillingHelper.OnSetupFinishedListener {
    public final AndroidPayMainActivity activity;

    public BillingSetupListener(AndroidPayMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(final BillingResult result) {
        Log.d("AndroidPayMainActivity", "Setup finished.");
        if (!result.isSuccess()) {
            activity.onPurchaseError("Problem setting up in-app billing: " + result);
            return;
        }
        // If the activity's helper is already null, setup succeeded but no query is started.
        if (activity.iabHelper == null) return;

        Log.d("AndroidPayMainActivity", "Setup successful. Querying inventory.");
        ArrayList<String> list = new ArrayList<String>();
        list.add(AndroidPayMainActivity.getPlanId(activity).toLowerCase());
        activity.iabHelper.queryInventoryAsync(list, activity.purchaseFinishedListener);
    }
}
