/*
 * Close button for the plan info screen. It returns the current plan id to the caller under the
 * "productId" extra with RESULT_OK, then finishes the activity.
 */
package app.cloud.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.cloud.CloudPackageInfoActivity;

public class PackageInfoCloseClick implements View.OnClickListener {
    public final CloudPackageInfoActivity activity;

    public PackageInfoCloseClick(CloudPackageInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("productId", CloudPackageInfoActivity.getPlanId(activity));
        // The result is set before finish() so that the caller receives it.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
