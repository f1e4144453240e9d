/*
 * Handles a choice in the plan info payment options dialog by index: 0 starts launchPaypal, 1
 * starts launchAndroidPay and 2 starts launchBrainTree, each given the screen's plan tag and plan
 * id.
 */
package app.cloud.listeners;

import android.content.DialogInterface;

import ws.cysano.im.ui.cloud.CloudPackageInfoActivity;

public class PackageInfoOptionDialogClick implements DialogInterface.OnClickListener {
    public final CloudPackageInfoActivity activity;

    public PackageInfoOptionDialogClick(CloudPackageInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // These indices must match the order of the dialog's items; any other value, such as a
        // negative button constant, does nothing.
        switch (arg1) {
            case 0:
                CloudPackageInfoActivity.launchPaypal(activity,
                    CloudPackageInfoActivity.getPlanTag(activity), CloudPackageInfoActivity
                        .getPlanId(activity));
                break;
            case 1:
                CloudPackageInfoActivity.launchAndroidPay(activity,
                    CloudPackageInfoActivity.getPlanTag(activity), CloudPackageInfoActivity
                        .getPlanId(activity));
                break;
            case 2:
                CloudPackageInfoActivity.launchBrainTree(activity,
                    CloudPackageInfoActivity.getPlanTag(activity), CloudPackageInfoActivity
                        .getPlanId(activity));
                break;
        }
    }
}
