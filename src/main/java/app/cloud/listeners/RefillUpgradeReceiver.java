/*
 * Reacts to the package-details broadcast for CloudPackageRefillUpgradeActivity. It reads the
 * stored account name as the product id, saves it on the screen and shows that plan.
 */
package app.cloud.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.aeskey.AccountHelper;
import ws.cysano.im.ui.cloud.CloudPackageRefillUpgradeActivity;

public class RefillUpgradeReceiver extends BroadcastReceiver {
    public final CloudPackageRefillUpgradeActivity activity;

    public RefillUpgradeReceiver(CloudPackageRefillUpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents delivered here must carry an action, since equals is called on it directly.
        if (action.equals("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS")) {
            int errCode = intent.getIntExtra("errCode", -1);
            if (errCode == 0) {
                // The product id comes from the stored account name rather than from the broadcast
                // extras, and only errCode 0 reaches this point.
                String productId = AccountHelper.getAccountName(activity);
                CloudPackageRefillUpgradeActivity.setProductId(activity, productId);
                CloudPackageRefillUpgradeActivity.showPlanForProduct(activity, productId);
            }
        }
    }
}
