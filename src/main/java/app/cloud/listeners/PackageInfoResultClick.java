/*
 * Result button for the plan info screen, behaving the same as the close button. The current plan
 * id goes back to the caller as "productId" with RESULT_OK, and the screen finishes.
 */
package app.cloud.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.cloud.CloudPackageInfoActivity;

public class PackageInfoResultClick implements View.OnClickListener {
    public final CloudPackageInfoActivity activity;

    public PackageInfoResultClick(CloudPackageInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("productId", CloudPackageInfoActivity.getPlanId(activity));
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
