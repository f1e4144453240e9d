/*
 * Close button for the refill/upgrade screen. It returns the screen's upgrade product id to the
 * caller as "productId" with RESULT_OK, then finishes the activity.
 */
package app.cloud.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.cloud.CloudPackageRefillUpgradeNewActivity;

public class RefillUpgradeNewCloseClick implements View.OnClickListener {
    public final CloudPackageRefillUpgradeNewActivity activity;

    public RefillUpgradeNewCloseClick(CloudPackageRefillUpgradeNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("productId", CloudPackageRefillUpgradeNewActivity
            .getUpgradeProductId(activity));
        // The result is set before finish() so that it reaches the caller.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
