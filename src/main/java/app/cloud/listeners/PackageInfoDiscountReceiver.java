/*
 * Listens for the credit-card discount broadcast and, when it reports success, hands the
 * serialized coupon to the plan info screen.
 */
package app.cloud.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.model.store.CouponItem;
import ws.cysano.im.ui.cloud.CloudPackageInfoActivity;

public class PackageInfoDiscountReceiver extends BroadcastReceiver {
    public final CloudPackageInfoActivity activity;

    public PackageInfoDiscountReceiver(CloudPackageInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ws.cysano.im.model.constant.ACTION_CREDIT_CARD_DISCOUNT_MAX".equals(intent.getAction())) {
            // A missing errCode defaults to -1, so only an explicit 0 counts as success; any other
            // action or error code leaves the stored discount untouched.
            int errCode = intent.getIntExtra("errCode", -1);
            if (errCode == 0) {
                CouponItem discount =
                    (CouponItem) intent.getSerializableExtra("CreditCardDiscount");
                CloudPackageInfoActivity.setCreditCardDiscount(activity, discount);
            }
        }
    }
}
