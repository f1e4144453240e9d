/*
 * Drives the server side of a payment through three broadcast actions: create order, verify
 * purchase data and deliver. Each broadcast carries an errCode extra. Only 0 counts as success,
 * and a missing extra reads as -1, a failure. Successful steps pass the developer payload on to
 * the next step of the activity. Failures report an error and then finish, reset or clear the
 * flow. Actions other than these three are ignored.
 */
package app.pay.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.Logger;

import ws.cysano.im.ui.pay.AndroidPayMainActivity;

public class PayResultReceiver extends BroadcastReceiver {
    public final AndroidPayMainActivity activity;

    public PayResultReceiver(AndroidPayMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ws.cysano.im.model.constant.ACTION_ANDROID_PAY_CREATE_ORDER".equals(intent.getAction())) {
            // A failed create reports the error and calls finishFlow, but does not finish the
            // activity here.
            if (intent.getIntExtra("errCode", -1) == 0) {
                String developerPayload = intent.getStringExtra("extra_android_pay_create_order_developerload");
                AndroidPayMainActivity.onOrderCreated(activity, developerPayload);
            } else {
                Logger.info("AndroidPayMainActivity", "create order fail");
                activity.onPurchaseError("Fail to create order, please try again.");
                AndroidPayMainActivity.finishFlow(activity);
            }
        } else if ("ws.cysano.im.model.constant.ACTION_ANDROID_PAY_VERIFY_PURCHASE_DATA".equals(intent.getAction())) {
            if (intent.getIntExtra("errCode", -1) == 0) {
                // Tag 16 delivers right away and closes without reading the payload. Other tags
                // route delivery using the payload from the broadcast.
                if (16 == AndroidPayMainActivity.getTag(activity)) {
                    AndroidPayMainActivity.deliverOrder(activity);
                    activity.finish();
                } else {
                    String developerPayload = intent.getStringExtra("extra_android_pay_create_order_developerload");
                    AndroidPayMainActivity.routePurchaseDelivery(activity, developerPayload);
                }
            } else {
                Logger.info("AndroidPayMainActivity", "verify data fail");
                activity.onPurchaseError("Data Error! Please try again.");
                AndroidPayMainActivity.resetFlow(activity);
            }
        } else if ("ws.cysano.im.model.constant.ACTION_ANDROID_PAY_DELIVER".equals(intent.getAction())) {
            // The deliver action finishes the activity whether it succeeded or not; only failure
            // reports an error and clears the flow first.
            if (intent.getIntExtra("errCode", -1) != 0) {
                Logger.info("AndroidPayMainActivity", "deliver fail");
                activity.onPurchaseError("Error with your purchase, and we will process as soon as possible.");
                AndroidPayMainActivity.clearFlow(activity);
            }
            activity.finish();
        }
    }
}
