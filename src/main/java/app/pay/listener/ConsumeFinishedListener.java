/*
 * Handles the result of consuming a purchase. On success, it notifies the activity and looks up
 * the stored record by plan id and order id. Only a record with status 10 is marked as state 11
 * and delivered. The result is then either a message to the app's handler for tag 21 or RESULT_OK
 * with an "is_paypal" extra. The activity finishes on every success path, even when no record is
 * found. On failure, the error is reported and the activity stays open.
 */
package app.pay.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.billing.google.BillingHelper;
import app.billing.google.BillingResult;
import app.billing.google.Purchase;
import app.core.purchase.PurchaseRecord;
import app.telvivex.db.PurchaseTable;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.pay.AndroidPayMainActivity;

public class ConsumeFinishedListener implements BillingHelper.OnConsumeFinishedListener {
    public final AndroidPayMainActivity activity;

    public ConsumeFinishedListener(AndroidPayMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsumeFinished(Purchase info, BillingResult result) {
        Logger.info("AndroidPayMainActivity", "Consumption finished. Purchase: " + info + ", result: " + result);

        // A cleared helper ends handling before either outcome is reported.
        if (activity.iabHelper == null) return;

        if (result.isSuccess()) {
            Log.d("AndroidPayMainActivity", "Consumption successful. Provisioning.");
            activity.onPurchaseSuccessHook();
            activity.onSetupComplete(false);
            Log.d("AndroidPayMainActivity", "End consumption flow.");

            PurchaseRecord record = PurchaseTable.getPurchaseByPayId(activity, AndroidPayMainActivity.getPlanId(activity), info.getOrderId());
            if (record != null) {
                if (10 == record.status) {
                    // Tag 16 or an empty order id leaves the stored state unchanged, but the order
                    // is still delivered below.
                    if (16 != AndroidPayMainActivity.getTag(activity) && !DateTextUtil.isEmpty(info.getOrderId())) {
                        PurchaseTable.updateCheckStateByPayId(info.getOrderId(), 11, activity);
                    }

                    AndroidPayMainActivity.deliverOrder(activity);
                    // Outside the normal flow nothing is sent and no result is set; the activity
                    // still finishes below.
                    if (AndroidPayMainActivity.isNormalFlow(activity)) {

                        if (21 == AndroidPayMainActivity.getTag(activity)) {
                            KexinApp app = (KexinApp) activity.getApplication();
                            Handler handler = app.getHandler();
                            if (handler != null) {
                                Message signInMsg = handler.obtainMessage();
                                // For tag 21 the handler gets what 21000 with arg1 103, and no
                                // activity result is set.
                                signInMsg.what = 21000;
                                signInMsg.arg1 = 103;
                                handler.sendMessage(signInMsg);
                            }
                        } else {
                            Intent data = new Intent();
                            data.putExtra("is_paypal", true);
                            activity.setResult(Activity.RESULT_OK, data);
                        }
                    } else {
                        Logger.info("AndroidPayMainActivity", "unNormal buy");
                    }
                } else {
                    Logger.info("AndroidPayMainActivity", "cosume success . status = " + record.status);
                }
            }
            // Reached on every success path, including a null record or a status other than 10.
            activity.finish();
        } else {
            activity.onPurchaseError("Error while consuming: " + result);
        }
    }
}
