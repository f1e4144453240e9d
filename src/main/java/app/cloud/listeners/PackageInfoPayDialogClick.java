/*
 * Single-option pay dialog listener for the plan info screen. Index 0 starts launchBrainTree with
 * the plan tag and plan id; any other index, including button constants, is ignored.
 */
package app.cloud.listeners;

import android.content.DialogInterface;

import ws.cysano.im.ui.cloud.CloudPackageInfoActivity;

public class PackageInfoPayDialogClick implements DialogInterface.OnClickListener {
    public final CloudPackageInfoActivity activity;

    public PackageInfoPayDialogClick(CloudPackageInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            CloudPackageInfoActivity.launchBrainTree(
                activity, CloudPackageInfoActivity.getPlanTag(activity),
                CloudPackageInfoActivity.getPlanId(activity));
        }
    }
}
