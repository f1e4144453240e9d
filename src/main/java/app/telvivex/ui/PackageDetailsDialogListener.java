/*
 * Handles a choice in a package details dialog, cancelling the package operation only when the
 * first item is picked.
 */
package app.telvivex.ui;

import android.content.DialogInterface;

import ws.cysano.im.ui.telvivex.PrivateMultiCountryPackageDetailsActivity;

public class PackageDetailsDialogListener implements DialogInterface.OnClickListener {

    public final PrivateMultiCountryPackageDetailsActivity activity;

    public PackageDetailsDialogListener(PrivateMultiCountryPackageDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is 0 only for the first list item; other items and the negative dialog button
        // constants do nothing here.
        if (which == 0) {
            PrivateMultiCountryPackageDetailsActivity.cancelPackageOperation(activity);
        }
    }

}
