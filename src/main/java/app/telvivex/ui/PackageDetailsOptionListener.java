/*
 * Maps the three options of a package details dialog, by position, to confirming the purchase,
 * showing the package details or cancelling the operation in the activity.
 */
package app.telvivex.ui;

import android.content.DialogInterface;

import ws.cysano.im.ui.telvivex.PrivateMultiCountryPackageDetailsActivity;

public class PackageDetailsOptionListener implements DialogInterface.OnClickListener {

    public final PrivateMultiCountryPackageDetailsActivity activity;

    public PackageDetailsOptionListener(PrivateMultiCountryPackageDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positions must match the order in which the dialog lists its items; any other value,
        // including button constants, falls through and does nothing.
        switch (which) {
            case 0:
                // confirm
                PrivateMultiCountryPackageDetailsActivity.confirmPackagePurchase(activity);
                break;
            case 1:
                // details
                PrivateMultiCountryPackageDetailsActivity.showPackageDetails(activity);
                break;
            case 2:
                // cancel
                PrivateMultiCountryPackageDetailsActivity.cancelPackageOperation(activity);
                break;
        }
    }
}
