/*
 * Maps the refill/upgrade payment options dialog choice to a payment flow: 0 starts
 * startBrainTreeFrom, 1 starts startPaypalFrom and 2 starts startAndroidPayFrom, each given the
 * plan tag and the upgrade product id.
 */
package app.cloud.listeners;

import android.content.DialogInterface;

import ws.cysano.im.ui.cloud.CloudPackageRefillUpgradeNewActivity;

public class RefillUpgradeNewOptionDialogClick implements DialogInterface.OnClickListener {
    public final CloudPackageRefillUpgradeNewActivity activity;

    public RefillUpgradeNewOptionDialogClick(CloudPackageRefillUpgradeNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This index order differs from the plan info options listener, which puts launchPaypal at
        // 0, so each dialog's item list must match its own listener. Other indices do nothing.
        switch (which) {
            case 0:
                CloudPackageRefillUpgradeNewActivity.startBrainTreeFrom(activity,
                    CloudPackageRefillUpgradeNewActivity.getPlanTag(activity),
                    CloudPackageRefillUpgradeNewActivity.getUpgradeProductId(activity));
                break;
            case 1:
                CloudPackageRefillUpgradeNewActivity.startPaypalFrom(activity,
                    CloudPackageRefillUpgradeNewActivity.getPlanTag(activity),
                    CloudPackageRefillUpgradeNewActivity.getUpgradeProductId(activity));
                break;
            case 2:
                CloudPackageRefillUpgradeNewActivity.startAndroidPayFrom(activity,
                    CloudPackageRefillUpgradeNewActivity.getPlanTag(activity),
                    CloudPackageRefillUpgradeNewActivity.getUpgradeProductId(activity));
                break;
        }
    }
}
