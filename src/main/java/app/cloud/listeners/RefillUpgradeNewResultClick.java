/*
 * Result button for the refill/upgrade screen, behaving the same as its close button. It returns
 * the upgrade product id as "productId" with RESULT_OK and finishes.
 */
package app.cloud.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.cloud.CloudPackageRefillUpgradeNewActivity;

public class RefillUpgradeNewResultClick implements View.OnClickListener {
    public final CloudPackageRefillUpgradeNewActivity activity;

    public RefillUpgradeNewResultClick(CloudPackageRefillUpgradeNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("productId", CloudPackageRefillUpgradeNewActivity
            .getUpgradeProductId(activity));
        // The result is set before finish() so that the caller gets the id.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
