/*
 * Single-option pay dialog listener for the refill/upgrade screen. Index 0 starts
 * startAndroidPayFrom with the plan tag and upgrade product id; other indices are ignored.
 */
package app.cloud.listeners;

import android.content.DialogInterface;

import ws.cysano.im.ui.cloud.CloudPackageRefillUpgradeNewActivity;

public class RefillUpgradeNewPayDialogClick implements DialogInterface.OnClickListener {
    public final CloudPackageRefillUpgradeNewActivity activity;

    public RefillUpgradeNewPayDialogClick(CloudPackageRefillUpgradeNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This differs from the plan info pay dialog, which starts launchBrainTree at index 0.
        if (which == 0) {
            CloudPackageRefillUpgradeNewActivity.startAndroidPayFrom(activity,
                CloudPackageRefillUpgradeNewActivity.getPlanTag(activity),
                CloudPackageRefillUpgradeNewActivity.getUpgradeProductId(activity));
        }

    }
}
